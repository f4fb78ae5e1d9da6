/*
 * Fills a supplier contact onto each target bill from the bill's own supplier.
 */
package kd.scm.pur.opplugin.util;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 供应商联系人
 */
public class PurSupplierContacterUtils {

    /**
     * 目标单取其供应商的默认联系人（没有默认时取第一个）；供应商没有联系人时不设置
     */
    public static void setSupplierContacter(ExtendedDataEntity[] targets, String key, String idKey) {
        for (ExtendedDataEntity target : targets) {
            DynamicObject bill = target.getDataEntity();
            DynamicObject supplier = bill.getDynamicObject("supplier");
            // Bills without a supplier are skipped, and their contact fields stay as they are.
            if (supplier == null) {
                continue;
            }
            // One query runs per target bill, so a batch of n bills issues up to n loads.
            DynamicObject[] contacts = BusinessDataServiceHelper.load("bd_suppliercontact", "supplier,isdefault",
                    new QFilter[] {new QFilter("supplier", "=", supplier.getPkValue())});
            if (contacts.length > 0) {
                // The first contact whose isdefault is Boolean.TRUE is chosen, and otherwise the
                // first loaded contact. A null or non-boolean isdefault does not count as default.
                DynamicObject contact = Arrays.stream(contacts).filter(c -> Boolean.TRUE.equals(c.get("isdefault")))
                        .findFirst().orElse(contacts[0]);
                // The caller names both fields: key gets the contact object and idKey gets its
                // primary key.
                bill.set(key, contact);
                bill.set(idKey, contact.getPkValue());
            }
        }
    }
}
