/*
 * Converts purchase order lines into delivery schedule bills. Before the rows are built, it drops
 * order lines whose remaining schedulable quantity is used up, and also drops lines rejected by an
 * order-level check. After the source data is read, each row's qty and basicqty are replaced with
 * the available quantities that the stock helper computes for the delivery schedule target. After
 * conversion, the supplier contact is filled on the new bills. The extra source fields added in
 * afterBuildQueryParemeter are what afterGetSourceData reads back.
 */
package kd.scm.pur.opplugin.botp;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterGetSourceDataEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.scm.pur.business.PurAvailableStockBasicQtyHelper;
import kd.scm.pur.common.PurVerifyResult;
import kd.scm.pur.opplugin.operatehelper.PurOrderOperateHelper;
import kd.scm.pur.opplugin.util.PurSupplierContacterUtils;

/**
 * @desc 采购订单下推交货计划
 */
public final class PurOrderToDeliveryScheduleConvertPlugin extends AbstractConvertPlugIn {

    private static final Log logger = LogFactory.getLog(PurOrderToDeliveryScheduleConvertPlugin.class);

    /**
     * 转换前增加条件过滤，只保留数量大于(交货计划数量-退货数量-累计拒收数量)的订单行
     *
     * @param e {@link BeforeBuildRowConditionEventArgs}
     */
    @Override
    public void beforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) {
        super.beforeBuildRowCondition(e);
        e.setCustFilterDesc(ResManager.loadKDString("单据已全部执行交货计划。", "PurOrderToDeliveryScheduleConvertPlugin_0", "scm-scp-opplugin", new Object[0]));
        // A line is kept while its ceiling exceeds scheduled minus refunded minus rejected. The
        // ceiling is saloutqtyup when quantity control is on, otherwise qty. Example: saloutqtyup
        // 100, scheduleqty 60, sumrefundqty 10, sumrejqty 5 gives 60-10-5=45, and 100>45 keeps the
        // line.
        e.setCustFilterExpression(" ( ( materialentry.iscontrolqty=true and materialentry.saloutqtyup > ( materialentry.scheduleqty  - materialentry.sumrefundqty - materialentry.sumrejqty ) ) or ( materialentry.iscontrolqty=false and materialentry.qty > ( materialentry.scheduleqty  - materialentry.sumrefundqty - materialentry.sumrejqty ) ) ) ");
        // 过滤已全部执行交货计划的订单行
        QFilter qFilter = QFilter.of("materialentry.iscontrolqty=true and materialentry.saloutqtyup > ( materialentry.scheduleqty - materialentry.sumrefundqty  - materialentry.sumrejqty )")
                .or(QFilter.of("materialentry.iscontrolqty=false and materialentry.qty > ( materialentry.scheduleqty - materialentry.sumrefundqty  - materialentry.sumrejqty )"));

        // 校验订单行是否符合条件转换交货计划单
        PurVerifyResult purVerifyResult = PurOrderOperateHelper.verifyCanDeliverySchedule(e.getSelectedRows());
        // The ids returned are order entry ids that failed the check. When there are any, the
        // description and expression set above are replaced by the check's message and a "not in"
        // list of those ids.
        Collection<Long> resultData = purVerifyResult.getData();
        if (!resultData.isEmpty()) {
            logger.info("message:" + purVerifyResult.getMessage() + "data:" + SerializationUtils.toJsonString(purVerifyResult.getData()));
            e.setCustFilterDesc(purVerifyResult.getMessage());
            e.setCustFilterExpression("materialentry.id not in (" + StringUtils.join(resultData.toArray(new Long[resultData.size()]), ",") + ")");
            QFilter canDel = new QFilter("materialentry.id", "not in", resultData);
            e.getCustQFilters().add(canDel);
        }
        // The quantity QFilter is added on every path, so a failed check adds an exclusion on top
        // of it rather than replacing it.
        e.getCustQFilters().add(qFilter);
    }

    /**
     * @param e {@link AfterBuildQueryParemeterEventArgs}
     */
    @Override
    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
        super.afterBuildQueryParemeter(e);
        // These source fields are requested so that afterGetSourceData can find their
        // DynamicProperty objects; without them the lookups there return null.
        e.addSrcField("materialentry.id");
        e.addSrcField("qty");
        e.addSrcField("basicqty");
    }

    @Override
    public void afterGetSourceData(AfterGetSourceDataEventArgs e) {
        super.afterGetSourceData(e);
        Map<String, DynamicProperty> fldProperties = e.getFldProperties();
        DynamicProperty entryIdType = fldProperties.get("materialentry.id");
        DynamicProperty qty = fldProperties.get("qty");
        DynamicProperty basicQty = fldProperties.get("basicqty");
        List<DynamicObject> sourceRows = e.getSourceRows();
        // 采购订单分录id
        Collection<Long> orderEntryIds = new HashSet<>(1024);
        for (DynamicObject dynamicObject : sourceRows) {
            // Entry ids are collected into a set, so a repeated id leads to a single availability
            // query.
            orderEntryIds.add(Long.parseLong(entryIdType.getValue(dynamicObject).toString()));
        }

        if (!orderEntryIds.isEmpty()) {
            // These parameters tell the helper to compute available quantities for the delivery
            // schedule target, using its schedulebaseqty value property.
            Map<String, String> customParamMap = new HashMap<String, String>(6);
            customParamMap.put("tgtbilltype", "pur_deliveryschedule");
            customParamMap.put("getvaluescene", "function");
            customParamMap.put("valueproperty", "schedulebaseqty");
            Map<Long, Map<String, BigDecimal>> orderAvailableDataMap = PurAvailableStockBasicQtyHelper
                    .assembleOrderAvailableBasicQty(orderEntryIds, customParamMap);
            for (DynamicObject dynamicObject : sourceRows) {
                Long entryId = Long.parseLong(entryIdType.getValue(dynamicObject).toString());
                // 用可交货计划的数量覆盖源单数量
                Map<String, BigDecimal> availableQtyMap = orderAvailableDataMap.get(entryId);
                // A row whose entry id has no entry in the returned map keeps the quantities it
                // was read with.
                if (availableQtyMap != null) {
                    qty.setValue(dynamicObject, availableQtyMap.get("qty"));
                    basicQty.setValue(dynamicObject, availableQtyMap.get("basicqty"));
                }
            }
        }

    }

    /**
     * @param e {@link AfterConvertEventArgs}
     */
    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        super.afterConvert(e);
        ExtendedDataEntitySet entitySet = e.getTargetExtDataEntitySet();
        // Only target bills of the delivery schedule entity get their supplier contact set here.
        ExtendedDataEntity[] entities = entitySet.FindByEntityKey("pur_deliveryschedule");
        // 设置联系人
        PurSupplierContacterUtils.setSupplierContacter(entities, "supplierlink", "supplierlink_id");

    }
}
