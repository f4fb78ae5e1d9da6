/*
 * Turns on the issendoldmsg application parameter before an upgrade's SQL runs, but only once, and
 * only when the database already holds purchasing data. beforeExecuteSqlWithResult first clears
 * the product-setting cache. It then looks in T_BAS_SYSPARAMETER for a row of parameter
 * 03MIT72ROKNP whose data already mentions issendoldmsg, and returns at once if one exists.
 * Otherwise it probes the checktables tables in order, and on the first one that has a row it
 * saves the flag through the parameter service (update). If that call throws, it patches the
 * stored JSON directly instead (updateParam). Both return paths hand back the same freshly
 * created, unmodified UpgradeResult.
 */
package kd.scm.pur.opplugin.upgrade;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.param.AppParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.product.ICoreProductSettingService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class MessageParamUpgradeImpl implements IUpgradeService {

    private static final Log logger = LogFactory.getLog(MessageParamUpgradeImpl.class);
    /**
     * Tables are probed in this order, and the loop stops after the first one that has data. The
     * padding spaces keep each name separated once it is concatenated into the SELECT in
     * existsdata.
     */
    private static final String[] checktables = new String[]{" t_pur_order ", " t_mal_order ", " t_pur_auditorg ", " t_src_project ", " T_PUR_COMPARE ", " T_PUR_BIDBILL "};

    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {

        ICoreProductSettingService settingService = (ICoreProductSettingService) ServiceFactory.getService(ICoreProductSettingService.class);
        settingService.clearAllCache();

        UpgradeResult result = new UpgradeResult();
        DBRoute dbRoute = new DBRoute("sys");
        // The LIKE test runs on the raw stored data. Any row of this parameter that contains the
        // key at all, in any org or view type and with any value, counts as already upgraded.
        String sql = "SELECT fid FROM T_BAS_SYSPARAMETER where fdata like '%issendoldmsg%' and fparamid= '03MIT72ROKNP'";

        try (DataSet ds = DB.queryDataSet("PurIscSaveUpgradePlugin.beforeExecuteSqlWithResult", dbRoute, sql)) {
            Iterator<Row> iter = ds.iterator();
            // This early exit makes reruns do nothing once the key has been written by either
            // path.
            if (iter.hasNext()) {
                return result;
            }
        }

        StringBuilder exceptionMessage = new StringBuilder();

        // The write runs at most once, because break follows the first table that has rows,
        // whether update succeeded or not. If no table has rows, nothing is written.
        for (String table : checktables) {
            if (existsdata(table)) {
                try {
                    update();
                } catch (Exception e) {
                    // Only the message is kept, so the error log below can record why the service
                    // call failed before the direct SQL fallback ran.
                    exceptionMessage.append(e.getMessage());
                    updateParam();
                }
                break;
            }
        }

        // Logs the cause when update failed and the script fallback was used.
        if (exceptionMessage.length() > 0 && logger.isErrorEnabled()) {
            logger.error("代码升级issendoldmsg失败，用脚本处理参数", exceptionMessage);
        }

        return result;
    }

    /**
     * Saves issendoldmsg=true through SystemParamServiceHelper for the root org, with view type 15
     * and the fixed app id. If the root-org lookup throws, the error is logged and 100000 is used
     * instead. An exception from saveAppParameter propagates to the caller, which then runs
     * updateParam.
     */
    private void update() {
        long orgid = 100000L;
        try {
            orgid = OrgUnitServiceHelper.getRootOrgId();
        } catch (Exception e) {
            logger.error("代码升级updateParam失败，用脚本处理参数");
        }

        AppParam appParam = new AppParam();
        appParam.setViewType("15");
        appParam.setOrgId(orgid);
        appParam.setAppId("eae607fb000143ac");
        Map<String, Object> params = new HashMap<>(2);
        params.put("issendoldmsg", true);
        SystemParamServiceHelper.saveAppParameter(appParam, params);
    }


    /**
     * Fallback that edits the stored parameter row directly. It reads rows for the root org (or
     * 100000 when the lookup throws), this parameter id and view type 15. Only the first row is
     * patched; if none exists, nothing is inserted.
     */
    private void updateParam() {


        DBRoute dbRoute = new DBRoute("sys");
        String sql;
        long orgid = 100000L;
        try {
            orgid = OrgUnitServiceHelper.getRootOrgId();
        } catch (Exception e) {
            logger.error("代码升级updateParam失败，用脚本处理参数");
        }
        sql = "SELECT fid,FDATA FROM T_BAS_SYSPARAMETER where  forgid = ? and fparamid= '03MIT72ROKNP' and fviewtypeid = '15' ";

        try (DataSet ds = DB.queryDataSet("PurIscSaveUpgradePlugin.beforeExecuteSqlWithResult", dbRoute, sql, new Object[]{orgid})) {
            Iterator<Row> iter = ds.iterator();
            if (iter.hasNext()) {
                Row row = iter.next();
                String data = row.getString("FDATA");
                String id = row.getString("fid");

                // append the flag to the stored JSON by replacing its closing brace
                String subString = data.substring(0, data.length() - 1);

                // Drops the final character and appends the new key, e.g. {"a":1} becomes
                // {"a":1,"issendoldmsg":true} and {} becomes {"issendoldmsg":true}. This assumes
                // FDATA is non-empty and ends with a closing brace; an empty or null value throws here.
                subString = subString + (subString.trim().endsWith("{") ? "" : ",") + "\"issendoldmsg\":true}";

                // The row is updated by the fid read above, so only that single record changes.
                String updatesql = "update T_BAS_SYSPARAMETER set FDATA =? where  fid=? ";

                DB.execute(dbRoute, updatesql, new Object[]{subString, id});

                // The cache is cleared only after the direct write, because the table was changed
                // outside the parameter service.
                ICoreProductSettingService settingService = (ICoreProductSettingService) ServiceFactory.getService(ICoreProductSettingService.class);
                settingService.clearAllCache();
            }
        }
    }

    /**
     * Returns true when the table, read through the pur route, has at least one row; only the
     * first row of SELECT 1 is consumed. The name is inserted into the SQL verbatim, exactly as
     * checktables supplies it.
     */
    private boolean existsdata(String tablename) {
        DBRoute dbRoute = new DBRoute("pur");
        String sql = "SELECT 1 FROM  " + tablename;

        try (DataSet ds = DB.queryDataSet("MessageParamUpgradeImpl.beforeExecuteSqlWithResult", dbRoute, sql)) {
            Iterator<Row> iter = ds.iterator();
            if (iter.hasNext()) {
                return true;
            }
        }
        return false;
    }
}
