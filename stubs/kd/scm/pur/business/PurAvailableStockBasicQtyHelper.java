// Replacement of the purchase available-to-schedule helper, over the saved pur_order rows.
package kd.scm.pur.business;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.CommonUtil;

public class PurAvailableStockBasicQtyHelper {

    /**
     * 可交货计划数量 = 数量（控制数量时取上限） - (交货计划数量 - 退货数量 - 拒收数量)，基本数量按单位换算
     */
    public static Map<Long, Map<String, BigDecimal>> assembleOrderAvailableBasicQty(Collection<Long> entryIds, Map<String, String> params) {
        Map<Long, Map<String, BigDecimal>> available = new HashMap<>();
        for (DynamicObject order : BusinessDataServiceHelper.load("pur_order", "materialentry",
                new QFilter[] {new QFilter("materialentry.id", "in", entryIds)})) {
            for (DynamicObject row : order.getDynamicObjectCollection("materialentry")) {
                if (entryIds.contains(row.getLong("id"))) {
                    BigDecimal total = Boolean.TRUE.equals(row.get("iscontrolqty")) ? row.getBigDecimal("saloutqtyup") : row.getBigDecimal("qty");
                    BigDecimal qty = total.subtract(row.getBigDecimal("scheduleqty").subtract(row.getBigDecimal("sumrefundqty"))
                            .subtract(row.getBigDecimal("sumrejqty")));
                    Map<String, BigDecimal> qtys = new HashMap<>();
                    qtys.put("qty", qty);
                    qtys.put("basicqty", CommonUtil.getDesQtyConv(row.getDynamicObject("material"), row.getDynamicObject("unit"),
                            qty, row.getDynamicObject("basicunit")));
                    available.put(row.getLong("id"), qtys);
                }
            }
        }
        return available;
    }
}
