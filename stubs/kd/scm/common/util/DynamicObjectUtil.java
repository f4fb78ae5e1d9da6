// Replacement of the SCM common object helper: a bill or row as a flat map.
package kd.scm.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DynamicObjectUtil {

    /**
     * 字段值（集合除外），引用对象取其主键
     */
    public static Map<String, Object> plainObject2Map(DynamicObject obj) {
        Map<String, Object> map = new LinkedHashMap<>();
        obj.getValues().forEach((k, v) -> {
            if (!(v instanceof DynamicObjectCollection)) {
                map.put(k, v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            }
        });
        return map;
    }
}
