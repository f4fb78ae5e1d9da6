/*
 * Creates payables from purchase invoices after the operation's transaction. The ids of the
 * operated bills are collected, the bills are loaded again by id as "pur_invoice", and they go to
 * a conversion call together with a rule map parsed from the "ruleMap" option variable. The
 * "success" flag in the returned map decides the outcome for the whole batch: on success all ids
 * count as succeeded. Otherwise no id succeeds, and a single error entry, titled with the
 * operation name, carries the returned message.
 */
package kd.scm.pur.opplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.actions.SerializationUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.helper.LanguageHelper;
import kd.scm.pur.common.PurInvoiceUtil;

/**
 * 发票生成应付执行插件
 */
public final class PurInvoiceGenerateApOp extends AbstractOperationServicePlugIn {
    private static Log log = LogFactory.getLog(PurInvoiceGenerateApOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("id");
        e.getFieldKeys().add("billno");
    }

    /**
     * 发票生成应付
     *
     * @param e 操作参数
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        // Only id and billno are prepared for the bills in the event, which is why full invoice
        // data is loaded again below.
        List<Object> pkIds = new ArrayList<>(1024);
        // 将需要执行的数据主键收集起来
        for (DynamicObject bill : e.getDataEntities()) {
            pkIds.add(bill.get("id"));
        }
        // 获取botp转换规则
        String ruleMapStr = this.getOption().getVariableValue("ruleMap", "");
        log.info("生成应付botp规则为：{}", ruleMapStr);
        Map<String, String> ruleMap = SerializationUtils.fromJsonString(ruleMapStr, Map.class);

        // 加载发票数据
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(pkIds.toArray(),
                EntityMetadataCache.getDataEntityType("pur_invoice"));
        // When nothing loads, the method returns before conversion and leaves the operation result
        // untouched.
        if (dynamicObjects == null || dynamicObjects.length <= 0) {
            return;
        }
        StringBuilder errorMessage = new StringBuilder();
        Map<String, Object> invoiceResult = PurInvoiceUtil.toInvoice(dynamicObjects, ruleMap);
        log.info("调用生成应付返回结果：{}", SerializationUtils.toJsonString(invoiceResult));
        Object success = invoiceResult.get("success");
        String msg = (String) invoiceResult.get("msg");
        String name = LanguageHelper.getLocalValue(operateMeta.get("name"));
        // A missing "success" key counts as failure, and the outcome applies to all ids at once,
        // not to each bill.
        if (success != null && (boolean) success) {
            getOperationResult().setSuccessPkIds(pkIds);
        } else {
            errorMessage.append(ResManager.loadKDString("生成应付失败，原因如下：", "PurInvoiceGenerateApOp_1", "scm-pur-opplugin", new Object[0])).append(msg);
            OperateErrorInfo operateErrorInfo = new OperateErrorInfo();
            operateErrorInfo.setTitle(name);
            operateErrorInfo.setLevel(ErrorLevel.Error);
            operateErrorInfo.setMessage(errorMessage.toString());
            // Replacing the success ids with an empty list makes every bill in the batch count as
            // failed.
            getOperationResult().setSuccessPkIds(new ArrayList<>(8));
            getOperationResult().getAllErrorInfo().add(operateErrorInfo);
            getOperationResult().setSuccess(false);
        }
    }
}
