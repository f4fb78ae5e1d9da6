// Stand-in for the platform's bill-flow tracker: source bills read from the rows' srcbilltype/srcbillid.
package kd.bos.servicehelper.botp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BFTrackerServiceHelper {

    public static Map<String, HashSet<Long>> findSourceBills(String entity, Long[] ids) {
        Map<String, HashSet<Long>> sources = new HashMap<>();
        for (DynamicObject bill : BusinessDataServiceHelper.load(ids, EntityMetadataCache.getDataEntityType(entity))) {
            for (DynamicObject row : bill.getDynamicObjectCollection("materialentry")) {
                if (row.getString("srcbilltype") != null && row.getLong("srcbillid") != 0L) {
                    sources.computeIfAbsent(row.getString("srcbilltype"), k -> new HashSet<>()).add(row.getLong("srcbillid"));
                }
            }
        }
        return sources;
    }
}
