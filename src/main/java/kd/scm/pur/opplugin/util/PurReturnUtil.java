/*
 * Helpers for purchase-return bills. They push a confirmation status back to the source refund
 * applications, adjust purchase-order line totals when returns are added or removed, and wrap the
 * ERP-flagged save path with before and after hooks. writeBackPoSumReturnQty groups return lines
 * by order line and feeds writeBackPurOrder. That method moves suminstockretqty, and sumrefundqty
 * only when replenishtype is "1", then hands the orders to OrderUtil.updateOrderCfmStatusByOrders.
 * handleBeforeExecute and handleAfterExecute flatten the bills into maps keyed by lower-case bill
 * number and number_seq before calling PurReturnSaveUtil. Both do nothing unless erpFlag is true.
 */
package kd.scm.pur.opplugin.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.scm.common.isc.util.PurReturnSaveUtil;
import kd.scm.common.store.SRMStoreDataTraceHelper;
import kd.scm.common.util.CommonUtil;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.OrderUtil;

public class PurReturnUtil {
    public static final String FINISH = "F";
    public static final String CONFIRMED = "B";
    public static final String AUTOCONFIRM = "G";
    private static Log log = LogFactory.getLog("PurReturnUtil");

    /**
     * Finds the source bills of the given returns through BOTP tracking, using the first bill's
     * entity type for the whole array, so all elements should share that type. Primary keys are
     * cast to Long. A null or empty array does nothing.
     */
    public static void writeBackRefundApplyConfirmStatus(DynamicObject[] returnDyns, String status) {
        if (returnDyns != null && returnDyns.length != 0) {
            Long[] ids = new  Long[returnDyns.length];
            for (int i = 0; i < returnDyns.length; i++) {
                ids[i] = (Long) returnDyns[i].getPkValue();
            }
            Map<String, HashSet<Long>> map = BFTrackerServiceHelper.findSourceBills(returnDyns[0].getDynamicObjectType().getName(), ids);
            // deal with pm_purrefundapplybill
            Set<Long> refundApplyBillIdSet = map.get("pm_purrefundapplybill");
            if (refundApplyBillIdSet != null && refundApplyBillIdSet.size() > 0) {
                // Only status A or B, in any case, is forwarded to the pm service. Any other
                // status skips this call, but pur_request and mal_returnreq below are still
                // updated.
                if ("A".equalsIgnoreCase(status) || "B".equalsIgnoreCase(status)) {
                    Map<Object, Object> params = new HashMap<>();
                    params.put("ids", new ArrayList<>(refundApplyBillIdSet));
                    params.put("status", status);
                    DispatchServiceHelper.invokeBizService("scmc", "pm", "PmSupColService", "upRefundConfirmStatus", new Object[]{params});
                }
                // The ids become strings for the srcbillid filter, while the mal_returnreq filter
                // below uses the Long set as it is.
                List<String> refundApplyBillIdList = refundApplyBillIdSet.stream().map(s -> s.toString()).collect(Collectors.toList());
                QFilter srcBillIdQFilter = new QFilter("materialentry.srcbillid", "in", refundApplyBillIdList);
                QFilter[] filters = { srcBillIdQFilter };
                // Every pur_request with any line sourced from these applications gets cfmstatus
                // overwritten, regardless of its current value. Only that field is loaded, and
                // saveStoreData persists the change.
                DynamicObject[] requestReqDyns = BusinessDataServiceHelper.load("pur_request", "cfmstatus", filters);
                for (DynamicObject requestReqDyn : requestReqDyns) {
                    requestReqDyn.set("cfmstatus", status);
                }
                SRMStoreDataTraceHelper.saveStoreData(requestReqDyns);
            }
            // deal with mal_returnreq
            Set<Long> malReturnReqIdSet = map.get("mal_returnreq");
            if (malReturnReqIdSet != null && malReturnReqIdSet.size() > 0) {
                // Here the tracked ids are the mal_returnreq bills themselves, so they are
                // filtered on id rather than on a source-bill field.
                QFilter srcBillIdQFilter = new QFilter("id", "in", malReturnReqIdSet);
                QFilter[] filters = { srcBillIdQFilter };
                DynamicObject[] malRequestReqDyns = BusinessDataServiceHelper.load("mal_returnreq", "cfmstatus", filters);
                for (DynamicObject malRequestReqDyn : malRequestReqDyns) {
                    malRequestReqDyn.set("cfmstatus", status);
                }
                SRMStoreDataTraceHelper.saveStoreData(malRequestReqDyns);
            }
        }
    }

