// Stand-in for the platform's parameter service: the JSON in T_BAS_SYSPARAMETER of route "sys".
package kd.bos.servicehelper.parameter;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.param.AppParam;

public class SystemParamServiceHelper {

    /**
     * 应用 id 对应的参数 id（本模块所称的应用）
     */
    private static final Map<String, String> PARAM_IDS = Map.of("eae607fb000143ac", "03MIT72ROKNP");

    /**
     * 将参数并入该应用参数 id 的参数 JSON；没有该行时新增
     */
    public static void saveAppParameter(AppParam appParam, Map<String, Object> params) {
        DBRoute route = new DBRoute("sys");
        Object[] key = {PARAM_IDS.getOrDefault(appParam.getAppId(), appParam.getAppId()), appParam.getOrgId(), appParam.getViewType()};
        try (DataSet ds = DB.queryDataSet("SystemParamServiceHelper.saveAppParameter", route,
                "SELECT fid, fdata FROM T_BAS_SYSPARAMETER WHERE fparamid = ? AND forgid = ? AND fviewtypeid = ?", key)) {
            Iterator<Row> iter = ds.iterator();
            if (iter.hasNext()) {
                Row row = iter.next();
                Map<String, Object> data = SerializationUtils.fromJsonString(row.getString("fdata"), LinkedHashMap.class);
                data = data == null ? new LinkedHashMap<>() : data;
                data.putAll(params);
                DB.execute(route, "UPDATE T_BAS_SYSPARAMETER SET fdata = ? WHERE fid = ?",
                        new Object[] {SerializationUtils.toJsonString(data), row.getString("fid")});
            } else {
                DB.execute(route, "INSERT INTO T_BAS_SYSPARAMETER (fparamid, forgid, fviewtypeid, fdata) VALUES (?, ?, ?, ?)",
                        new Object[] {key[0], key[1], key[2], SerializationUtils.toJsonString(params)});
            }
        }
    }
}
