/*
 * Each test loads a named JSON example with input, may edit that JSON, passes it to run and checks
 * fields of the returned JSON. Edits made through withObject and withArray create any missing
 * path, so a test can add store rows that the example lacks.
 */
package kd.scm.pur.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * 采购订单、交货计划、催办与商城订单校验、供应商库存
 */
class OrderJobsTest extends ExampleSupport {

    @Test
    void orderDefaultOpHandsTheChannelFlagsToTheErpAndUpdatesXkcloud() throws Exception {
        // The stored example yields three requests in order: the erpFlag, then the three channel
        // flags, then order PO-7001, whose second row keeps qty 4.5.
        JsonNode requests = run(input("PurOrderDefaultOp")).get("requests");
        assertEquals(3, requests.size());
        assertEquals("true", requests.at("/0/data/erpFlag").asText());
        assertEquals("[true,true,true]", flags(requests.get(1)));
        assertEquals("PO-7001", requests.at("/2/data/billno").asText());
        assertEquals("4.5", requests.at("/2/data/rows/1/qty").asText());
    }

    @Test
    void orderDefaultOpFlagsFollowTheChannels() throws Exception {
        ObjectNode in = input("PurOrderDefaultOp");
        // With no store there are no channel rows, so every flag is false and the third request is
        // not sent.
        in.remove("store");
        JsonNode requests = run(in).get("requests");
        assertEquals(2, requests.size());
        assertEquals("false", requests.at("/0/data/erpFlag").asText());
        assertEquals("[false,false,false]", flags(requests.get(1)));
        ((ObjectNode) in.withObject("/store").withArray("pur_jointchannel").addObject())
                .put("billtype", "pur_order").put("channel", "eas");
        // A single eas row for pur_order sets flag1 and flag2 but not xkFlag, and still only two
        // requests go out.
        requests = run(in).get("requests");
        assertEquals(2, requests.size());
        assertEquals("[true,true,false]", flags(requests.get(1)));
    }

    /**
     * Joins the three flags as "[a,b,c]" so one assertion covers them. A boolean node prints as
     * true or false, and an absent field, where get returns null, prints as null.
     */
    private static String flags(JsonNode request) {
        JsonNode data = request.get("data");
        return "[" + data.get("flag1") + "," + data.get("flag2") + "," + data.get("xkFlag") + "]";
    }

    @Test
    void deliveryScheduleExcludesUnauditedRowsAndTakesTheAvailableQty() throws Exception {
        // Order PO-8002 is unaudited, so its entry 80021 is filtered out and named in the
        // description. The source row takes qty 55, with basic qty 660 (twelve times that), and
        // the bill gets supplier 32 both as a reference and as the id field.
        JsonNode out = run(input("PurOrderToDeliveryScheduleConvertPlugin"));
        assertEquals("采购订单PO-8002未审核，不能下推交货计划。", out.get("custFilterDesc").asText());
        assertEquals("materialentry.id not in (80021)", out.get("custFilterExpression").asText());
        assertEquals(2, out.get("custQFilters").size());
        assertEquals("55", out.at("/sourceRows/0/qty").asText());
        assertEquals("660", out.at("/sourceRows/0/basicqty").asText());
        assertEquals("32", out.at("/bills/0/supplierlink/id").asText());
        assertEquals("32", out.at("/bills/0/supplierlink_id").asText());
    }

    @Test
    void deliveryScheduleOfAuditedOrdersKeepsOnlyTheQtyFilter() throws Exception {
        ObjectNode in = input("PurOrderToDeliveryScheduleConvertPlugin");
        ((ObjectNode) in.at("/store/pur_order/1")).put("billstatus", "C");
        ((ObjectNode) in.at("/store/pur_order/0/materialentry/0")).put("iscontrolqty", true);
        // Auditing the second order (status C) drops the exclusion and leaves one filter. Marking
        // the first entry iscontrolqty lifts the qty from 55 to 65.
        JsonNode out = run(in);
        assertEquals("单据已全部执行交货计划。", out.get("custFilterDesc").asText());
        assertEquals(1, out.get("custQFilters").size());
        assertEquals("65", out.at("/sourceRows/0/qty").asText());
    }

    @Test
    void jdOrderValidatorRejectsUnknownAndExpiredJdOrders() throws Exception {
        ObjectNode in = input("PurOrderValidator");
        // Two messages are expected: one for the expired JD order JD-200 and one for bill PO-3. A
        // mal_param row with defaultversion true clears both.
        JsonNode messages = run(in).get("validatorMessages");
        assertEquals(2, messages.size());
        assertEquals("单据对应的京东订单JD-200已经失效，请联系管理员。", messages.at("/0/message").asText());
        assertEquals("PO-3", messages.at("/1/billno").asText());
        in.withObject("/store").withArray("mal_param").addObject().put("defaultversion", true);
        assertEquals(0, run(in).get("validatorMessages").size());
    }

    @Test
    void urgeValidatorsBlockThisUsersUrgeWithinAnHourUnderTheirOwnKey() throws Exception {
        for (String name : new String[] {"PurOrderUrgeValidator", "PurStockUrgeValidator"}) {
            ObjectNode in = input(name);
            JsonNode messages = run(in).get("validatorMessages");
            assertEquals(1, messages.size(), name);
            assertEquals("已发送催办消息，请30分钟后重试。", messages.at("/0/message").asText());
            // Putting the other validator's name into plugin moves the lookup to another key, so
            // the same input gives no message.
            in.put("plugin", in.get("plugin").asText().replace(name, name.contains("Stock") ? "PurOrderUrgeValidator" : "PurStockUrgeValidator"));
            assertEquals(0, run(in).get("validatorMessages").size(), name);
        }
    }

    @Test
    void inventorySaveFillsZeroQtyFromBasicQty() throws Exception {
        // Bills saved with a zero qty take it from the basic qty, giving 12, 2.5 and 3 for the
        // three bills.
        JsonNode bills = run(input("PurImInventorySaveOp")).get("bills");
        assertEquals("12", bills.at("/0/qty").asText());
        assertEquals("2.5", bills.at("/1/qty").asText());
        assertEquals("3", bills.at("/2/qty").asText());
    }

    @Test
    void inventorySaveSkipsOnlyABillWithoutBasicUnit() throws Exception {
        ObjectNode in = input("PurImInventorySaveOp");
        ((ObjectNode) in.at("/bills/0")).remove("basicunit");
        // Without basicunit the first bill stays at 0, while the second is still filled.
        JsonNode bills = run(in).get("bills");
        assertEquals("0", bills.at("/0/qty").asText());
        assertEquals("2.5", bills.at("/1/qty").asText());
    }
}
