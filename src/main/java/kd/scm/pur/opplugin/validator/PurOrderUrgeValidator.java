/*
 * Blocks the same user from urging the same bill again within one hour. An app cache entry under
 * "userUrgeLimit" maps each user id to bill ids and the millisecond time of their last urge. When
 * that entry is absent, no check is made.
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

public class PurOrderUrgeValidator extends AbstractValidator {
    @Override
    public void validate() {
        IAppCache cache = AppCache.get("scm-pur");
        HashMap<String, Map<String, String>> userUrgeLimitMap = (HashMap<String, Map<String, String>>)cache.get("userUrgeLimit", HashMap.class);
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
                    // The stored time must be a decimal millisecond string, since it is subtracted
                    // from Date.getTime, and anything else makes parseLong throw.
                    long date = Long.parseLong(urgeTime);
                    long countDown = now.getTime() - date;
                    // Integer division makes any gap under 3,600,000 ms count as within the hour.
                    // For example, 25 minutes (1,500,000 ms) gives 0, so the error says to retry
                    // in 60 − 25 = 35 minutes.
                    if (countDown / 3600000L < 1L) {
                        String minutes = String.valueOf(60L - countDown / 60000L);
                        addErrorMessage(dataEntity, ResManager.loadKDString("已发送催办消息，请{0}分钟后重试。", "PurOrderUrgeValidator_0", "scm-pur-opplugin", new Object[] { minutes }));
                    }
                }
            }
        }
    }
}
