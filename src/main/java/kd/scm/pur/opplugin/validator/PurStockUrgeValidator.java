/*
 * Limits a user to urging one bill once per hour, in the same way as the order urge check. It
 * reads the "userStockUrgeLimit" app cache entry, which maps user ids to bill ids and last-urge
 * times in milliseconds. With no such entry, nothing is checked.
 */
package kd.scm.pur.opplugin.validator;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.TimeServiceHelper;

public class PurStockUrgeValidator extends AbstractValidator {
    @Override
    public void validate() {
        IAppCache cache = AppCache.get("scm-pur");
        HashMap<String, Map<String, String>> userUrgeLimitMap = (HashMap<String, Map<String, String>>)cache.get("userStockUrgeLimit", HashMap.class);
        if (null == userUrgeLimitMap) {
            return;
        }
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            String dynId = String.valueOf(dynamicObject.getPkValue());
            String currUserId = RequestContext.get().getUserId();
            Date now = TimeServiceHelper.now();
            Map<String, String> urgeBillMap = userUrgeLimitMap.get(currUserId);
            if (null != urgeBillMap) {
                String urgeTime = urgeBillMap.get(dynId);
                if (urgeTime != null) {
                    long date = Long.parseLong(urgeTime);
                    long countDown = now.getTime() - date;
                    // Any elapsed time under one hour fails. At 59 min 30 s, 3,570,000 / 60,000
                    // gives 59 whole minutes, so the message asks the user to wait 60 − 59 = 1
                    // more minute.
                    if (countDown / 3600000L < 1L) {
                        String minutes = String.valueOf(60L - countDown / 60000L);
                        // This reuses the order urge message's resource key, so both checks show
                        // one shared text.
                        addErrorMessage(dataEntity, ResManager.loadKDString("已发送催办消息，请{0}分钟后重试。", "PurOrderUrgeValidator_0", "scm-pur-opplugin", new Object[] { minutes }));
                    }
                }
            }
        }
    }
}
