// Stand-in for the platform's org service, over saved bos_org and bos_org_relation records.
package kd.bos.servicehelper.org;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OrgUnitServiceHelper {

    public static long getRootOrgId() {
        for (DynamicObject org : BusinessDataServiceHelper.load("bos_org", "id,parent", null)) {
            if (org.getLong("parent") == 0L) {
                return org.getLong("id");
            }
        }
        throw new IllegalStateException("no root org");
    }

    /**
     * 自身或上级中最近的公司
     */
    public static Map<String, Object> getCompanyfromOrg(Long orgId) {
        Long id = orgId;
        while (id != null && id != 0L) {
            DynamicObject[] orgs = BusinessDataServiceHelper.load("bos_org", "id,parent,iscompany",
                    new QFilter[] {new QFilter("id", "=", id)});
            if (orgs.length == 0) {
                return null;
            }
            if (Boolean.TRUE.equals(orgs[0].get("iscompany"))) {
                Map<String, Object> company = new HashMap<>();
                company.put("id", orgs[0].getLong("id"));
                return company;
            }
            id = orgs[0].getLong("parent");
        }
        return null;
    }

    public static Long getToOrg(String fromType, String toType, Long orgId) {
        DynamicObject[] relations = BusinessDataServiceHelper.load("bos_org_relation", "toorg", new QFilter[] {
                new QFilter("fromtype", "=", fromType), new QFilter("totype", "=", toType), new QFilter("fromorg", "=", orgId)});
        return relations.length == 0 ? null : relations[0].getLong("toorg");
    }
}
