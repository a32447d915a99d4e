/*
 * Warns, without blocking, when a packaging scheme marked default is deleted, because automatic
 * packaging no longer works once it is gone. Non-default schemes pass with no message.
 */
package kd.scm.pssc.opplugin.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 方案分组删除校验
 *
 */
public class PsscPackageGroupDeleteValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity bill : dataEntities) {
            DynamicObject obj = bill.getDataEntity();
            boolean aDefault = obj.getBoolean("default");
            if (aDefault) {
                // addWarningMessage is used rather than addErrorMessage, so the user can confirm
                // and continue the delete.
                addWarningMessage(bill,
                        ResManager.loadKDString("默认打包方案删除后，将无法自动打包。",
                                "PsscPackageGroupDeleteValidator_0", "scm-pssc-opplugin"));
            }
        }
    }
}
