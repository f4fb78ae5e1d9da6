// Stand-in for the ERP channel's purchase order save handling: records the bill numbers and flags it is handed.
package kd.scm.common.isc.util;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DispatchServiceHelper;

public class PurOrderSaveUtil {

    public void handleBeforeExecute(DynamicObject[] bills, boolean erpFlag) {
        Map<String, Object> data = billNos(bills);
        data.put("erpFlag", erpFlag);
        DispatchServiceHelper.record("erp", "PurOrderSaveUtil.handleBeforeExecute", data);
    }

    public void handleAfterExecute(DynamicObject[] bills, boolean flag1, boolean flag2, boolean xkFlag) {
        Map<String, Object> data = billNos(bills);
        data.put("flag1", flag1);
        data.put("flag2", flag2);
        data.put("xkFlag", xkFlag);
        DispatchServiceHelper.record("erp", "PurOrderSaveUtil.handleAfterExecute", data);
    }

    private static Map<String, Object> billNos(DynamicObject[] bills) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("billnos", Arrays.stream(bills).map(b -> b.getString("billno")).toArray());
        return data;
    }
}
