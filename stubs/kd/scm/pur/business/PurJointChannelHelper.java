// Replacement of the purchase joint-channel lookup: saved pur_jointchannel records (billtype, channel).
package kd.scm.pur.business;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PurJointChannelHelper {

    public static boolean hasDefaultJointChannel(DynamicObject[] bills, String channel) {
        return bills.length > 0 && BusinessDataServiceHelper.load("pur_jointchannel", "billtype,channel", new QFilter[] {
                new QFilter("billtype", "=", bills[0].getDynamicObjectType().getName()),
                new QFilter("channel", "=", channel)}).length > 0;
    }
}
