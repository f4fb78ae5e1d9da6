// Replacement of the SCM common unit conversion: rates from saved bd_unitconv records (material, unit, rate).
package kd.scm.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CommonUtil {

    /**
     * 按物料的单位换算率把数量从源单位换算到目标单位
     */
    public static BigDecimal getDesQtyConv(DynamicObject material, DynamicObject fromUnit, BigDecimal qty, DynamicObject toUnit) {
        if (String.valueOf(fromUnit.getPkValue()).equals(String.valueOf(toUnit.getPkValue()))) {
            return qty;
        }
        return qty.multiply(rate(material, fromUnit)).divide(rate(material, toUnit), 10, RoundingMode.HALF_UP)
                .stripTrailingZeros();
    }

    private static BigDecimal rate(DynamicObject material, DynamicObject unit) {
        DynamicObject[] convs = BusinessDataServiceHelper.load("bd_unitconv", "rate", new QFilter[] {
                new QFilter("material", "=", material.getPkValue()), new QFilter("unit", "=", unit.getPkValue())});
        return convs.length == 0 ? BigDecimal.ONE : convs[0].getBigDecimal("rate");
    }
}
