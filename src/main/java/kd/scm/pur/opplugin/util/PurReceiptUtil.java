/*
 * Runs the before and after integration hooks of purchase receipts, following the same flow as
 * PurInstockUtil but with one flag. The before step reloads and recalculates order status every
 * time the flag is set, and the after step copies creator into modifier.
 */
package kd.scm.pur.opplugin.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.isc.util.PurReceiptSaveUtil;

/**
 * 采购收货单对接前后处理
 */
public class PurReceiptUtil {

    /**
     * 收货单操作前处理：对接后重算订单状态
     */
    public static void handleBeforeExecute(DynamicObject[] dyns, boolean flag) {
        if (flag) {
            Map<String, Map<String, Object>> headDataMap = new HashMap<>(16);
            Map<String, Map<String, Object>> entryDataMap = new HashMap<>(16);
            // The key and entry maps are built with PurInstockUtil's shared helper, so receipts
            // use the same "lowercased billno_seq" keys.
            Set<String> poEntryIds = PurInstockUtil.fillDataMap(dyns, headDataMap, entryDataMap);
            // The orders are loaded before beforeAddEntity and recalculated after it, as in
            // PurInstockUtil.handleBeforeExecute.
            DynamicObject[] poOrders = PurOrderStatusUtil.getPurOrders(poEntryIds);
            new PurReceiptSaveUtil().beforeAddEntity(Arrays.asList(dyns), headDataMap, entryDataMap);
            PurOrderStatusUtil.changePurOrderStatus(poOrders);
        }
    }

    /**
     * 收货单操作后处理
     */
    public static void handleAfterExecute(DynamicObject[] dyns, boolean flag) {
        if (flag) {
            Map<String, Map<String, Object>> headDataMap = new HashMap<>(16);
            Map<String, Map<String, Object>> entryDataMap = new HashMap<>(16);
            PurInstockUtil.fillDataMap(dyns, headDataMap, entryDataMap);
            new PurReceiptSaveUtil().afterAddEntity(Arrays.asList(dyns), headDataMap, entryDataMap);
            for (DynamicObject dyn : dyns) {
                dyn.set("modifier", dyn.getDynamicObject("creator"));
            }
        }
    }
}
