/*
 * Tests load a JSON example with input and often change its method, args, store or sql sections
 * before running it again. They then compare the saved, requests, bills and queries sections that
 * run returns. putArray replaces any earlier args, so each rerun passes only the values added
 * after it.
 */
package kd.scm.pur.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * 收货、入库、退货、报销下推与参数升级
 */
class ReceiptReturnJobsTest extends ExampleSupport {

    @Test
    void inStockDefaultOpUpdatesOrdersHandsDataToTheErpAndConfirms() throws Exception {
        // In the stored example the order entry's stock-in total becomes 9 and the order cfmstatus
        // becomes F. Two requests go out: the first carries the entry ids and the second is an
        // afterAddEntity call. The first bill ends at G, and the second at B with modifier 11.
        JsonNode out = run(input("PurInstockDefaultOp"));
        assertEquals("9", out.at("/saved/pur_order/0/materialentry/0/suminstockqty").asText());
        assertEquals("F", out.at("/saved/pur_order/0/cfmstatus").asText());
        assertEquals("PurInStockSaveUtil.afterAddEntity", out.at("/requests/1/call").asText());
        assertEquals("[\"in-9101_1\",\"in-9102_1\"]", out.at("/requests/0/data/entry").toString());
        assertEquals("G", out.at("/bills/0/cfmstatus").asText());
        assertEquals("B", out.at("/bills/1/cfmstatus").asText());
        assertEquals("11", out.at("/bills/1/modifier/id").asText());
    }

    @Test
    void inStockDefaultOpWithoutEasOnlyUpdatesAndConfirms() throws Exception {
        ObjectNode in = input("PurInstockDefaultOp");
        ((ObjectNode) in.at("/store/pur_jointchannel/0")).put("channel", "xkcloud");
        JsonNode out = run(in);
        assertEquals("9", out.at("/saved/pur_order/0/materialentry/0/suminstockqty").asText());
        assertEquals("B", out.at("/saved/pur_order/0/cfmstatus").asText());
        assertEquals(1, out.get("requests").size());
        ((ObjectNode) in.get("store")).remove("pur_jointchannel");
        out = run(in);
        assertEquals(0, out.get("requests").size());
        assertEquals("G", out.at("/bills/0/cfmstatus").asText());
    }

    @Test
    void receiptDefaultOpHandsNonGoodsReceiptsToTheErp() throws Exception {
        ObjectNode in = input("PurReceiptDefaultOp");
        // The example's business type is not goods, so two requests go out, starting with a
        // beforeAddEntity call. With the number set to goods none is sent, and the bill is still
        // marked G with modifier 11.
        JsonNode out = run(in);
        assertEquals("PurReceiptSaveUtil.beforeAddEntity", out.at("/requests/0/call").asText());
        assertEquals(2, out.get("requests").size());
        assertEquals("B", out.at("/saved/pur_order/0/cfmstatus").asText());
        ((ObjectNode) in.at("/bills/0/businesstype")).put("number", "goods");
        out = run(in);
        assertEquals(0, out.get("requests").size());
        assertEquals("11", out.at("/bills/0/modifier/id").asText());
        assertEquals("G", out.at("/bills/0/cfmstatus").asText());
    }

    @Test
    void receiptReturnAddsAbsoluteQtysAndReopensTheOrder() throws Exception {
        // Expected totals are received-return 4 (base 48) and refund 3 (base 36), each base twelve
        // times its qty, with the order reopened to B.
        JsonNode row = run(input("PurReceiptReturnUtil")).at("/saved/pur_order/0");
        assertEquals("B", row.get("cfmstatus").asText());
        row = row.at("/materialentry/0");
        // Numeric nodes print without quotes, so one joined string checks all four totals.
        assertEquals("4|48|3|36", row.get("sumrecretqty") + "|" + row.get("sumrecretbaseqty") + "|"
                + row.get("sumrefundqty") + "|" + row.get("sumrefundbaseqty"));
    }

    @Test
    void returnWritesBackInStockReturnQty() throws Exception {
        // Expected totals are stock-in return 8 (base 96) and refund 3 (base 36), with the order
        // back to B.
        JsonNode row = run(input("PurReturnUtil")).at("/saved/pur_order/0");
        assertEquals("B", row.get("cfmstatus").asText());
        row = row.at("/materialentry/0");
        assertEquals("8|96|3|36", row.get("suminstockretqty") + "|" + row.get("suminstockretbaseqty") + "|"
                + row.get("sumrefundqty") + "|" + row.get("sumrefundbaseqty"));
    }

    @Test
    void refundTotalsChangeOnlyForRedelivery() throws Exception {
        for (String name : new String[] {"PurReceiptReturnUtil", "PurReturnUtil"}) {
            // With replenishtype 2 and a false argument, the order stays F and the refund stays 0.
            // The return qty is 2 for PurReturnUtil but -2 for PurReceiptReturnUtil.
            ObjectNode in = input(name);
            ((ObjectNode) in.at("/bills/0")).put("replenishtype", "2");
            in.putArray("args").add(false);
            JsonNode out = run(in).at("/saved/pur_order/0");
            assertEquals("F", out.get("cfmstatus").asText(), name);
            assertEquals("0", out.at("/materialentry/0/sumrefundqty").asText(), name);
            assertEquals(name.equals("PurReturnUtil") ? "2" : "-2",
                    out.at(name.equals("PurReturnUtil") ? "/materialentry/0/suminstockretqty" : "/materialentry/0/sumrecretqty").asText());
        }
    }

