// Stand-in for the mall's web API order check: saved jd_order records (jdorderid, token, expiredate).
package kd.scm.common.util;

import java.time.Instant;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;

public class JDOrderUtil {

    /**
     * 订单存在且未过期（expiredate 晚于当前时间）时有效
     */
    public static boolean checkJdOrderStatus(String token, String jdOrderId) {
        DynamicObject[] orders = BusinessDataServiceHelper.load("jd_order", "expiredate", new QFilter[] {
                new QFilter("jdorderid", "=", jdOrderId), new QFilter("token", "=", token)});
        return orders.length > 0 && Instant.parse(orders[0].getString("expiredate")).isAfter(TimeServiceHelper.now().toInstant());
    }
}
