package kd.scm.pssc.opplugin.save;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.scm.pssc.business.helper.AppParameterHelper;

public class PsscTimeSettingEnableOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e){
        e.getFieldKeys().add("type");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e){
        // Turns on the report-control parameter, writing it only when it is not already on.
        if(!AppParameterHelper.isReportControl()){
            AppParameterHelper.saveReportControl();
        }
    }
}
