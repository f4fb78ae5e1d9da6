// Stand-in for the platform's data service: the saved records of each entity, kept in memory.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    private static final Map<String, Map<String, DynamicObject>> STORE = new LinkedHashMap<>();

    /**
     * 本次运行保存过的记录（实体名与主键），供宿主输出
     */
    private static final Set<List<String>> SAVED = new LinkedHashSet<>();

    private static final AtomicLong NEXT_ID = new AtomicLong(900000L);

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        Map<String, DynamicObject> records = STORE.getOrDefault(type.getName(), Map.of());
        return Arrays.stream(pks).map(pk -> records.get(String.valueOf(pk))).filter(r -> r != null)
                .map(BusinessDataServiceHelper::copy).toArray(DynamicObject[]::new);
    }

    /**
     * 按条件加载实体的全部字段（字段列表不做裁剪）
     */
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return STORE.getOrDefault(entity, Map.of()).values().stream()
                .filter(r -> filters == null || Arrays.stream(filters).allMatch(f -> f.test(r)))
                .map(BusinessDataServiceHelper::copy).toArray(DynamicObject[]::new);
    }

    public static Object[] save(DynamicObject[] objs) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject obj : objs) {
            Object id = obj.getPkValue();
            // A null, empty or "0" key gets the next number of a counter that starts at 900001 and
            // restarts only on clear(true), while the platform's save takes new ids from its own
            // id generation.
            if (id == null || "".equals(id.toString()) || "0".equals(id.toString())) {
                id = NEXT_ID.incrementAndGet();
                obj.set("id", id);
            }
            String entity = obj.getDynamicObjectType().getName();
            STORE.computeIfAbsent(entity, k -> new LinkedHashMap<>()).put(id.toString(), copy(obj));
            SAVED.add(List.of(entity, id.toString()));
            ids.add(id);
        }
        return ids.toArray();
    }

    /**
     * 本次运行保存过的记录的当前值
     */
    public static List<DynamicObject> getSaved() {
        List<DynamicObject> saved = new ArrayList<>();
        for (List<String> key : SAVED) {
            saved.add(copy(STORE.get(key.get(0)).get(key.get(1))));
        }
        return saved;
    }

    /**
     * 清空全部记录，或只清空保存记录的清单
     */
    public static void clear(boolean all) {
        if (all) {
            STORE.clear();
            NEXT_ID.set(900000L);
        }
        SAVED.clear();
    }

    private static DynamicObject copy(DynamicObject source) {
        DynamicObject target = new DynamicObject(source.getDynamicObjectType());
        source.getValues().forEach((k, v) -> target.set(k, copyValue(v)));
        return target;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return copy((DynamicObject) value);
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            ((DynamicObjectCollection) value).forEach(row -> rows.add(copy(row)));
            return rows;
        }
        return value;
    }
}
