// Replacement of the invoice cloud's check response: the outcome and the registered invoice's values.
package kd.scm.common.invcloud.bean;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

public class ValidateInvocieRespParam {

    private final String invoiceNo;

    private final String msg;

    /**
     * 登记的发票，查验不通过时为 null
     */
    private final DynamicObject invoice;

    public ValidateInvocieRespParam(String invoiceNo, String msg, DynamicObject invoice) {
        this.invoiceNo = invoiceNo;
        this.msg = msg;
        this.invoice = invoice;
    }

    public boolean isPass() {
        return invoice != null;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public String getMsg() {
        return msg;
    }

    public String getSerialNo() {
        return invoice.getString("serialno");
    }

    public BigDecimal getTotalAmount() {
        return invoice.getBigDecimal("totalamount");
    }

    public String getInvoiceCode() {
        return invoice.getString("invcode");
    }

    public String getCheckCode() {
        return invoice.getString("checkcode");
    }

    public BigDecimal getInvoiceAmount() {
        return invoice.getBigDecimal("invoiceamount");
    }

    public BigDecimal getTotalTaxAmount() {
        return invoice.getBigDecimal("taxamount");
    }

    public String getBuyerName() {
        return invoice.getString("buyername");
    }

    public String getSalerName() {
        return invoice.getString("salername");
    }
}
