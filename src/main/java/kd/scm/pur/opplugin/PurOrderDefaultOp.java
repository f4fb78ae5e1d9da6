/*
 * Brackets the purchase order operation with pre- and post-processing from a PurOrderSaveUtil
 * instance, steered by whether the batch has a default joint channel under "eas" or "xkcloud".
 * Each hook computes the channel flags on its own. Before execution only their combination is
 * passed. After execution the combination is passed twice, with the "xkcloud" flag alone as the
 * last argument. An "xkcloud" result also triggers building an update request for the orders.
 */
package kd.scm.pur.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.isc.util.PurOrderSaveUtil;
import kd.scm.pur.business.PurJointChannelHelper;
import kd.scm.pur.business.PurOrderBillHelper;

/**
 * 默认插件，通过判断接口配置，走不同的逻辑
 */
public class PurOrderDefaultOp extends AbstractOperationServicePlugIn {

    private static Log log = LogFactory.getLog(PurOrderDefaultOp.class);
    private static final String PUR_ENTRYENTITY = "materialentry";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {

        // Loads partner, status, confirm and tolerance fields (rate and quantity bounds, base and
        // ordinary), all material entry fields and the joint channel id.
        e.getFieldKeys().add("bizpartner");
        e.getFieldKeys().add("supplier");
        e.getFieldKeys().add("billno");
        e.getFieldKeys().add("logstatus");
        // 单据状态
        e.getFieldKeys().add("billstatus");
        // 审核人
        e.getFieldKeys().add("auditor");
        // 交易协同单据状态
        e.getFieldKeys().add("cfmstatus");
        // 源单类型
        e.getFieldKeys().add("srctype");
        // 修改时间
        e.getFieldKeys().add("modifytime");
        e.getFieldKeys().add("modifier");
        e.getFieldKeys().add("cfm");
        e.getFieldKeys().add("cfmdate");

        e.getFieldKeys().add("person");
        e.getFieldKeys().add("materialentry.*");
        e.getFieldKeys().add("materialentry.seq");

        e.getFieldKeys().add("iscontrolqty");
        e.getFieldKeys().add("saloutratedown");
        e.getFieldKeys().add("saloutrateup");
        e.getFieldKeys().add("saloutqtydown");
        e.getFieldKeys().add("saloutbaseqtydown");
        e.getFieldKeys().add("saloutqtyup");
        e.getFieldKeys().add("saloutbaseqtyup");

        e.getFieldKeys().add("rowlogstatus");
        // 对接渠道
        e.getFieldKeys().add("jointdatachannelid");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        // 用于判断是否有EAS或星空的适配，走不同的逻辑
        boolean easConfig = PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(), "eas");
        boolean xkConfig = PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(), "xkcloud");
        // A new helper is made in each hook, so nothing carries over from before to after
        // execution.
        PurOrderSaveUtil helper = new PurOrderSaveUtil();
        // 执行前处理
        helper.handleBeforeExecute(e.getDataEntities(), (easConfig || xkConfig));

    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        // 用于判断是否有EAS或星空的适配，走不同的逻辑
        boolean easConfig = PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(), "eas");
        boolean xkConfig = PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(), "xkcloud");

        // The flags are evaluated again here because the earlier values were local to the other
        // hook; the second and third arguments are both the combined flag.
        PurOrderSaveUtil helper = new PurOrderSaveUtil();
        // 执行后操作
        helper.handleAfterExecute(e.getDataEntities(), (xkConfig || easConfig), (xkConfig || easConfig), xkConfig);

        // Runs after the post-execute handler, so the request is built from the orders as that
        // handler left them; an "eas" channel alone never triggers it.
        if (xkConfig) {
            // 构建同步星空云的更新请求
            PurOrderBillHelper.assembleJointXKReqUpdate(e.getDataEntities());
        }

    }
}
