/*
 * Checks, on certain operations, that each row's recorded uninvoiced quantity still equals the
 * available invoicing quantity derived from its source entry. A first pass groups non-empty source
 * entry ids by source bill type for PurAvailableCheckBasicQtyHelper. A second pass compares each
 * row against the returned map, which is keyed by source entry id, and adds a message on any
 * difference.
 */
package kd.scm.pur.opplugin.validator;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.scm.pur.business.PurAvailableCheckBasicQtyHelper;

/**
 * 校验开票变化
 */
public final class PurCheckMatchQtyValidator extends AbstractValidator
{
	@Override
	public void validate()
	{
		String opType = this.getOperateType();
		String opKey = this.getOperateKey();
		Collection<String> keys = new HashSet<>(16);
		keys.add("agreecheck");
		keys.add("confirm");
		keys.add("submit");
		Collection<String> types = new HashSet<>(16);
		types.add("submit");
		types.add("statusconvert");
		types.add("audit");
		// Validation runs when either the operation key or the operation type matches, and returns
		// without checks only when neither does.
		if (!keys.contains(opKey) && !types.contains(opType))
		{
			return;
		}
		Map<String, String> paramMap = new HashMap<>(16);
		ExtendedDataEntity[] rows = this.getDataEntities();
		Map<String, Collection<Long>> srcEntryIds = new HashMap<>(1024);
		for (ExtendedDataEntity row : rows)
		{
			DynamicObject entityRow = row.getDataEntity();
			String srcBillType = entityRow.getString("srcbilltype");
			Collection<Long> ids = srcEntryIds.get(srcBillType);
			// A new set is stored only once an id is added, so rows with empty source entry ids
			// leave no entry for their bill type.
			if (ids == null)
			{
				ids = new HashSet<>(1024);
			}
			String srcEntryId = entityRow.getString("srcentryid");
			if (!srcEntryId.isEmpty())
			{
				ids.add(Long.parseLong(srcEntryId));
				srcEntryIds.put(srcBillType, ids);
			}
		}
		Map<String, BigDecimal> map = new HashMap<>(1024);
		map.putAll(PurAvailableCheckBasicQtyHelper.assembleAvailableMatchQty(srcEntryIds, paramMap));
		for (ExtendedDataEntity row : rows)
		{
			DynamicObject entityRow = row.getDataEntity();
			// 开票数量
			BigDecimal currMatchQty = entityRow.getBigDecimal("unmatchqty");
			String seq = entityRow.getString("seq");
			String srcEntryId = entityRow.getString("srcentryid");
			// 可开票数量
			BigDecimal unMatchQty = map.getOrDefault(srcEntryId, BigDecimal.ZERO);
			if (unMatchQty.compareTo(currMatchQty) != 0)
			{
				this.addMessage(row, ResManager.loadKDString("第{0}行：可开票数量已从{1}变成{2}。",
						"PurCheckMatchQtyValidator_0", "scm-pur-opplugin", seq, currMatchQty.toPlainString(),
						unMatchQty.toPlainString()));
			}
		}
	}

	public String getEntityKey()
	{
		return "materialentry";
	}

	@Override
	public Set<String> preparePropertys()
	{
		Set<String> fields = super.preparePropertys();
		fields.add(this.getEntityKey() + ".seq");
		fields.add("linetype1");
		fields.add("jointdatachannelid");
		fields.add("srcbilltype");
		fields.add("srcentryid");
		fields.add("unmatchqty");
		return fields;
	}
}
