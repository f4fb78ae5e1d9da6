// Replacement of the SCM common API config lookup: the saved scm_apiconfig record with type "eas".
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ApiConfigUtil {

    public static DynamicObject getEasConfig() {
        DynamicObject[] configs = BusinessDataServiceHelper.load("scm_apiconfig", "type",
                new QFilter[] {new QFilter("type", "=", "eas")});
        return configs.length == 0 ? null : configs[0];
    }
}
