// Stand-in for the invoice cloud: saved invcloud_config records per org and invcloud_invoice records as the register.
package kd.scm.common.invcloud;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.invcloud.bean.ValidateInvocieRespParam;

public class InvoiceCloudHelper {

    public static boolean hasInvCloudConfig(DynamicObject org) {
        return org != null && BusinessDataServiceHelper.load("invcloud_config", "org",
                new QFilter[] {new QFilter("org", "=", org.getPkValue())}).length > 0;
    }

    /**
     * 按发票代码与号码查登记的发票，价税合计与行的发票金额相等时查验通过
     */
    public static List<ValidateInvocieRespParam> check(DynamicObject bill, List<DynamicObject> rows) {
        List<ValidateInvocieRespParam> results = new ArrayList<>();
        for (DynamicObject row : rows) {
            DynamicObject[] registered = BusinessDataServiceHelper.load("invcloud_invoice", "*", new QFilter[] {
                    new QFilter("invcode", "=", row.getString("invcode")), new QFilter("invno", "=", row.getString("invno"))});
            String msg = null;
            if (registered.length == 0) {
                msg = "发票不存在";
            } else if (row.getBigDecimal("invamount") == null
                    || registered[0].getBigDecimal("totalamount").compareTo(row.getBigDecimal("invamount")) != 0) {
                msg = "发票金额不符";
            }
            results.add(new ValidateInvocieRespParam(row.getString("invno"), msg, msg == null ? registered[0] : null));
        }
        return results;
    }

    public static void signInvoice(DynamicObject bill, List<String> serialNos) {
        setSigned(serialNos, true);
    }

    public static void unsignInvoice(DynamicObject bill, List<String> serialNos) {
        setSigned(serialNos, false);
    }

    private static void setSigned(List<String> serialNos, boolean signed) {
        DynamicObject[] invoices = BusinessDataServiceHelper.load("invcloud_invoice", "signed",
                new QFilter[] {new QFilter("serialno", "in", serialNos)});
        for (DynamicObject invoice : invoices) {
            invoice.set("signed", signed);
        }
        BusinessDataServiceHelper.save(invoices);
    }
}
