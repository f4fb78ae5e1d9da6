/*
 * Verifies and signs cloud-sourced e-invoice rows on purchase invoice bills in two phases. Before
 * the transaction, each bill whose org has invoice-cloud config sends its cloud-sourced rows that
 * have not passed for checking. Passing results are written back onto rows with the same invoice
 * number, and failure texts from all bills are joined into one message that cancels the whole
 * operation. After the transaction, every bill is scanned again, and the serial numbers of rows
 * now passed and cloud-sourced go out in one sign request per bill. Both phases read the entry
 * collection through the same private key getter.
 */
package kd.scm.pur.opplugin;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.scm.common.invcloud.InvoiceCloudHelper;
import kd.scm.common.invcloud.bean.ValidateInvocieRespParam;
import kd.scm.common.invcloud.enums.InvCheckStatusEnum;
import kd.scm.common.invcloud.enums.InvSourceEnum;

/**
 * 电子发票签收插件
 */
public class PurInvoiceCloudConfirmOp extends AbstractOperationServicePlugIn {
    private static Log log = LogFactory.getLog(PurInvoiceCloudConfirmOp.class);

    /**
     * Loads the org and bill number plus every entry field that the check reads or overwrites; the
     * status, source and serial number read by signInvoice are among them.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        //采购组织	org
        e.getFieldKeys().add("org");
        //单据编号	billno
        e.getFieldKeys().add("billno");
        //发票代码	invcode
        e.getFieldKeys().add("entryentity.invcode");
        //发票号码	invno
        e.getFieldKeys().add("entryentity.invno");
        //发票流水号	invserialnum
        e.getFieldKeys().add("entryentity.invserialnum");
        //发票来源	invsource
        e.getFieldKeys().add("entryentity.invsource");
        //查验状态	invcheckstatus
        e.getFieldKeys().add("entryentity.invcheckstatus");
        //防伪码	invid
        e.getFieldKeys().add("entryentity.invid");
        //发票日期	invdate
        e.getFieldKeys().add("entryentity.invdate");
        //开票金额	invoiceamount
        e.getFieldKeys().add("entryentity.invoiceamount");
        //发票金额	invamount
        e.getFieldKeys().add("entryentity.invamount");
        //发票税额	invtax
        e.getFieldKeys().add("entryentity.invtax");
        //购买方	reccompany
        e.getFieldKeys().add("entryentity.reccompany");
        //销售方	invcompany
        e.getFieldKeys().add("entryentity.invcompany");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        DynamicObject[] invoices = e.getDataEntities();
        // One builder gathers the failures of all bills, so a single cancel message lists every
        // failing invoice; bills without config add nothing.
        StringBuilder sb = new StringBuilder();
        for(DynamicObject invoiceObject : invoices) {
            DynamicObject org = invoiceObject.getDynamicObject("org");
            if (InvoiceCloudHelper.hasInvCloudConfig(org)) {
                sb.append(validInvoiceAndUpdateCheckStatus(invoiceObject));
            }
        }
        // Any failure text cancels the entire batch, including bills whose invoices all passed.
        if (!StringUtils.isEmpty(sb.toString())) {
            e.setCancel(true);
            e.setCancelMessage(sb.toString());
        }
    }

    /**
     * 发票查验，并更新发票信息及查验状态
     */
    private StringBuilder validInvoiceAndUpdateCheckStatus(DynamicObject invoiceObject) {
        StringBuilder sb = new StringBuilder();
        String billno = invoiceObject.getString("billno");
        //找出未查验通过的发票列表
        DynamicObjectCollection entryentityCol = invoiceObject.getDynamicObjectCollection(this.getEntryentitykey());
        List<DynamicObject> invoiceList = new ArrayList<DynamicObject>(8);
        for(DynamicObject dynamicObject : entryentityCol) {
            // Only rows whose status differs from the PASS value and whose source equals the
            // INVOICECLOUD value are sent, so rows already passed are not checked again; a null
            // status counts as not passed.
            String invcheckstatus = dynamicObject.getString("invcheckstatus");
            String invsource = dynamicObject.getString("invsource");
            //来源为发票云且查验未通过
            if (!InvCheckStatusEnum.PASS.getVal().equals(invcheckstatus) && InvSourceEnum.INVOICECLOUD.getVal().equals(invsource)) {
                invoiceList.add(dynamicObject);
            }
        }
        //查验发票
        List<ValidateInvocieRespParam> validateInvoices = InvoiceCloudHelper.check(invoiceObject, invoiceList);
        // An empty result returns the empty builder: nothing is written back and this bill adds no
        // error.
        if (CollectionUtils.isEmpty(validateInvoices)) {
            return sb;
        }
        //分析查验后的发票
        for(ValidateInvocieRespParam validateInvoice : validateInvoices) {
            //查验不通过的发票，视为签收失败
            if (!validateInvoice.isPass()) {
                // A failed result adds one line with the bill number, the result's invoice number
                // and its message, and skips write-back, so the matching row keeps its earlier
                // status.
                String errorMsg = ResManager.loadKDString(MessageFormat.format("单据编号为{0}的发票明细查验不通过。发票代码：{1},失败原因：{2}\r\n", billno, validateInvoice.getInvoiceNo(), validateInvoice.getMsg()), "PurInvoiceCloudConfirmOp_1", "scm-scp-formplugin", new Object[0]);
                sb.append(errorMsg);
                continue;
            }
            //修改发票明细实体信息
            for(DynamicObject dynamicObject : entryentityCol) {
                // Rows are matched by invno across the whole collection, not only the rows sent
                // for checking, so every row with that number is updated; a row with a null invno
                // never matches.
                String invno = dynamicObject.getString("invno");
                //配对发票号码
                if (invno != null && invno.equals(validateInvoice.getInvoiceNo())) {
                    // Setting PASS here is what lets signInvoice select this row after the
                    // transaction.
                    dynamicObject.set("invcheckstatus", InvCheckStatusEnum.PASS.getVal());
                    // Each returned value overwrites the row only when present, so a field missing
                    // from the result keeps the row's old value; an empty serial number is also
                    // skipped.
                    if (!StringUtils.isEmpty(validateInvoice.getSerialNo())) {
                        dynamicObject.set("invserialnum", validateInvoice.getSerialNo());
                    }
                    if (validateInvoice.getTotalAmount() != null) {
                        dynamicObject.set("invamount", validateInvoice.getTotalAmount());
                    }
                    if (validateInvoice.getInvoiceCode() != null) {
                        dynamicObject.set("invcode", validateInvoice.getInvoiceCode());
                    }
                    if (validateInvoice.getInvoiceNo() != null) {
                        dynamicObject.set("invno", validateInvoice.getInvoiceNo());
                    }
                    if (validateInvoice.getCheckCode() != null) {
                        dynamicObject.set("invid", validateInvoice.getCheckCode());
                    }
                    if (validateInvoice.getInvoiceAmount() != null) {
                        dynamicObject.set("invoiceamount", validateInvoice.getInvoiceAmount());
                    }
                    if (validateInvoice.getTotalTaxAmount()!= null) {
                        dynamicObject.set("invtax", validateInvoice.getTotalTaxAmount());
                    }
                    if (validateInvoice.getBuyerName() != null) {
                        dynamicObject.set("reccompany", validateInvoice.getBuyerName());
                    }
                    if (validateInvoice.getSalerName() != null) {
                        dynamicObject.set("invcompany", validateInvoice.getSalerName());
                    }
                }
            }
        }
        return sb;
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e){
        //执行后，发起签收请求
        DynamicObject[] invoices = e.getDataEntities();
        // Signing happens after the transaction, on the statuses set before it, and no org config
        // check is made at this point.
        for(DynamicObject invoiceObject : invoices) {
            signInvoice(invoiceObject);
        }
    }

    /**
     * 签收查验通过的发票云发票
     */
    private void signInvoice(DynamicObject invoiceObject) {
        DynamicObjectCollection entryEntityCol = invoiceObject.getDynamicObjectCollection(this.getEntryentitykey());
        List<String> serialNos = new ArrayList<String>();
        for(DynamicObject dynamicObject : entryEntityCol) {
            String invCheckStatus = dynamicObject.getString("invcheckstatus");
            String invSource = dynamicObject.getString("invsource");
            // Rows that had already passed before this operation are included too, and a null
            // serial number is added as it is.
            if(InvCheckStatusEnum.PASS.getVal().equals(invCheckStatus) && InvSourceEnum.INVOICECLOUD.getVal().equals(invSource)){
                String invSerialNum = dynamicObject.getString("invserialnum");
                serialNos.add(invSerialNum);
            }
        }
        // A bill with no qualifying rows sends no request.
        if (serialNos.size() > 0){
            InvoiceCloudHelper.signInvoice(invoiceObject, serialNos);
        }
    }

    /**
     * The same key is spelled literally in onPreparePropertys, so a change here must be made there
     * as well.
     */
    private String getEntryentitykey(){
        return "entryentity";
    }
}
