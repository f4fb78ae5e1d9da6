/*
 * Loads the purchase orders that contain given order entry ids, with the quantity fields needed to
 * recalculate confirm status, and hands them to OrderUtil for that recalculation.
 */
package kd.scm.pur.opplugin.util;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.login.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.OrderUtil;

/**
 * 采购订单确认状态的加载与重算
 */
public class PurOrderStatusUtil {

    /**
     * 加载包含这些订单分录的采购订单，空的分录id忽略
     */
    public static DynamicObject[] getPurOrders(Set<String> poEntryIds) {
        // Blank ids are removed first, so a set that holds only blanks never reaches the query.
        Set<String> ids = poEntryIds.stream().filter(StringUtils::isNotBlank).collect(Collectors.toSet());
        if (ids.isEmpty()) {
            // An empty result lets changePurOrderStatus be called with no orders and no query.
            return new DynamicObject[0];
        }
        // The selected fields are order qty, cumulative receipt qty and cumulative refund qty per
        // row, which the status recalculation reads.
        return BusinessDataServiceHelper.load("pur_order", "id,billno,cfmstatus,materialentry.id,materialentry.qty"
                        + ",materialentry.sumreceiptqty,materialentry.sumrefundqty",
                new QFilter[] {new QFilter("materialentry.id", "in", ids)});
    }

    /**
     * 按订单行的收货与退货数量重算订单确认状态
     */
    public static void changePurOrderStatus(DynamicObject[] orders) {
        OrderUtil.updateOrderCfmStatusByOrders(orders);
    }
}