    @Test
    void refundApplyStatusReachesRequestsAndMallReturns() throws Exception {
        ObjectNode in = input("PurReturnUtil");
        // Status B reaches the single request RQ-7101 and the mall return, and sends one request
        // with ids [501].
        in.put("method", "writeBackRefundApplyConfirmStatus").putArray("args").add("B");
        JsonNode out = run(in);
        assertEquals(1, out.at("/saved/pur_request").size());
        assertEquals("RQ-7101|B", out.at("/saved/pur_request/0/billno").asText() + "|" + out.at("/saved/pur_request/0/cfmstatus").asText());
        assertEquals("B", out.at("/saved/mal_returnreq/0/cfmstatus").asText());
        assertEquals("[{\"ids\":[501],\"status\":\"B\"}]", out.at("/requests/0/data").toString());
        // With C the request's status still changes, but nothing is sent.
        in.putArray("args").add("C");
        out = run(in);
        assertEquals(0, out.get("requests").size());
        assertEquals("C", out.at("/saved/pur_request/0/cfmstatus").asText());
    }

    @Test
    void returnErpHandlingRunsOnlyWithTheFlag() throws Exception {
        ObjectNode in = input("PurReturnUtil");
        // The before step sends the head and entry ids and sets the order to F. The after step
        // sends an afterAddEntity call and sets modifier 11.
        in.put("method", "handleBeforeExecute");
        JsonNode out = run(in);
        assertEquals("[\"rt-9401\"]|[\"rt-9401_1\",\"rt-9401_2\"]", out.at("/requests/0/data/head") + "|" + out.at("/requests/0/data/entry"));
        assertEquals("F", out.at("/saved/pur_order/0/cfmstatus").asText());
        in.put("method", "handleAfterExecute");
        out = run(in);
        assertEquals("PurReturnSaveUtil.afterAddEntity", out.at("/requests/0/call").asText());
        assertEquals("11", out.at("/bills/0/modifier/id").asText());
        // With false as the argument no request is sent, and the modifier becomes 12.
        in.putArray("args").add(false);
        out = run(in);
        assertEquals(0, out.get("requests").size());
        assertEquals("12", out.at("/bills/0/modifier/id").asText());
    }

    @Test
    void reimbursementPushTakesTheRelatedOrNearestCompany() throws Exception {
        // The first two bills get company 10, and the third gets none.
        JsonNode bills = run(input("PurReceipt2ErPublicReimburseBillConvertPlugin")).get("bills");
        assertEquals("10|10|null", bills.at("/0/company_id") + "|" + bills.at("/1/company_id") + "|" + bills.at("/2/company_id"));
    }

    @Test
    void upgradeSetsTheFlagOnceAndOnlyWithPurchaseData() throws Exception {
        ObjectNode in = input("MessageParamUpgradeImpl");
        // The first run writes one sys row with autoconfirm and issendoldmsg set. Its FDATA is a
        // JSON string, hence the escaped quotes.
        JsonNode row = run(in).at("/queries/sys/0");
        assertEquals("[{\"FPARAMID\":\"03MIT72ROKNP\",\"FORGID\":100,\"FVIEWTYPEID\":\"15\",\"FDATA\":\"{\\\"autoconfirm\\\":true,\\\"issendoldmsg\\\":true}\"}]",
                row.toString());
        // 第二次运行从第一次留下的行开始，其间关掉的开关保持关闭
        String off = row.at("/0/FDATA").asText().replace("\"issendoldmsg\":true", "\"issendoldmsg\":false");
        ((ObjectNode) in.get("sql")).putArray("sys").add("INSERT INTO T_BAS_SYSPARAMETER (fparamid, forgid, fviewtypeid, fdata) VALUES ('"
                + row.at("/0/FPARAMID").asText() + "', " + row.at("/0/FORGID") + ", '15', '" + off + "')");
        // A size of 1 shows the rerun adds no second row beside the seeded one.
        JsonNode rows = run(in).at("/queries/sys/0");
        assertEquals(off + "|1", rows.at("/0/FDATA").asText() + "|" + rows.size());
        // Without the store and the seeded rows, the upgrade writes a row for org 100000 holding
        // only issendoldmsg. Once the pur SQL is also removed, it writes nothing.
        in.remove("store");
        ((ObjectNode) in.get("sql")).remove("sys");
        row = run(in).at("/queries/sys/0/0");
        assertEquals("03MIT72ROKNP|100000|{\"issendoldmsg\":true}", String.join("|", row.get("FPARAMID").asText(),
                row.get("FORGID").asText(), row.get("FDATA").asText()));
        ((ObjectNode) in.get("sql")).remove("pur");
        assertEquals(0, run(in).at("/queries/sys/0").size());
    }
}
