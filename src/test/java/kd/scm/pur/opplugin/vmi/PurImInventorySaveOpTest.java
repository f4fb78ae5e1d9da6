package kd.scm.pur.opplugin.vmi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import kd.scm.pur.opplugin.ExampleSupport;

class PurImInventorySaveOpTest extends ExampleSupport {

    @Test
    void zeroQtyIsFilledFromBasicQty() throws Exception {
        JsonNode bills = run(input("PurImInventorySaveOp")).get("bills");
        assertEquals("12", bills.get(0).get("qty").asText());
        assertEquals("2.5", bills.get(1).get("qty").asText());
        assertEquals("3", bills.get(2).get("qty").asText());
    }

    @Test
    void billWithoutBasicUnitStopsTheFilling() throws Exception {
        ObjectNode in = input("PurImInventorySaveOp");
        ((ObjectNode) in.get("bills").get(0)).remove("basicunit");
        JsonNode bills = run(in).get("bills");
        assertEquals("0", bills.get(0).get("qty").asText());
        assertEquals("0", bills.get(1).get("qty").asText());
    }
}
