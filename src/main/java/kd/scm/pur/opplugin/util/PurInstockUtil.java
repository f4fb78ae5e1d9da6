/*
 * Runs the before and after integration hooks of purchase inbound bills. fillDataMap flattens each
 * bill's header and material rows into maps keyed by bill number, and it is shared with
 * PurReceiptUtil. Before the save hook, the purchase orders named by the rows' poentryid are
 * loaded, and their confirm status is recalculated after the hook. After the save hook, modifier
 * is set to creator.
 */
package kd.scm.pur.opplugin.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.isc.util.PurInStockSaveUtil;
import kd.scm.common.util.DynamicObjectUtil;

/**
 * 采购入库单对接前后处理
 */
public class PurInstockUtil {

    /**
     * 入库单操作前处理，easFlag 为真时重算订单状态
     */
    public static void handleBeforeExecute(DynamicObject[] dyns, boolean erpFlag, boolean easFlag) {
        // When erpFlag is false the method does nothing at all, whatever easFlag is.
        if (erpFlag) {
            Map<String, Map<String, Object>> headDataMap = new HashMap<>(16);
            Map<String, Map<String, Object>> entryDataMap = new HashMap<>(16);
            Set<String> poEntryIds = fillDataMap(dyns, headDataMap, entryDataMap);
            // The orders are loaded before beforeAddEntity runs and recalculated only after it, so
            // the recalculation works on these loaded orders.
            DynamicObject[] poOrders = easFlag ? PurOrderStatusUtil.getPurOrders(poEntryIds) : null;
            new PurInStockSaveUtil().beforeAddEntity(Arrays.asList(dyns), headDataMap, entryDataMap);
            if (easFlag) {
                // easFlag true here means poOrders was loaded above and is never null.
                PurOrderStatusUtil.changePurOrderStatus(poOrders);
            }
        }
    }

    /**
     * 入库单操作后处理
     */
    public static void handleAfterExecute(DynamicObject[] dyns, boolean easFlag) {
        // The after step depends only on easFlag. It has no erpFlag check.
        if (easFlag) {
            Map<String, Map<String, Object>> headDataMap = new HashMap<>(16);
            Map<String, Map<String, Object>> entryDataMap = new HashMap<>(16);
            fillDataMap(dyns, headDataMap, entryDataMap);
            new PurInStockSaveUtil().afterAddEntity(Arrays.asList(dyns), headDataMap, entryDataMap);
            for (DynamicObject dyn : dyns) {
                // Each bill's modifier is set to its creator object.
                dyn.set("modifier", dyn.getDynamicObject("creator"));
            }
        }
    }

    /**
     * 按小写单据编号、单据编号_行号收集表头与分录数据，返回订单分录id
     */
    static Set<String> fillDataMap(DynamicObject[] dyns, Map<String, Map<String, Object>> headDataMap,
                                   Map<String, Map<String, Object>> entryDataMap) {
        // poentryid values may be blank or null here. getPurOrders drops blank ones before it
        // queries.
        Set<String> poEntryIds = new HashSet<>(16);
        for (DynamicObject dyn : dyns) {
            // Keys are lowercased bill numbers, so "IN-01" and "in-01" share one key and the later
            // bill overwrites the earlier one.
            String number = dyn.getString("billno").toLowerCase();
            headDataMap.put(number, DynamicObjectUtil.plainObject2Map(dyn));
            for (DynamicObject entry : dyn.getDynamicObjectCollection("materialentry")) {
                // Row keys join the lowercased bill number and the row's seq; for example, bill
                // "IN-01", seq 2 gives "in-01_2".
                entryDataMap.put(number + "_" + entry.get("seq"), DynamicObjectUtil.plainObject2Map(entry));
                poEntryIds.add(entry.getString("poentryid"));
            }
        }
        return poEntryIds;
    }
}
