/*
 * Before and after a purchase receipt operation's transaction, this plugin hands the bills to
 * shared receipt handling. It first declares the fields that handling needs. Both hooks compute
 * the same flag from the joint-channel settings and the business type, and pass it to the before-
 * and after-execute helpers. After the transaction, each bill's modifier is also reset to its
 * creator and the auto-confirm status is updated.
 */
package kd.scm.pur.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.scm.common.util.mal.MalNewOrderUtils;
import kd.scm.pur.business.PurInStockHelper;
import kd.scm.pur.business.PurJointChannelHelper;
import kd.scm.pur.opplugin.util.PurReceiptUtil;

/**
 * <p> 采购入库单服务端基础业务操作插件</p>
 */
public class PurReceiptDefaultOp extends AbstractOperationServicePlugIn {

    /**
     * The fields listed here are the ones loaded onto the data entities the later hooks receive;
     * "creator" and "modifier" must be present because endOperationTransaction reads one and
     * writes the other.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("billno");
        e.getFieldKeys().add("taxtype");
        e.getFieldKeys().add("id");
        e.getFieldKeys().add("curr");
        e.getFieldKeys().add("supplier");// 供应商
        e.getFieldKeys().add("materialentry.*");
        e.getFieldKeys().add("isreturn");
        e.getFieldKeys().add("businesstype");
        e.getFieldKeys().add("replenishtype");
        e.getFieldKeys().add("warehouse");// 主表仓库字段
        e.getFieldKeys().add("poentryid");// 采购订单明细id
        e.getFieldKeys().add("pobillid");// 采购订单id
        e.getFieldKeys().add("materialentry.linetype");
        e.getFieldKeys().add("modifier");// 修改人
        e.getFieldKeys().add("creator");// 制单人
    }
    /**
     * <p> 操作执行前逻辑处理</p>
     *
     * @param e {@link BeforeOperationArgs }
     */
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        // The flag is true only when either of the two named joint channels is the default one and
        // the business type is not a goods type; that type is read from the first data entity
        // alone and applied to the whole batch.
        boolean flag = (PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(), "eas")
                || PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(), "xkcloud"))
                && (!MalNewOrderUtils.checkIsGoodsBizType(e.getDataEntities()[0].getDynamicObject("businesstype")));
        PurReceiptUtil.handleBeforeExecute(e.getDataEntities(), flag);
    }

    /**
     * <p> 操作执行后逻辑处理</p>
     *
     * @param e {@link EndOperationTransactionArgs}
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        // Runs before handleAfterExecute, so that handling already sees each bill's modifier set
        // to its own creator.
        for (DynamicObject dyn : e.getDataEntities()) {
            dyn.set("modifier", dyn.getDynamicObject("creator"));
        }
        // Same rule as in beforeExecuteOperationTransaction, recomputed here because the two hooks
        // share no state.
        boolean flag = (PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(), "eas")
                || PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(), "xkcloud"))
                && (!MalNewOrderUtils.checkIsGoodsBizType(e.getDataEntities()[0].getDynamicObject("businesstype")));
        PurReceiptUtil.handleAfterExecute(e.getDataEntities(), flag);
        // Called after the after-execute handling, on the same bills.
        PurInStockHelper.updateAutoConfirmStatus(e.getDataEntities());
    }

}
