// Replacement of the SCM mall order helper: the default mall version, from saved mal_param records.
package kd.scm.common.util;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class MalOrderUtil {

    public static boolean getDefaultMalVersion() {
        return BusinessDataServiceHelper.load("mal_param", "defaultversion",
                new QFilter[] {new QFilter("defaultversion", "=", true)}).length > 0;
    }
}
