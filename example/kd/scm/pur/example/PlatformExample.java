// The example that plays the platform's part: reads a JSON input, sets up the stand-in platform, drives one plugin, prints JSON.
package kd.scm.pur.example;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterGetSourceDataEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.entity.botp.plugin.args.SelectedRow;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;

public class PlatformExample {

    /**
     * Floats are read as exact BigDecimals, so a value like 100.00 keeps scale 2. Writing them as
     * plain text avoids exponent notation. Empty beans serialize as {} instead of throwing.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS)
            .enable(JsonGenerator.Feature.WRITE_BIGDECIMAL_AS_PLAIN)
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .setNodeFactory(JsonNodeFactory.withExactBigDecimals(true));

    public static void main(String[] args) throws Exception {
        // args[0] must be the path of the input JSON file, and no other argument is read.
        Map<String, Object> out = run(MAPPER.readTree(new File(args[0])));
        System.out.println(MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(out));
    }

    /**
     * 准备记录、SQL、缓存与上下文，驱动 plugin，返回输出
     */
    public static Map<String, Object> run(JsonNode in) throws Exception {
        BusinessDataServiceHelper.clear(true);
        AppCache.clearAll();
        DispatchServiceHelper.getSent().clear();
        DB.reset();
        // "store" maps an entity name to an array of records. Each array is converted with that
        // name as its type and saved before the plugin runs, so plugin loads can find the records.
        in.path("store").fields().forEachRemaining(f -> BusinessDataServiceHelper.save(toObjects(f.getKey(), f.getValue())));
        // This runs after the store is filled and before the plugin. A cancelled run in the tests
        // expects an empty "saved" even though the store holds records.
        BusinessDataServiceHelper.clear(false);
        // "sql" maps a route name to an array of statements, which run in array order with no
        // parameters.
        in.path("sql").fields().forEachRemaining(f -> f.getValue().forEach(sql -> DB.execute(new DBRoute(f.getKey()), sql.asText(), null)));
        in.path("cache").fields().forEachRemaining(region -> region.getValue().fields().forEachRemaining(
                f -> AppCache.get(region.getKey()).put(f.getKey(), MAPPER.convertValue(f.getValue(), Object.class))));
        // asText(null) gives null when the key is absent, so a run without "user" or "tenant"
        // clears the value left by an earlier run.
        RequestContext.get().setUserId(in.path("user").asText(null));
        RequestContext.get().setTenantId(in.path("tenant").asText(null));
        // "now" must be an instant text that Instant.parse accepts (ISO-8601 with a zone such as
        // Z). Without it the time is reset to null.
        TimeServiceHelper.setNow(in.has("now") ? Date.from(Instant.parse(in.get("now").asText())) : null);

        String entity = in.path("entity").asText();
        DynamicObject[] bills = toObjects(entity, in.path("bills"));
        Map<String, Object> out = new LinkedHashMap<>();
        // The plugin kind is picked by the first matching supertype, in this order: operation
        // plugin, validator, convert plugin, upgrade service. Any other class is treated as a
        // holder of static methods.
        Class<?> type = Class.forName(in.path("plugin").asText());
        if (AbstractOperationServicePlugIn.class.isAssignableFrom(type)) {
            operate((AbstractOperationServicePlugIn) type.getDeclaredConstructor().newInstance(), entity, bills, in, out);
        } else if (AbstractValidator.class.isAssignableFrom(type)) {
            validate((AbstractValidator) type.getDeclaredConstructor().newInstance(), Arrays.asList(bills), in.path("operation"), out);
        } else if (AbstractConvertPlugIn.class.isAssignableFrom(type)) {
            convert((AbstractConvertPlugIn) type.getDeclaredConstructor().newInstance(), bills, in, out);
        } else if (IUpgradeService.class.isAssignableFrom(type)) {
            // The upgrade service is always called with the same fixed version, app and file
            // arguments, and its return value becomes "result".
            out.put("result", ((IUpgradeService) type.getDeclaredConstructor().newInstance())
                    .beforeExecuteSqlWithResult("1.0", "1", "pur", "upgrade.sql"));
        } else {
            invoke(type, in.path("method").asText(), bills, in.path("args"), out);
        }
        // The bills are serialized after the plugin has run, so in-place changes made by the
        // plugin show up here.
        out.put("bills", toPlain(bills));
        Map<String, List<Object>> saved = new LinkedHashMap<>();
        // Saved records are grouped by entity type name in the order they were saved; for example,
        // two ap_finapbill saves become saved.ap_finapbill[0..1].
        for (DynamicObject record : BusinessDataServiceHelper.getSaved()) {
            saved.computeIfAbsent(record.getDynamicObjectType().getName(), k -> new ArrayList<>()).add(toPlain(record));
        }
        out.put("saved", saved);
        out.put("requests", toPlain(DispatchServiceHelper.getSent()));
        Map<String, List<Object>> queries = new LinkedHashMap<>();
        // "query" runs after the plugin so it sees the plugin's SQL effects. Each route gets one
        // list per statement, and each list holds one value array per row.
        in.path("query").fields().forEachRemaining(f -> f.getValue().forEach(sql -> {
            List<Object> rows = new ArrayList<>();
            // try-with-resources closes each DataSet even if reading a row throws.
            try (DataSet ds = DB.queryDataSet("PlatformExample.query", new DBRoute(f.getKey()), sql.asText())) {
                ds.forEach(row -> rows.add(row.getValues()));
            }
            queries.computeIfAbsent(f.getKey(), k -> new ArrayList<>()).add(rows);
        }));
        out.put("queries", queries);
        return out;
    }

