/*
 * Keeps purchase-order line totals for returned quantities in step with return bills.
 * writeBackPoSumRecRetQty groups the return lines of the given bills by their purchase-order line
 * id, remembering each bill's replenishtype, and collects the order ids. writeBackPurOrder then
 * loads the affected orders and moves sumrecretqty, and optionally sumrefundqty, on each matching
 * line by the summed return quantity. It hands the changed orders to
 * OrderUtil.updateOrderCfmStatusByOrders; nothing in this class saves them itself.
 */
package kd.scm.pur.opplugin.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.CommonUtil;
import kd.scm.common.util.OrderUtil;

public class PurReceiptReturnUtil {
    /**
     * The logger is registered under the name PurRequestUtil, so its entries appear under that
     * name, not this class.
     */
    private static Log log = LogFactory.getLog("PurRequestUtil");

    /**
     * 回写采购订单累计退货数量
     */
    public static void writeBackPoSumRecRetQty(List<DynamicObject> objs, boolean isAdd) {
        // 按poentryid汇总退货分录
        Set<String> poIdSet = new HashSet<>(16);
        // Several return lines, from one bill or many, can point at the same order line, so each
        // key holds a list whose quantities are summed later.
        Map<String, List<DynamicObject>> poentryListMap = new HashMap<>(16);
        Map<String, String> replenishtypeMap = new HashMap<>(16);
        for (DynamicObject obj : objs) {
            for (DynamicObject entry : obj.getDynamicObjectCollection("materialentry")) {
                String poentryId = entry.getString("poentryid");
                // Lines with a blank poentryid are not linked to an order and are skipped
                // entirely.
                if (StringUtils.isNotBlank(poentryId)) {
                    poIdSet.add(entry.getString("pobillid"));
                    poentryListMap.computeIfAbsent(poentryId, k -> new ArrayList<>(16))
                            .add(entry);
                    // One value per order line: when several bills return the same line, the bill
                    // processed last decides its replenishtype.
                    replenishtypeMap.put(poentryId, obj.getString("replenishtype"));
                }
            }
        }
        // isAdd is passed through unchanged. True adds the return quantities to the order totals,
        // false subtracts them.
        writeBackPurOrder(poIdSet, poentryListMap, replenishtypeMap, isAdd);
    }


    /**
     * 回写采购订单累计退货数量
     */
    private static void writeBackPurOrder(Set<String> poIdSet,
                                          Map<String, List<DynamicObject>> poentryListMap,
                                          Map<String, String> replenishtypeMap,
                                          boolean isAdd) {
        StringBuilder selectSb = new StringBuilder();

        selectSb.append("billno,billstatus,logstatus,cfmstatus,srctype,materialentry.sumrecretqty,materialentry.pobillid,materialentry.poentryid")
                .append(",materialentry.sumrecretbaseqty,materialentry.sumreceiptqty,materialentry.sumreceiptbaseqty")
                .append(",materialentry.qty,materialentry.sumrefundqty,materialentry.sumrefundbaseqty")
                .append(",materialentry.suminstockqty,materialentry.sumoutstockqty,materialentry.suminstockretqty")
                .append(",materialentry.vmistockqty,materialentry.srcentryid")
                .append(",materialentry.material,materialentry.unit,materialentry.basicunit,materialentry.rowlogstatus");
        Map<String, String> logStoreMap = new HashMap<>(64);
        // Orders are fetched by materialentry.pobillid, but the matching below is by each loaded
        // line's poentryid. Order lines that no return references are therefore left untouched.
        DynamicObject[] poDyns = BusinessDataServiceHelper.load("pur_order", selectSb.toString(),
                new QFilter[] {new QFilter("materialentry.pobillid", "in", poIdSet)});

        for (DynamicObject dyn : poDyns) {
            for (DynamicObject entry : dyn.getDynamicObjectCollection("materialentry")) {
                List<DynamicObject> receiveEntryDynList = poentryListMap.get(entry.getString("poentryid"));
                // Only order lines that have return lines are changed; all others keep their
                // loaded values.
                if (receiveEntryDynList != null && !receiveEntryDynList.isEmpty()) {
                    BigDecimal returnQty = BigDecimal.ZERO;
                    for (DynamicObject temp : receiveEntryDynList) {
                        // abs makes the sign of a return line irrelevant. For example, lines with
                        // qty -3 and 2 give returnQty 5.
                        returnQty = returnQty.add(temp.getBigDecimal("qty").abs());
                    }
                    BigDecimal sumrecretqty = entry.getBigDecimal("sumrecretqty");
                    BigDecimal sumrefundqty = entry.getBigDecimal("sumrefundqty");

                    DynamicObject materialObj = entry.getDynamicObject("material");
                    DynamicObject unitObj = entry.getDynamicObject("unit");
                    DynamicObject basicUnitObj = entry.getDynamicObject("basicunit");
                    BigDecimal sumrecretbaseqty;
                    // sumrefundbaseqty starts at its stored value, so it is written back unchanged
                    // when the refund branch below is skipped.
                    BigDecimal sumrefundbaseqty = entry.getBigDecimal("sumrefundbaseqty");
                    String replenishtype = replenishtypeMap.get(entry.getString("poentryid"));//是否需要重新送货
                    if (isAdd) {// true为累加 false为累减
                        sumrecretqty = sumrecretqty.add(returnQty);
                        // The base quantity is recomputed from the new total in the order unit,
                        // rather than adjusted by a converted delta.
                        sumrecretbaseqty = CommonUtil.getDesQtyConv(materialObj, unitObj, sumrecretqty, basicUnitObj);
                    } else {
                        sumrecretqty = sumrecretqty.subtract(returnQty);
                        sumrecretbaseqty = CommonUtil.getDesQtyConv(materialObj, unitObj, sumrecretqty, basicUnitObj);
                    }
                    // Only replenishtype "1" touches the refund totals. For other values,
                    // sumrefundqty and sumrefundbaseqty are set back to what was loaded.
                    if ("1".equals(replenishtype)) {
                        if (isAdd) {
                            sumrefundqty = sumrefundqty.add(returnQty);
                            sumrefundbaseqty = CommonUtil.getDesQtyConv(materialObj, unitObj, sumrefundqty, basicUnitObj);
                        } else {
                            sumrefundqty = sumrefundqty.subtract(returnQty);
                            sumrefundbaseqty = CommonUtil.getDesQtyConv(materialObj, unitObj, sumrefundqty, basicUnitObj);
                        }
                    }
                    // Records the new sumrecretqty per order line id, so the values written can be
                    // traced in the info log.
                    logStoreMap.put(entry.getString("poentryid"), sumrecretqty.toPlainString());

                    entry.set("sumrecretqty", sumrecretqty);
                    entry.set("sumrecretbaseqty", sumrecretbaseqty);
                    entry.set("sumrefundqty", sumrefundqty);
                    entry.set("sumrefundbaseqty", sumrefundbaseqty);
                }
            }
        }
        if (log.isInfoEnabled()) {
            log.info("writeBackPurOrder#logStoreMap:{}", SerializationUtils.toJsonString(logStoreMap));
        }
        // The in-memory orders, including lines not changed here, are passed on as loaded and
        // modified.
        OrderUtil.updateOrderCfmStatusByOrders(poDyns);
    }

}
