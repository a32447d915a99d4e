/*
 * Attaches BizStatusValidator to the operation. It loads the header fields billstatus, closestatus
 * and cancelstatus, plus the billentry rows with rowclosestatus, for the validation.
 */
package kd.scm.pssc.opplugin;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.scmc.pm.validation.reqapply.BizStatusValidator;

public class VerifyBizStatusOp extends AbstractOperationServicePlugIn {
	
	@Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> keys = e.getFieldKeys();
        keys.add("billstatus");
        keys.add("closestatus");
        keys.add("cancelstatus");
        keys.add("billentry");
        keys.add("rowclosestatus");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs eventArgs) {
        super.onAddValidators(eventArgs);
        // A new validator instance is created and added on each call.
        eventArgs.addValidator(new BizStatusValidator());
    }
}