    /**
     * 操作插件：准备字段、校验器（有错的单据到此为止）、执行前、开启事务、保存、结束事务、执行后
     */
    private static void operate(AbstractOperationServicePlugIn op, String entity, DynamicObject[] bills, JsonNode in,
                                Map<String, Object> out) {
        // The operation JSON is converted to a Map for initialization. A missing "operation"
        // converts to null.
        op.initialize(EntityMetadataCache.getDataEntityType(entity), MAPPER.convertValue(in.path("operation"), Map.class));
        // Variables are always passed as text, so numbers and booleans arrive as their string
        // form.
        in.path("variables").fields().forEachRemaining(f -> op.getOption().setVariableValue(f.getKey(), f.getValue().asText()));
        op.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        op.onAddValidators(validators);
        // This is a mutable copy, so failed bills can be removed without touching the caller's
        // array.
        List<DynamicObject> passed = new ArrayList<>(Arrays.asList(bills));
        for (AbstractValidator validator : validators.getValidators()) {
            // Each validator sees only the bills that passed the validators before it, and a bill
            // that fails is removed for all later steps.
            Set<DynamicObject> failed = validate(validator, passed, in.path("operation"), out);
            passed.removeIf(failed::contains);
            // Success stays true only if every validator so far reported no failed bill.
            op.getOperationResult().setSuccess(op.getOperationResult().isSuccess() && failed.isEmpty());
        }
        // The same result object is stored now and serialized later, so the success flag and the
        // pk ids set below still appear in the output.
        out.put("result", op.getOperationResult());
        // This also triggers when no bills were given. The before, transaction and after events
        // are then skipped.
        if (passed.isEmpty()) {
            op.getOperationResult().setSuccess(false);
            return;
        }
        DynamicObject[] data = passed.toArray(new DynamicObject[0]);
        BeforeOperationArgs before = new BeforeOperationArgs(data);
        op.beforeExecuteOperationTransaction(before);
        // On cancel, the cancel message is exposed as "cancelMessage" and nothing is saved or sent
        // through the later events.
        if (before.isCancel()) {
            op.getOperationResult().setSuccess(false);
            out.put("cancelMessage", before.getCancelMessage());
            return;
        }
        op.beginOperationTransaction(new BeginOperationTransactionArgs(data));
        // The pks returned by save become successPkIds, for example [9502] when only that bill
        // passed.
        op.getOperationResult().setSuccessPkIds(new ArrayList<>(Arrays.asList(BusinessDataServiceHelper.save(data))));
        op.endOperationTransaction(new EndOperationTransactionArgs(data));
        op.afterExecuteOperationTransaction(new AfterOperationArgs(data));
    }

