// Replacement of the SCM common order helper: recomputes the orders' confirm status and saves them.
package kd.scm.common.util;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OrderUtil {

    /**
     * 每行 累计收货 - 累计退货 >= 数量 时为 F（完成），否则 F 退回 B（已确认）
     */
    public static void updateOrderCfmStatusByOrders(DynamicObject[] orders) {
        for (DynamicObject order : orders) {
            boolean finished = order.getDynamicObjectCollection("materialentry").stream().allMatch(row ->
                    zero(row.getBigDecimal("sumreceiptqty")).subtract(zero(row.getBigDecimal("sumrefundqty")))
                            .compareTo(zero(row.getBigDecimal("qty"))) >= 0);
            if (finished) {
                order.set("cfmstatus", "F");
            } else if ("F".equals(order.getString("cfmstatus"))) {
                order.set("cfmstatus", "B");
            }
        }
        BusinessDataServiceHelper.save(orders);
    }

    private static BigDecimal zero(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }
}
