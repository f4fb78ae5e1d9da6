// Replacement of the purchase invoice-to-payable service: one saved ap_finapbill per invoice.
package kd.scm.pur.common;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PurInvoiceUtil {

    public static Map<String, Object> toInvoice(DynamicObject[] invoices, Map<String, String> ruleMap) {
        Map<String, Object> result = new HashMap<>();
        String ruleId = ruleMap == null ? null : ruleMap.get("pur_invoice");
        if (ruleId == null || ruleId.isEmpty()) {
            result.put("success", false);
            result.put("msg", "没有发票生成应付的转换规则。");
            return result;
        }
        DynamicObject[] payables = new DynamicObject[invoices.length];
        for (int i = 0; i < invoices.length; i++) {
            payables[i] = new DynamicObject(EntityMetadataCache.getDataEntityType("ap_finapbill"));
            payables[i].set("srcbillid", invoices[i].getPkValue());
            payables[i].set("srcbillno", invoices[i].getString("billno"));
            payables[i].set("org", invoices[i].get("org"));
            payables[i].set("supplier", invoices[i].get("supplier"));
            payables[i].set("ruleid", ruleId);
        }
        BusinessDataServiceHelper.save(payables);
        result.put("success", true);
        return result;
    }
}
