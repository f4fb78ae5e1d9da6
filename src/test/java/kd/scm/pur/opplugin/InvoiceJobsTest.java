/*
 * Runs each invoice-related plugin on its example input, then edits the input and reruns it to
 * check the branches. Assertions read the validator messages, successPkIds, saved records,
 * dispatched requests and the cancel message from the output tree.
 */
package kd.scm.pur.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * 开票提交校验、发票云查验签收、生成应付、取消确认
 */
class InvoiceJobsTest extends ExampleSupport {

    @Test
    void checkSubmitStopsABillWhoseAvailableQtyChanged() throws Exception {
        // In the first run only bill 9502 passes the validator. The other bill is reported once
        // for its changed available quantity.
        ObjectNode in = input("PurCheckSubmitOp");
        JsonNode out = run(in);
        assertEquals("第2行：可开票数量已从4变成6。", out.at("/validatorMessages/0/message").asText());
        assertEquals(1, out.get("validatorMessages").size());
        assertEquals("[9502]", out.at("/result/successPkIds").toString());
        // With operation key and type set to "save" no validator message is produced, and both
        // pur_check records are saved.
        in.putObject("operation").put("key", "save").put("type", "save");
        out = run(in);
        assertEquals(0, out.get("validatorMessages").size());
        assertEquals(2, out.at("/saved/pur_check").size());
    }

    @Test
    void cloudConfirmChecksAndSignsInvoiceCloudRows() throws Exception {
        JsonNode out = run(input("PurInvoiceCloudConfirmOp"));
        JsonNode row = out.at("/bills/0/entryentity/0");
        assertEquals("1|S-1001|CHK-1|100.00|13.00|华东公司|远航供应商", String.join("|", row.get("invcheckstatus").asText(),
                row.get("invserialnum").asText(), row.get("invid").asText(), row.get("invoiceamount").asText(),
                row.get("invtax").asText(), row.get("reccompany").asText(), row.get("invcompany").asText()));
        assertEquals("0", out.at("/bills/0/entryentity/2/invcheckstatus").asText());
        assertEquals("true|true", out.at("/saved/invcloud_invoice/0/signed") + "|" + out.at("/saved/invcloud_invoice/1/signed"));
    }

    @Test
    void cloudConfirmCancelsOnAMismatchAndSkipsOrgsWithoutConfig() throws Exception {
        ObjectNode in = input("PurInvoiceCloudConfirmOp");
        ((ObjectNode) in.at("/bills/0/entryentity/0")).put("invamount", 100);
        JsonNode out = run(in);
        assertEquals("单据编号为INV-9601的发票明细查验不通过。发票代码：1001,失败原因：发票金额不符\r\n", out.get("cancelMessage").asText());
        assertEquals(0, out.get("saved").size());
        ((ObjectNode) in.get("store")).remove("invcloud_config");
        out = run(in);
        assertEquals("0", out.at("/bills/0/entryentity/0/invcheckstatus").asText());
        assertEquals(1, out.at("/saved/invcloud_invoice").size());
        assertEquals("S-0999", out.at("/saved/invcloud_invoice/0/serialno").asText());
    }

    @Test
    void generateApMakesOnePayablePerInvoice() throws Exception {
        JsonNode out = run(input("PurInvoiceGenerateApOp"));
        assertEquals("[9701,9702]", out.at("/result/successPkIds").toString());
        assertEquals("INV-9702|RULE-INV2AP", out.at("/saved/ap_finapbill/1/srcbillno").asText() + "|" + out.at("/saved/ap_finapbill/1/ruleid").asText());
    }

    @Test
    void generateApWithoutRuleReportsOneError() throws Exception {
        ObjectNode in = input("PurInvoiceGenerateApOp");
        // Removing the variables makes generate-AP fail with one error titled "生成应付", and no
        // payable is saved.
        in.remove("variables");
        JsonNode out = run(in);
        assertEquals("false|[]", out.at("/result/success") + "|" + out.at("/result/successPkIds"));
        assertEquals("生成应付", out.at("/result/allErrorInfo/0/title").asText());
        assertTrue(out.at("/result/allErrorInfo/0/message").asText().startsWith("生成应付失败，原因如下："));
        assertTrue(out.at("/saved/ap_finapbill").isMissingNode());
    }

    @Test
    void unconfirmRejectsUnconfirmedOrPaidAndTellsEas() throws Exception {
        JsonNode out = run(input("PurInvoiceUnConfirmInvoiceOp"));
        // Two of the invoices are rejected by the validator, and the remaining one is sent to the
        // integration service with action "unreceive".
        assertEquals("INV-9802|INV-9803", out.at("/validatorMessages/0/billno").asText() + "|" + out.at("/validatorMessages/1/billno").asText());
        assertEquals("scm.isc|unreceive", out.at("/requests/0/system").asText() + "|" + out.at("/requests/0/data/0/action").asText());
        JsonNode invoice = out.at("/saved/pur_invoice/0");
        assertEquals("A|2|false", invoice.get("cfmstatus").asText() + "|" + invoice.get("easstatus").asText() + "|"
                + invoice.at("/materialentry/0/ischeckorinvoice"));
        assertEquals("false", out.at("/saved/invcloud_invoice/0/signed").asText());
    }

    @Test
    void unconfirmFollowsTheEasSetting() throws Exception {
        ObjectNode in = input("PurInvoiceUnConfirmInvoiceOp");
        // A stored payable whose srcbillid matches invoice 9801 makes checkEasInvoices cancel with
        // that bill number.
        in.withObject("/store").withArray("ap_finapbill").addObject().put("srcbillid", 9801);
        assertEquals("发票INV-9801已生成应付单，不能操作。", run(in).get("cancelMessage").asText());
        ((ObjectNode) in.at("/store/pur_invoiceparam/0")).put("easinvoice", false);
        JsonNode out = run(in);
        assertEquals("B|1|false", out.at("/bills/0/cfmstatus").asText() + "|" + out.at("/bills/0/easstatus").asText() + "|"
                + out.at("/bills/0/materialentry/0/ischeckorinvoice"));
        ((ObjectNode) in.get("store")).remove("scm_apiconfig");
        out = run(in);
        assertEquals("A|2|0", out.at("/bills/0/cfmstatus").asText() + "|" + out.at("/bills/0/easstatus").asText() + "|" + out.get("requests").size());
    }
}