    /**
     * 校验器：数据包为单据，或 getEntityKey() 分录的行；返回有错的单据
     */
    private static Set<DynamicObject> validate(AbstractValidator validator, List<DynamicObject> bills, JsonNode operation,
                                               Map<String, Object> out) {
        // Each data entity is mapped back to its bill. For an entry-level validator every row maps
        // to the same bill, so one bad row fails the whole bill.
        Map<ExtendedDataEntity, DynamicObject> billOf = new LinkedHashMap<>();
        for (DynamicObject bill : bills) {
            if (validator.getEntityKey() == null) {
                billOf.put(new ExtendedDataEntity(bill), bill);
            } else {
                bill.getDynamicObjectCollection(validator.getEntityKey()).forEach(row -> billOf.put(new ExtendedDataEntity(row), bill));
            }
        }
        // Missing operation key or type is passed as null.
        validator.initialize(operation.path("key").asText(null), operation.path("type").asText(null),
                billOf.keySet().toArray(new ExtendedDataEntity[0]));
        validator.validate();
        // An identity set keeps two bills with equal contents as separate failures.
        Set<DynamicObject> failed = Collections.newSetFromMap(new IdentityHashMap<>());
        @SuppressWarnings("unchecked")
        List<Object> messages = (List<Object>) out.computeIfAbsent("validatorMessages", k -> new ArrayList<>());
        // Each reported entity marks its bill as failed and adds one Message per text, tagged with
        // the bill's billno.
        validator.getErrors().forEach((dataEntity, texts) -> {
            DynamicObject bill = billOf.get(dataEntity);
            failed.add(bill);
            texts.forEach(text -> messages.add(new Message(bill.getString("billno"), text)));
        });
        return failed;
    }

    /**
     * 校验器给出的一条错误
     */
    record Message(String billno, String message) {
    }

    /**
     * 转换插件：行条件、查询字段、取源单数据（sourceRows）、转换后（目标单即 bills）
     */
    private static void convert(AbstractConvertPlugIn plugin, DynamicObject[] targets, JsonNode in, Map<String, Object> out) {
        List<SelectedRow> selected = new ArrayList<>();
        // A missing billId or entryId reads as 0 through asLong.
        in.path("selectedRows").forEach(r -> selected.add(new SelectedRow(r.path("billId").asLong(), r.path("entryId").asLong())));
        BeforeBuildRowConditionEventArgs condition = new BeforeBuildRowConditionEventArgs(selected);
        plugin.beforeBuildRowCondition(condition);
        out.put("custFilterDesc", condition.getCustFilterDesc());
        out.put("custFilterExpression", condition.getCustFilterExpression());
        // The QFilters are stringified with String.valueOf so they can be printed as JSON text.
        out.put("custQFilters", condition.getCustQFilters().stream().map(String::valueOf).toArray());
        AfterBuildQueryParemeterEventArgs query = new AfterBuildQueryParemeterEventArgs();
        plugin.afterBuildQueryParemeter(query);
        Map<String, DynamicProperty> properties = new LinkedHashMap<>();
        // Each requested source field becomes a DynamicProperty under its own name, in request
        // order.
        query.getSrcFields().forEach(f -> properties.put(f, new DynamicProperty(f)));
        // The source rows are built with "sourceEntity" as their type name, separately from the
        // target bills.
        List<DynamicObject> sourceRows = Arrays.asList(toObjects(in.path("sourceEntity").asText(), in.path("sourceRows")));
        plugin.afterGetSourceData(new AfterGetSourceDataEventArgs(sourceRows, properties));
        // The source rows are serialized after afterGetSourceData, so changes the plugin makes to
        // them are shown.
        out.put("sourceRows", toPlain(sourceRows));
        List<ExtendedDataEntity> entities = new ArrayList<>();
        // The targets are the run's bills, so changes made in afterConvert appear under "bills".
        Arrays.stream(targets).forEach(t -> entities.add(new ExtendedDataEntity(t)));
        plugin.afterConvert(new AfterConvertEventArgs(new ExtendedDataEntitySet(entities)));
    }