    /**
     * 回写采购订单累计退货数量
     */
    public static void writeBackPoSumReturnQty(DynamicObject[] objs, boolean isAdd) {
        Set<String> poIdSet = new HashSet<>(16);
        Map<String, List<DynamicObject>> poentryListMap = new HashMap<>(16);
        // 是否需要重新送货
        Map<String, String> replenishTypePoentryIdMap = new HashMap<>(16);
        for (DynamicObject obj : objs) {
            for (DynamicObject entry : obj.getDynamicObjectCollection("materialentry")) {
                String poentryId = entry.getString("poentryid");
                if (StringUtils.isNotBlank(poentryId)) {
                    poIdSet.add(entry.getString("pobillid"));
                    poentryListMap.computeIfAbsent(poentryId, k -> new ArrayList<>(16)).add(entry);
                    replenishTypePoentryIdMap.put(poentryId, obj.getString("replenishtype"));
                }
            }
        }
        writeBackPurOrder(poIdSet, poentryListMap, replenishTypePoentryIdMap, isAdd);
    }

    /**
     * 回写采购订单累计退货数量
     */
    private static void writeBackPurOrder(Set<String> poIdSet, Map<String, List<DynamicObject>> poentryListMap, Map<String, String> replenishtypeMap, boolean isAdd) {
        StringBuilder selectSb = new StringBuilder();

        selectSb.append("id,billno,cfmstatus,billstatus,logstatus,org,srctype")
                .append(",materialentry.pobillid,materialentry.poentryid,materialentry.srcbillid")
                .append(",materialentry.sumrefundqty,materialentry.sumrefundbaseqty,materialentry.material,materialentry.unit,materialentry.basicunit")
                .append(",materialentry.id,materialentry.qty,materialentry.sumreceiveqty,materialentry.sumoutstockqty,materialentry.suminstockretqty")
                .append(",materialentry.sumreceiptqty,materialentry.sumreceiptbaseqty")
                .append(",materialentry.suminstockqty,materialentry.suminstockbaseqty")
                .append(",materialentry.sumrecretqty,materialentry.sumrecretbaseqty")
                .append(",materialentry.suminstockretqty,materialentry.suminstockretbaseqty")
                .append(",materialentry.vmistockqty,materialentry.srcentryid,materialentry.entrystatus,materialentry.rowlogstatus");

        // Loaded by materialentry.pobillid; the per-line match below uses poentryid, so
        // unreferenced order lines stay as loaded.
        DynamicObject[] poDyns = BusinessDataServiceHelper.load("pur_order", selectSb.toString(),
                new QFilter[] {new QFilter("materialentry.pobillid", "in", poIdSet)});

        Map<String, String> logStoreMap = new HashMap<>(64);
        for (DynamicObject dyn : poDyns) {
            for (DynamicObject entry : dyn.getDynamicObjectCollection("materialentry")) {
                String poEntryIdString = entry.getString("poentryid");
                List<DynamicObject> receiveEntryDynList = poentryListMap.get(poEntryIdString);
                if (receiveEntryDynList != null && !receiveEntryDynList.isEmpty()) {
                    BigDecimal returnQty = BigDecimal.ZERO;
                    for (DynamicObject temp : receiveEntryDynList) {
                        returnQty = returnQty.add(temp.getBigDecimal("qty").abs());
                    }

                    DynamicObject materialObj = entry.getDynamicObject("material");
                    DynamicObject unitObj = entry.getDynamicObject("unit");
                    DynamicObject basicUnitObj = entry.getDynamicObject("basicunit");
                    BigDecimal sumrefundqty;
                    BigDecimal sumrefundbaseqty;
                    String needReSendFlag = replenishtypeMap.get(poEntryIdString);// 是否需要重新送货
                    // When the flag is not "1", the refund fields are never set, so they keep
                    // their stored values.
                    if ("1".equals(needReSendFlag)) {// 需要重新送货时回写sumrefundqty
                        sumrefundqty = entry.getBigDecimal("sumrefundqty");
                        if (isAdd) {// true为累加 false为累减
                            sumrefundqty = sumrefundqty.add(returnQty);
                            sumrefundbaseqty = CommonUtil.getDesQtyConv(materialObj, unitObj, sumrefundqty, basicUnitObj);
                        } else {
                            sumrefundqty = sumrefundqty.subtract(returnQty);
                            sumrefundbaseqty = CommonUtil.getDesQtyConv(materialObj, unitObj, sumrefundqty, basicUnitObj);
                        }
                        entry.set("sumrefundqty", sumrefundqty);
                        entry.set("sumrefundbaseqty", sumrefundbaseqty);
                    }

                    // 累计入库退货数量
                    BigDecimal suminstockretqty = entry.getBigDecimal("suminstockretqty");// 累计入库退货数量
                    BigDecimal suminstockretbaseqty;
                    if (isAdd) {
                        suminstockretqty = suminstockretqty.add(returnQty);
                        suminstockretbaseqty = CommonUtil.getDesQtyConv(materialObj, unitObj, suminstockretqty, basicUnitObj);
                    } else {
                        suminstockretqty = suminstockretqty.subtract(returnQty);
                        suminstockretbaseqty = CommonUtil.getDesQtyConv(materialObj, unitObj, suminstockretqty, basicUnitObj);
                    }
                    // The log is keyed by the order line's primary key and holds the new
                    // suminstockretqty.
                    logStoreMap.put(entry.getPkValue().toString(), suminstockretqty.toPlainString());
                    entry.set("suminstockretqty", suminstockretqty);
                    entry.set("suminstockretbaseqty", suminstockretbaseqty);

                }

            }
        }
        if (log.isInfoEnabled()) {
            log.info("writeBackPurOrder#logStoreMap:{}", SerializationUtils.toJsonString(logStoreMap));
        }
        // The changed orders are passed on in memory; this method does not save them.
        OrderUtil.updateOrderCfmStatusByOrders(poDyns);
    }


