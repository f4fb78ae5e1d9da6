/*
 * Coordinates invoice confirm and cancel-confirm operations with an integration service.
 * checkEasInvoices runs before the operation: it cancels the whole operation if any invoice
 * already has a payable and otherwise sends one request that carries the action and the target
 * statuses. setCfmStatus only writes both status fields onto the in-memory invoices and leaves
 * saving to the caller.
 */
package kd.scm.pur.opplugin.util;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 发票确认、取消确认与 EAS 的协同
 */
public class PurEasInvoiceConfirmInvoiceOpUtil {

    private static Log log = LogFactory.getLog(PurEasInvoiceConfirmInvoiceOpUtil.class);

    /**
     * 已生成应付的发票取消操作；否则经集成服务把动作与状态发给 EAS
     */
    public static void checkEasInvoices(BeforeOperationArgs e, DynamicObject[] invoices, String action, String cfmStatus, String easStatus) {
        // Primary keys of all invoices. They are used both to look up payables and to match them
        // back.
        Object[] ids = Arrays.stream(invoices).map(DynamicObject::getPkValue).toArray();
        // A payable is linked through its srcbillid. Reading it as a string lets it be compared
        // with String.valueOf(pk); for example, pk 9801 gives "9801".
        Set<String> payableIds = Arrays.stream(BusinessDataServiceHelper.load("ap_finapbill", "srcbillid",
                new QFilter[] {new QFilter("srcbillid", "in", ids)})).map(ap -> ap.getString("srcbillid")).collect(Collectors.toSet());
        List<String> payableBillNos = Arrays.stream(invoices).filter(inv -> payableIds.contains(String.valueOf(inv.getPkValue())))
                .map(inv -> inv.getString("billno")).collect(Collectors.toList());
        // One invoice with a payable is enough to cancel the operation for all of them, and in
        // that case no request is sent.
        if (!payableBillNos.isEmpty()) {
            e.setCancel(true);
            e.setCancelMessage(ResManager.loadKDString("发票{0}已生成应付单，不能操作。", "PurEasInvoiceConfirmInvoiceOpUtil_0",
                    "scm-pur-opplugin", String.join(",", payableBillNos)));
            return;
        }
        // A LinkedHashMap keeps the payload keys in a fixed order: billnos, action, cfmstatus,
        // easstatus.
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("billnos", Arrays.stream(invoices).map(inv -> inv.getString("billno")).collect(Collectors.toList()));
        data.put("action", action);
        data.put("cfmstatus", cfmStatus);
        data.put("easstatus", easStatus);
        log.info("checkEasInvoices:{}", data);
        // The action string is also the service method that is invoked, so callers must pass a
        // name that the service exposes.
        DispatchServiceHelper.invokeBizService("scm", "isc", "PurEasInvoiceService", action, data);
    }

    /**
     * 设置发票的确认状态与 EAS 状态
     */
    public static void setCfmStatus(String cfmStatus, String easStatus, DynamicObject[] invoices) {
        // Values are only set in memory. Nothing here saves the invoices.
        for (DynamicObject invoice : invoices) {
            invoice.set("cfmstatus", cfmStatus);
            invoice.set("easstatus", easStatus);
        }
    }
}
