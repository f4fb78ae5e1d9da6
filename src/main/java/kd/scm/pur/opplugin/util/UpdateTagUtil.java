/*
 * Sets the "checked or invoiced" flag on every material row of the given invoices and saves them.
 */
package kd.scm.pur.opplugin.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 发票分录“已对账或已开票”标记
 */
public class UpdateTagUtil {

    /**
     * 设置每张发票每行的标记并保存
     */
    public static void updateTag(DynamicObject[] invoices, Boolean tag) {
        for (DynamicObject invoice : invoices) {
            for (DynamicObject entry : invoice.getDynamicObjectCollection("materialentry")) {
                // A null tag is written as null. It is not converted to false.
                entry.set("ischeckorinvoice", tag);
            }
        }
        // All invoices are saved in one call, after every row has been set.
        BusinessDataServiceHelper.save(invoices);
    }
}
