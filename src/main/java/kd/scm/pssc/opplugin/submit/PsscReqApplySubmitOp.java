/*
 * Prepares and submits purchase requests: it loads the header and entry fields it needs, then
 * clears each entry row's review fields before the submit transaction runs. It registers
 * PsscReqApplySubmitValidator, which applies the submission time-window check to each request.
 */
package kd.scm.pssc.opplugin.submit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.scm.pssc.opplugin.validator.PsscReqApplySubmitValidator;

/**
 * 采购申请提交操作插件
 *
 */
public class PsscReqApplySubmitOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The platform loads only the fields listed here. The entry fields auditoption and option
        // must be listed so that the rows can be written in beforeExecuteOperationTransaction.
        e.getFieldKeys().add("billtype");
        e.getFieldKeys().add("biztype");
        e.getFieldKeys().add("org");
        e.getFieldKeys().add("type");
        e.getFieldKeys().add("billentry.auditoption");
        e.getFieldKeys().add("billentry.option");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        // 先获取主表数据包
        DynamicObject[] dataEntities = e.getDataEntities();
        // Every entry row of every submitted request is reset the same way, whatever its current
        // values are, so a resubmitted request starts with fresh review fields.
        for (DynamicObject dataEntity : dataEntities) {
            DynamicObjectCollection billEntry = dataEntity.getDynamicObjectCollection("billentry");
            for (DynamicObject row :billEntry) {
                row.set("auditoption", "1");
                // Writes a single space rather than an empty value into option.
                row.set("option", " ");
            }
        }
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args){
        // The validator is added here so that its errors can block the submit for the affected
        // requests.
        args.addValidator(new PsscReqApplySubmitValidator());
    }
    
}
