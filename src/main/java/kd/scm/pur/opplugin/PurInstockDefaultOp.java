/*
 * Wraps the purchase in-stock operation with pre- and post-processing that depends on
 * joint-channel flags. Before the transaction, an in-stock update is first tried for each bill id.
 * Then the batch is tested for a default joint channel under "eas" and under "xkcloud", and both
 * results go to the pre-execute handler. At the end of the transaction only the "eas" result is
 * computed again. The post-execute handler runs, and the auto-confirm status update comes last.
 */
package kd.scm.pur.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.scm.pur.business.PurInStockHelper;
import kd.scm.pur.business.PurJointChannelHelper;
import kd.scm.pur.opplugin.util.PurInstockUtil;

/**
 * 默认插件，通过判断接口配置，走不同的逻辑
 */
public class PurInstockDefaultOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // "*" and "materialentry.*" request the header and entry fields in bulk, and the named
        // keys list the ones the handlers use directly.
        e.getFieldKeys().add("*");
        e.getFieldKeys().add("modifier");
        e.getFieldKeys().add("sumtax");
        e.getFieldKeys().add("creator");
        e.getFieldKeys().add("sumtaxamount");
        e.getFieldKeys().add("materialentry.*");
        e.getFieldKeys().add("materialentry");
        e.getFieldKeys().add("materialentry.seq");
        e.getFieldKeys().add("materialentry.poentryid");
        e.getFieldKeys().add("materialentry.taxamount");
        e.getFieldKeys().add("materialentry.tax");
        e.getFieldKeys().add("materialentry.price");
        e.getFieldKeys().add("materialentry.amount");
        e.getFieldKeys().add("materialentry.qty");
        e.getFieldKeys().add("materialentry.srcentryid");
        e.getFieldKeys().add("materialentry.linetype");
        e.getFieldKeys().add("warehouse");
        e.getFieldKeys().add("purtype");
        e.getFieldKeys().add("basicqty");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        // 逐单尝试执行入库更新
        for (DynamicObject bill : e.getDataEntities()) {
            // The update is tried by id for every bill before any channel check, so it runs
            // whatever channel the batch has.
            PurInStockHelper.tryExecuteInStockUpdate(bill.getString("id"));
        }
        // 获取采购入库单默认的云对接适配数据
        boolean easConfig = PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(), "eas");
        // The second argument is true when either channel is found, and the third carries the
        // "eas" result alone, so the handler gets both the combined and the eas-only answer.
        boolean xkScmConfig = PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(), "xkcloud");
        // 执行前处理
        PurInstockUtil.handleBeforeExecute(e.getDataEntities(), easConfig || xkScmConfig, easConfig);
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        // Computed here again because the earlier flag was local to the other hook; "xkcloud" is
        // not consulted after execution.
        boolean easConfig = PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(), "eas");
        // 执行后操作
        PurInstockUtil.handleAfterExecute(e.getDataEntities(), easConfig);
        // Ordered after the post-execute handler, so it works on the bills as that handler left
        // them.
        PurInStockHelper.updateAutoConfirmStatus(e.getDataEntities());
    }
}
