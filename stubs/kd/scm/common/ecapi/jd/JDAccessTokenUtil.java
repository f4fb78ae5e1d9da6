// Stand-in for the mall's web API token: the saved jd_account record's token for the tenant.
package kd.scm.common.ecapi.jd;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class JDAccessTokenUtil {

    public static String getAccessTokenByKD(String tenantId) {
        DynamicObject[] accounts = BusinessDataServiceHelper.load("jd_account", "token",
                new QFilter[] {new QFilter("tenant", "=", tenantId)});
        return accounts.length == 0 ? null : accounts[0].getString("token");
    }
}
