/*
 * Guards reverse approval of a request bill. It loads the entry rows and status fields the
 * validators read, and registers checks that reject bills with downstream bills, terminated rows,
 * or a closed status.
 */
package kd.scmc.pm.opplugin.reqapply;

import java.util.List;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.scmc.pm.validation.reqapply.BillPushedValidator;
import kd.scmc.pm.validation.reqapply.BizStatusValidator;
import kd.scmc.pm.validation.reqapply.RowTerminateValidator;

public class RequirApplyBillUnAuditOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> keys = e.getFieldKeys();
        // billentry is added so that RowTerminateValidator can walk the rows and read
        // rowterminatestatus.
        keys.add("billentry");
        keys.add("rowterminatestatus");
        keys.add("closestatus");
        keys.add("rowclosestatus");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        //下推校验
        e.addValidator(new BillPushedValidator());
        //行终止状态校验
        e.addValidator(new RowTerminateValidator());
        //业务状态校验
        e.addValidator(new BizStatusValidator());
    }
}