    /**
     * 退货单操作前处理
     */
    public static void handleBeforeExecute(DynamicObject[] dyns, boolean erpFlag) {
        if (erpFlag) {
            Map<String, Map<String, Object>> headDataMap = new HashMap<>((int)(dyns.length / 0.75));
            Map<String, Map<String, Object>> entryDataMap = new HashMap<>(16);
            DynamicObjectCollection entryCol = null;
            Set<String> poEntryIds = new HashSet<>(16);
            for (DynamicObject dyn : dyns) {
                String number = dyn.getString("billno").toLowerCase();
                headDataMap.put(number, DynamicObjectUtil.plainObject2Map(dyn));
                entryCol = dyn.getDynamicObjectCollection("materialentry");
                for (DynamicObject entry : entryCol) {
                    entryDataMap.put(number + "_" + entry.get("seq"), DynamicObjectUtil.plainObject2Map(entry));
                    poEntryIds.add(entry.getString("poentryid"));
                }
            }
            // The orders are loaded before beforeAddEntity runs. After it returns, the same loaded
            // objects are passed to changePurOrderStatus, so the status change is applied to them
            // as they were fetched.
            DynamicObject[] poOrders = PurOrderStatusUtil.getPurOrders(poEntryIds);
            PurReturnSaveUtil helper = new PurReturnSaveUtil();
            helper.beforeAddEntity(Arrays.asList(dyns), headDataMap, entryDataMap);
            PurOrderStatusUtil.changePurOrderStatus(poOrders);
        }
    }

    /**
     * 退货单操作后处理
     */
    public static void handleAfterExecute(DynamicObject[] dyns, boolean erpFlag) {
        if (erpFlag) {
            Map<String, Map<String, Object>> headDataMap = new HashMap<>((int)(dyns.length / 0.75));
            Map<String, Map<String, Object>> entryDataMap = new HashMap<>();
            DynamicObjectCollection entryCol = null;
            for (DynamicObject dyn : dyns) {
                String number = dyn.getString("billno").toLowerCase();
                headDataMap.put(number, DynamicObjectUtil.plainObject2Map(dyn));
                entryCol = dyn.getDynamicObjectCollection("materialentry");
                for (DynamicObject entry : entryCol) {
                    entryDataMap.put(number + "_" + entry.get("seq"), DynamicObjectUtil.plainObject2Map(entry));
                }
            }
            PurReturnSaveUtil helper = new PurReturnSaveUtil();
            helper.afterAddEntity(Arrays.asList(dyns), headDataMap, entryDataMap);
            for (DynamicObject dyn : dyns) {
                dyn.set("modifier", dyn.getDynamicObject("creator"));
            }
        }
    }
}
