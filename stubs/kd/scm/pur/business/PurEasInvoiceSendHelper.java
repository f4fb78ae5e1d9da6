// Replacement of the purchase EAS invoice parameter: a saved pur_invoiceparam record (org, easinvoice).
package kd.scm.pur.business;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PurEasInvoiceSendHelper {

    public static boolean getParamStatus(DynamicObject[] invoices) {
        return invoices.length > 0 && BusinessDataServiceHelper.load("pur_invoiceparam", "easinvoice", new QFilter[] {
                new QFilter("org", "=", invoices[0].get("org")), new QFilter("easinvoice", "=", true)}).length > 0;
    }
}
