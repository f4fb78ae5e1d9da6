/*
 * Fills in the quantity of supplier inventory rows saved with a quantity of exactly zero, using
 * their base-unit quantity. onPreparePropertys asks for the material, unit and quantity fields.
 * beginOperationTransaction then reads those fields inside the save transaction and writes the
 * result back through the bill type's qty property.
 */
package kd.scm.pur.opplugin.vmi;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.scm.common.util.CommonUtil;

/**
 * 供应商库存保存操作插件
 *
 */
public final class PurImInventorySaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        final List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("material");
        fieldKeys.add("qty");
        fieldKeys.add("unit");
        fieldKeys.add("basicunit");
        fieldKeys.add("basicqty");
    }

    /**
     * 数量为零时按基本数量换算补充数量
     *
     * @param e
     */
    @Override
    public void beginOperationTransaction(final BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        final DynamicObject[] dynamicObjects = e.getDataEntities();
        // The property is looked up once before the loop and reused to set qty on every row.
        final IDataEntityProperty qtyProperty = billEntityType.getProperties().get("qty");
        BigDecimal qty = null;
        BigDecimal basicQty = null;
        DynamicObject material = null;
        DynamicObject unit = null;
        DynamicObject basicUnit = null;

        for (final DynamicObject dynamicObject : dynamicObjects) {
            qty = dynamicObject.getBigDecimal("qty");
            // A null quantity is left as is. Under compareTo, 0 and 0.000 both count as zero, and
            // any nonzero quantity is never overwritten.
            if ((qty != null) && (qty.compareTo(BigDecimal.ZERO) == 0)) {
                material = dynamicObject.getDynamicObject("material");
                basicUnit = dynamicObject.getDynamicObject("basicunit");
                unit = dynamicObject.getDynamicObject("unit");
                basicQty = dynamicObject.getBigDecimal("basicqty");
                if ((material == null) || (basicUnit == null) || (unit == null) || (basicQty == null)
                    || (BigDecimal.ZERO.compareTo(basicQty) == 0)) {
                    // Only this row is skipped; later rows in the batch are still filled.
                    continue;
                }

                // When the unit keys match, the base quantity is copied directly; for example,
                // basicqty 12 in the same unit sets qty to 12. Otherwise CommonUtil.getDesQtyConv
                // converts 12 from the base unit into the row's unit, using the material.
                if (unit.getPkValue().equals(basicUnit.getPkValue())) {
                    qtyProperty.setValue(dynamicObject, basicQty);
                } else {
                    qty = CommonUtil.getDesQtyConv(material, basicUnit, basicQty, unit);
                    qtyProperty.setValue(dynamicObject, qty);
                }
            }
        }
    }

}
