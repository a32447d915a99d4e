/*
 * Runs the mall purchase through PsscMalHelper with the operation's options and all of the data
 * entities. It turns a failed result into the same error message on every entity.
 */
package kd.scm.pssc.opplugin.validator;

import java.util.Map;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.scm.pssc.business.helper.PsscMalHelper;

/**
 * 我的任务询比报价询价采购时
 * 
 *
 */
public class PsscMyTaskToMalValidator extends AbstractValidator {

    public void validate() {
        malPurchase();
    }

    private void malPurchase() {
        Map<String, Object> result = PsscMalHelper.malPurchase(this.getOption(), this.dataEntities);
        // A null result from the helper is taken as nothing to report, so no errors are added.
        if (result == null) {
            return;
        }
        Boolean success = (Boolean) result.get("success");
        // Success must be an explicit Boolean true. A missing "success" key fails the batch just
        // as false does.
        if (success == null || !success.booleanValue()) {
            String message = (String) result.get("message");
            batchErrorMessage(message);
        }
    }

    private void batchErrorMessage(String message) {
        // The failure applies to the batch as a whole, so each entity receives the same message.
        for (ExtendedDataEntity extendedDataEntity : this.dataEntities) {
            this.addErrorMessage(extendedDataEntity, message);
        }
    }
}
