// Replacement of the SCM mall order helper: whether a business type is the goods type.
package kd.scm.common.util.mal;

import kd.bos.dataentity.entity.DynamicObject;

public class MalNewOrderUtils {

    public static boolean checkIsGoodsBizType(DynamicObject bizType) {
        return bizType != null && "goods".equals(bizType.getString("number"));
    }
}
