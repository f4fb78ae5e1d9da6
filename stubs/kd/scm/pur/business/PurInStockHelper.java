// Replacement of the purchase in-stock helper: order in-stock totals and the auto-confirm status.
package kd.scm.pur.business;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PurInStockHelper {

    /**
     * 订单行的累计入库数量 = 全部已保存入库行中指向该行的数量之和
     */
    public static void tryExecuteInStockUpdate(String billId) {
        DynamicObject[] bills = BusinessDataServiceHelper.load("pur_instock", "materialentry",
                new QFilter[] {new QFilter("id", "=", billId)});
        if (bills.length == 0) {
            return;
        }
        Object[] poEntryIds = bills[0].getDynamicObjectCollection("materialentry").stream()
                .map(row -> row.getString("poentryid")).filter(Objects::nonNull).toArray();
        DynamicObject[] inStockRows = Arrays.stream(BusinessDataServiceHelper.load("pur_instock", "materialentry", null))
                .flatMap(b -> b.getDynamicObjectCollection("materialentry").stream()).toArray(DynamicObject[]::new);
        DynamicObject[] orders = BusinessDataServiceHelper.load("pur_order", "materialentry",
                new QFilter[] {new QFilter("materialentry.id", "in", poEntryIds)});
        for (DynamicObject order : orders) {
            for (DynamicObject row : order.getDynamicObjectCollection("materialentry")) {
                if (Arrays.asList(poEntryIds).contains(row.getString("id"))) {
                    row.set("suminstockqty", sum(inStockRows, row.getString("id"), "qty"));
                    row.set("suminstockbaseqty", sum(inStockRows, row.getString("id"), "basicqty"));
                }
            }
        }
        BusinessDataServiceHelper.save(orders);
    }

    private static BigDecimal sum(DynamicObject[] inStockRows, String poEntryId, String field) {
        return Arrays.stream(inStockRows).filter(r -> poEntryId.equals(r.getString("poentryid")))
                .map(r -> r.getBigDecimal(field)).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * 未确认（空或 A）的单据自动确认为 G 并保存
     */
    public static void updateAutoConfirmStatus(DynamicObject[] bills) {
        DynamicObject[] unconfirmed = Arrays.stream(bills)
                .filter(b -> b.getString("cfmstatus") == null || b.getString("cfmstatus").isEmpty() || "A".equals(b.getString("cfmstatus")))
                .toArray(DynamicObject[]::new);
        for (DynamicObject bill : unconfirmed) {
            bill.set("cfmstatus", "G");
        }
        BusinessDataServiceHelper.save(unconfirmed);
    }
}
