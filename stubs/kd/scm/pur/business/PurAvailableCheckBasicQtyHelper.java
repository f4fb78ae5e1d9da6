// Replacement of the purchase available-to-invoice helper: qty - suminvoiceqty of the saved source rows.
package kd.scm.pur.business;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PurAvailableCheckBasicQtyHelper {

    public static Map<String, BigDecimal> assembleAvailableMatchQty(Map<String, Collection<Long>> srcEntryIds, Map<String, String> params) {
        Map<String, BigDecimal> available = new HashMap<>();
        srcEntryIds.forEach((entity, ids) -> {
            for (DynamicObject bill : BusinessDataServiceHelper.load(entity, "materialentry",
                    new QFilter[] {new QFilter("materialentry.id", "in", ids)})) {
                for (DynamicObject row : bill.getDynamicObjectCollection("materialentry")) {
                    if (ids.contains(row.getLong("id"))) {
                        BigDecimal invoiced = row.getBigDecimal("suminvoiceqty");
                        available.put(row.getString("id"), row.getBigDecimal("qty").subtract(invoiced == null ? BigDecimal.ZERO : invoiced));
                    }
                }
            }
        });
        return available;
    }
}
