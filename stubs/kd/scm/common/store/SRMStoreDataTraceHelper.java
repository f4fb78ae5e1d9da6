// Replacement of the SRM data store helper: saves the objects.
package kd.scm.common.store;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SRMStoreDataTraceHelper {

    public static void saveStoreData(DynamicObject[] objs) {
        BusinessDataServiceHelper.save(objs);
    }
}
