/*
 * Adds one validator to the submit operation: after the base class registers its validators, a
 * quantity-matching validator is appended to the same list.
 */
package kd.scm.pur.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.scm.pur.opplugin.validator.PurCheckMatchQtyValidator;

/**
 * 执行提交操作
 */
public final class PurCheckSubmitOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.getValidators().add(new PurCheckMatchQtyValidator());
    }
}
