/*
 * Finds the purchase orders behind a set of selected rows that are not audited and collects the
 * rows' entry ids and a single prompt listing their bill numbers.
 */
package kd.scm.pur.opplugin.operatehelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.botp.plugin.args.SelectedRow;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pur.common.PurVerifyResult;

/**
 * 采购订单操作校验
 */
public class PurOrderOperateHelper {

    /**
     * 未审核订单的所选行不能下推交货计划，返回这些行的分录id与提示
     */
    public static PurVerifyResult verifyCanDeliverySchedule(List<SelectedRow> selectedRows) {
        // Several selected rows can come from one order, so ids are deduplicated before they go
        // into the "in" filter.
        Object[] billIds = selectedRows.stream().map(SelectedRow::billId).distinct().toArray();
        Set<String> unaudited = new LinkedHashSet<>();
        List<Long> entryIds = new ArrayList<>();
        // Only id, billno and billstatus are loaded, which is all the check below reads.
        for (DynamicObject order : BusinessDataServiceHelper.load("pur_order", "id,billno,billstatus",
                new QFilter[] {new QFilter("id", "in", billIds)})) {
            // Any status other than "C" counts as unaudited, including a missing (null) status.
            if (!"C".equals(order.getString("billstatus"))) {
                unaudited.add(order.getString("billno"));
                // The loaded id is read as a string and compared with String.valueOf of the row's
                // bill id; for example, id 1001 matches a row whose billId is 1001L, so every
                // selected row of that order contributes its entry id.
                selectedRows.stream().filter(row -> order.getString("id").equals(String.valueOf(row.billId())))
                        .forEach(row -> entryIds.add(row.entryId()));
            }
        }
        // The message is null when every order is audited, so callers can test it for null. The
        // bill numbers are comma-joined in load order without repeats, because they come from a
        // LinkedHashSet.
        String message = unaudited.isEmpty() ? null : ResManager.loadKDString("采购订单{0}未审核，不能下推交货计划。",
                "PurOrderOperateHelper_0", "scm-pur-opplugin", String.join(",", unaudited));
        return new PurVerifyResult(entryIds, message);
    }
}