    /**
     * 工具类：按名称调用公共静态方法，第一个参数是单据（数组或列表），其余取自 args
     */
    private static void invoke(Class<?> type, String name, DynamicObject[] bills, JsonNode args, Map<String, Object> out) throws Exception {
        // A method is chosen by name and by parameter count alone (args plus one). getMethods
        // includes inherited public methods and gives no fixed order.
        for (Method method : type.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (method.getName().equals(name) && params.length == args.size() + 1) {
                Object[] values = new Object[params.length];
                // A List parameter gets a mutable ArrayList copy of the bills, and any other type
                // gets the array itself.
                values[0] = List.class.isAssignableFrom(params[0]) ? new ArrayList<>(Arrays.asList(bills)) : bills;
                for (int i = 1; i < params.length; i++) {
                    // The remaining arguments are converted by Jackson to the declared parameter
                    // types; for example, args [true] for a Boolean parameter gives Boolean.TRUE.
                    values[i] = MAPPER.convertValue(args.get(i - 1), params[i]);
                }
                // A null target means only static methods work. The return value is flattened the
                // same way the bills are.
                out.put("result", toPlain(method.invoke(null, values)));
                return;
            }
        }
        // This is thrown when no public method has that name and arity.
        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    /**
     * Every array element becomes a record of the same type, and a missing node gives an empty
     * array.
     */
    private static DynamicObject[] toObjects(String typeName, JsonNode array) {
        List<DynamicObject> objects = new ArrayList<>();
        array.forEach(node -> objects.add(toObject(typeName, node)));
        return objects.toArray(new DynamicObject[0]);
    }

    /**
     * JSON 对象成为 DynamicObject，对象数组成为分录集合，整数为 Long，其他数字为 BigDecimal
     */
    private static DynamicObject toObject(String typeName, JsonNode node) {
        // The record's type is looked up by name. Nested objects use their field key as the type
        // name.
        DynamicObject obj = new DynamicObject(EntityMetadataCache.getDataEntityType(typeName));
        // Each JSON field is set by key, so fields are set in file order.
        node.fields().forEachRemaining(f -> obj.set(f.getKey(), toValue(f.getKey(), f.getValue())));
        return obj;
    }

    private static Object toValue(String key, JsonNode value) {
        if (value.isObject()) {
            return toObject(key, value);
        }
        // An empty array or an array of objects becomes an entry collection whose rows use the key
        // as type name; for example, "materialentry": [{...}] gives rows typed "materialentry".
        // Only the first element is checked to make this choice.
        if (value.isArray() && (value.isEmpty() || value.get(0).isObject())) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            rows.addAll(Arrays.asList(toObjects(key, value)));
            return rows;
        }
        // An array of scalars becomes a plain list, and each element is converted recursively with
        // the same key.
        if (value.isArray()) {
            List<Object> list = new ArrayList<>();
            value.forEach(v -> list.add(toValue(key, v)));
            return list;
        }
        // An integral number becomes a Long, for example 9801 gives 9801L.
        if (value.isIntegralNumber()) {
            return value.asLong();
        }
        // Other numbers keep their exact BigDecimal form, so 13.00 stays 13.00.
        if (value.isNumber()) {
            return value.decimalValue();
        }
        if (value.isBoolean()) {
            return value.asBoolean();
        }
        // JSON null becomes null, and every remaining scalar becomes its text.
        return value.isNull() ? null : value.asText();
    }

    /**
     * Records, arrays, collections and maps are turned recursively into lists and
     * insertion-ordered maps that Jackson can write. Any other value is returned unchanged.
     */
    private static Object toPlain(Object value) {
        if (value instanceof DynamicObject) {
            // A record becomes its value map, which the Map branch then flattens.
            return toPlain(((DynamicObject) value).getValues());
        }
        if (value instanceof Object[]) {
            return toPlain(Arrays.asList((Object[]) value));
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            ((Collection<?>) value).forEach(v -> list.add(toPlain(v)));
            return list;
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(k, toPlain(v)));
            return map;
        }
        return value;
    }
}
