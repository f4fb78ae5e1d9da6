// Stand-in for the ERP channel's bill save handling: records, under the subclass's name, the bill numbers and data keys.
package kd.scm.common.isc.util;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DispatchServiceHelper;

public abstract class EntitySaveUtil {

    public void beforeAddEntity(List<DynamicObject> bills, Map<String, Map<String, Object>> headDataMap,
                                Map<String, Map<String, Object>> entryDataMap) {
        record("beforeAddEntity", bills, headDataMap, entryDataMap);
    }

    public void afterAddEntity(List<DynamicObject> bills, Map<String, Map<String, Object>> headDataMap,
                               Map<String, Map<String, Object>> entryDataMap) {
        record("afterAddEntity", bills, headDataMap, entryDataMap);
    }

    private void record(String step, List<DynamicObject> bills, Map<String, Map<String, Object>> headDataMap,
                        Map<String, Map<String, Object>> entryDataMap) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("billnos", bills.stream().map(b -> b.getString("billno")).collect(Collectors.toList()));
        data.put("head", headDataMap.keySet().stream().sorted().collect(Collectors.toList()));
        data.put("entry", entryDataMap.keySet().stream().sorted().collect(Collectors.toList()));
        DispatchServiceHelper.record("erp", getClass().getSimpleName() + "." + step, data);
    }
}
