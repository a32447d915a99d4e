package kd.scm.pssc.opplugin.delete;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.scm.pssc.opplugin.validator.PsscPackageGroupDeleteValidator;

/**
 * 包规格删除操作插件
 *
 */
public class PsscPackageGroupDeleteOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The validator can read only the fields loaded here.
        e.getFieldKeys().add("default");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new PsscPackageGroupDeleteValidator());
    }
}
