/*
 * After conversion into public reimbursement bills, the company on each bill is filled from the
 * bill's org. The org id goes through initCompanyByDept, which first asks for the linked
 * organization between two administrative-organization types. If that throws, or returns null or
 * 0, it falls back to the company the organization belongs to.
 */
package kd.scm.pur.opplugin.botp;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class PurReceipt2ErPublicReimburseBillConvertPlugin extends AbstractConvertPlugIn {

    private static Log logger = LogFactory.getLog(PurReceipt2ErPublicReimburseBillConvertPlugin.class);

    @Override
    public void afterConvert(AfterConvertEventArgs e) {

        ExtendedDataEntity[] billDataEntitys = e.getTargetExtDataEntitySet().FindByEntityKey("er_publicreimbursebill");
        for (ExtendedDataEntity extendedDataEntity : billDataEntitys) {
            DynamicObject dynamicObject = extendedDataEntity.getDataEntity();
            // The org id is passed as the department id for the company lookup.
            long org = dynamicObject.getLong("org_id");

            Long companyId = initCompanyByDept(org);

            // company_id may end up null when neither lookup finds a company.
            dynamicObject.set("company_id", companyId);
        }

    }

    private static Long initCompanyByDept(final Long deptId) {
        // 用部门信息id查询业务关联公司
        Long companyId = 0L;

        try {
            String fromOrgType = "01";// 01 行政组织
            String toOrgType = "01";// 01 行政组织

            // A thrown exception is only logged, so companyId stays 0 and the fallback below runs.
            companyId = OrgUnitServiceHelper.getToOrg(fromOrgType, toOrgType, deptId);
        } catch (Exception e) {
            logger.info("initCompanyByDept:" + e);
        }
        logger.info("initCompanyByDept-companyId-1:" + companyId);
        if (companyId == null || companyId == 0L) {
            logger.info("initCompanyByDept-deptId:" + deptId);
            Map<String, Object> company = OrgUnitServiceHelper.getCompanyfromOrg(deptId);
            companyId = null;
            if (company != null) {
                // When the fallback map is null, companyId stays null rather than 0.
                companyId = (Long)company.get("id");
            }
            logger.info("initCompanyByDept-companyId-2:" + companyId);
        }
        return companyId;
    }
}
