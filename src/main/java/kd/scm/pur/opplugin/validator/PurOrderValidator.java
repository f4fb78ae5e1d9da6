/*
 * Rejects purchase orders sourced from JD whose linked JD order fails JDOrderUtil's status check.
 * When the default mall version is on, nothing is checked. One access token is fetched per
 * validate call for the current tenant and reused for every JD row. Each checked order id is
 * collected so that the ids, not the tokens, can be logged at the end.
 */
package kd.scm.pur.opplugin.validator;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.ecapi.jd.JDAccessTokenUtil;
import kd.scm.common.enums.ProductSourceEnum;
import kd.scm.common.util.JDOrderUtil;
import kd.scm.common.util.MalOrderUtil;

public class PurOrderValidator extends AbstractValidator {	
	private static Log log = LogFactory.getLog(PurOrderValidator.class);
	/**
	 * The buffer is shared across rows and cleared at the start of each one, so one row's message
	 * never carries into the next.
	 */
	private StringBuffer errorMsg = new StringBuffer();
	
	@Override
	public void validate() {
		log.info("@@@kd.scm.pur.opplugin.validator.PurOrderValidator.validate");
		
		String token = null;
		//判断是否开启默认商城版本,若开启不执行此校验
		if (MalOrderUtil.getDefaultMalVersion()) {
	        return;
	    }
		
		Map<String,String> logStoreMap = new HashMap<String,String>(64);//key:jdOrderId,value:token
		for (ExtendedDataEntity dataEntity : this.dataEntities) {
			errorMsg.setLength(0);
			DynamicObject dyo = dataEntity.getDataEntity();
			String srctype = dyo.getString("srctype");
			String jdOrderId = dyo.getString("jdorderid");
			if (srctype.equalsIgnoreCase(ProductSourceEnum.PRODUCTSOURCE_JD.getVal())) {
				if (StringUtils.isNotBlank(jdOrderId)) {
					// The token is fetched lazily, so a batch with no JD rows that have an order
					// id makes no token request.
					if (token == null) {
						String tenantId = RequestContext.get().getTenantId();
						token = JDAccessTokenUtil.getAccessTokenByKD(tenantId);//查询token
					}
					logStoreMap.put(jdOrderId, token);
					boolean isValid = JDOrderUtil.checkJdOrderStatus(token, jdOrderId);//false 查询订单信息失败
					if (!isValid) {//订单过期
						// The loaded text's {0} placeholder is filled by MessageFormat with the JD
						// order id.
						errorMsg.append(MessageFormat.format(ResManager.loadKDString("单据对应的京东订单{0}已经失效，请联系管理员。", "PurOrderValidator_0", "scm-pur-opplugin", new Object[0]), jdOrderId));
					}
				}
			}
			if (errorMsg.length()>0) {
				this.addErrorMessage(dataEntity, errorMsg.toString());
			}
		}
		if (log.isInfoEnabled()) {
			log.info("validate#logStoreMap:{}", SerializationUtils.toJsonString(logStoreMap.keySet()));
		}
	}
}
