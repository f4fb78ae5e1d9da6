/*
 * Reverses confirmation on purchase invoice bills and unsigns their cloud e-invoices. A validator
 * is registered first. Before the transaction, when an eas config is returned, a parameter check
 * and a collaborative-data check may stop the process; otherwise the confirm status is set unless
 * the operation was cancelled. At transaction end the bills' tag is updated with FALSE. After the
 * transaction, each bill's passed, cloud-sourced invoice rows go out in one unsign request per
 * bill.
 */
package kd.scm.pur.opplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.invcloud.InvoiceCloudHelper;
import kd.scm.common.invcloud.enums.InvCheckStatusEnum;
import kd.scm.common.invcloud.enums.InvSourceEnum;
import kd.scm.common.util.ApiConfigUtil;
import kd.scm.pur.business.PurEasInvoiceSendHelper;
import kd.scm.pur.opplugin.util.PurEasInvoiceConfirmInvoiceOpUtil;
import kd.scm.pur.opplugin.util.UpdateTagUtil;
import kd.scm.pur.opplugin.validator.PurInVoiceUnConfirmValidator;

/**
 * 采购发票取消确认操作插件
 */
public class PurInvoiceUnConfirmInvoiceOp extends AbstractOperationServicePlugIn {

    private static Log log = LogFactory.getLog(PurInvoiceUnConfirmInvoiceOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Loads confirm status, the payment and purchase-order link fields on entryentity1, and
        // the invoice row fields that unSignInvoice reads.
        e.getFieldKeys().add("cfmstatus");

        e.getFieldKeys().add("entryentity1");
        e.getFieldKeys().add("entryentity1.isentrypay");
        e.getFieldKeys().add("entryentity1.entrypaytype");
        e.getFieldKeys().add("ispay");
        e.getFieldKeys().add("org");
        e.getFieldKeys().add("billno");

        e.getFieldKeys().add("supplier");
        e.getFieldKeys().add("entryentity.invcode");//发票代码
        e.getFieldKeys().add("entryentity.invno");//发票号码

        e.getFieldKeys().add("entryentity1.pobillid1");
        e.getFieldKeys().add("entryentity1.poentryid1");
        e.getFieldKeys().add("entryentity1.pobillno1");
        e.getFieldKeys().add("entryentity1.srcentryid1");

        e.getFieldKeys().add("materialentry.ischeckorinvoice");

        e.getFieldKeys().add("entryentity.invserialnum");
        e.getFieldKeys().add("entryentity.invsource");
        e.getFieldKeys().add("entryentity.invcheckstatus");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new PurInVoiceUnConfirmValidator());
    }
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        DynamicObject[] invoices = e.getDataEntities();
        // 判断是否集成eas
        if (ApiConfigUtil.getEasConfig() != null) {
            // With a config present but a false parameter status, the method returns early, so the
            // status change below is skipped too.
            boolean status = PurEasInvoiceSendHelper.getParamStatus(invoices);
            if(!status) {
                return;
            }
            // 查询是否有协同数据
            PurEasInvoiceConfirmInvoiceOpUtil.checkEasInvoices(e,invoices,"unreceive","A","2");
        }
        // 先查询是否有协同数据，再更改状态
        if (!e.isCancel()) {
            // Runs only if the check above, which can cancel through the event args, did not do
            // so; without an eas config the check is skipped and the status is set directly. "A"
            // and "2" are the same pair given to that check.
            PurEasInvoiceConfirmInvoiceOpUtil.setCfmStatus("A","2",invoices);
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        // Applied to all bills in the batch, with FALSE as the tag value.
        UpdateTagUtil.updateTag(e.getDataEntities(), Boolean.FALSE);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e){
        //执行后，发起取消签收请求
        DynamicObject[] invoices = e.getDataEntities();
        // Every bill is processed, with no org config check, so a bill without qualifying rows
        // just sends nothing.
        for(DynamicObject invoiceObject : invoices) {
            unSignInvoice(invoiceObject);
        }
    }

    /**
     * 发起签收取消请求
     */
    private void unSignInvoice(DynamicObject invoiceObject) {
        List<String> serialNos = new ArrayList<String>();
        //需要取消签收的明细
        DynamicObjectCollection entryEntityCol = invoiceObject.getDynamicObjectCollection("entryentity");
        // Same row selection as signInvoice in the confirm plugin. Check status is not reset here,
        // so rows stay PASS after unsigning.
        for(DynamicObject dynamicObject : entryEntityCol) {
            String invCheckStatus = dynamicObject.getString("invcheckstatus");
            String invSource = dynamicObject.getString("invsource");
            if(InvCheckStatusEnum.PASS.getVal().equals(invCheckStatus) && InvSourceEnum.INVOICECLOUD.getVal().equals(invSource)){
                String invSerialNum = dynamicObject.getString("invserialnum");
                serialNos.add(invSerialNum);
            }
        }
        // No request is sent when no row qualifies.
        if (serialNos.size() > 0){
            InvoiceCloudHelper.unsignInvoice(invoiceObject, serialNos);
        }
    }
}
