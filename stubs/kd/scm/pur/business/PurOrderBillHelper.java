// Stand-in for the xkcloud channel's order update request: records the order numbers and rows.
package kd.scm.pur.business;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DispatchServiceHelper;

public class PurOrderBillHelper {

    public static void assembleJointXKReqUpdate(DynamicObject[] orders) {
        for (DynamicObject order : orders) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("billno", order.getString("billno"));
            data.put("rows", order.getDynamicObjectCollection("materialentry").stream()
                    .map(row -> Map.of("seq", row.get("seq"), "qty", row.get("qty"))).collect(Collectors.toList()));
            DispatchServiceHelper.record("xkcloud", "pur_order.update", data);
        }
    }
}
