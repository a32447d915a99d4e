package kd.scm.pssc.opplugin.save;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.scm.pssc.common.utils.PsscPackageGroupUtils;
import kd.scm.pssc.opplugin.validator.PsscPackageGroupSaveValidator;

public class PsscPackageGroupSaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Entry category and material, status and the operator id are loaded so the validator and
        // the steps below can read them.
        e.getFieldKeys().add("entryentity.category");
        e.getFieldKeys().add("entryentity.material");
        e.getFieldKeys().add("status");
        e.getFieldKeys().add("operatorid.id");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            DynamicObject handler = dataEntity.getDynamicObject("handler");
            // A bill without a handler keeps its current status and handleuser.
            if (handler != null) {
                Object operator = handler.get("operatorid");
                dataEntity.set("handleuser", operator);
                dataEntity.set("status", "C");
            }
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject[] bills = e.getDataEntities();

        PsscPackageGroupUtils.switchToUnDefault(bills);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new PsscPackageGroupSaveValidator());
    }
}
