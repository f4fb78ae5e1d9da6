/*
 * Rejects cancel-confirm for invoices that are not confirmed or are already paid, with at most one
 * message per invoice.
 */
package kd.scm.pur.opplugin.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 发票取消确认校验：只有已确认且未付款的发票可以取消确认
 */
public class PurInVoiceUnConfirmValidator extends AbstractValidator {

    @Override
    public void validate() {
        // Data entities are whole invoices here, because no entry key restricts them to rows.
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject invoice = dataEntity.getDataEntity();
            String billno = invoice.getString("billno");
            // Only cfmstatus "B" counts as confirmed. A null status also fails this check.
            if (!"B".equals(invoice.getString("cfmstatus"))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("发票{0}未确认，不能取消确认。",
                        "PurInVoiceUnConfirmValidator_0", "scm-pur-opplugin", billno));
            } else if (Boolean.TRUE.equals(invoice.get("ispay")) || invoice.getDynamicObjectCollection("entryentity1").stream()
                    .anyMatch(row -> Boolean.TRUE.equals(row.get("isentrypay")))) {
                addErrorMessage(dataEntity, ResManager.loadKDString("发票{0}已付款，不能取消确认。",
                        "PurInVoiceUnConfirmValidator_1", "scm-pur-opplugin", billno));
            }
        }
    }
}
