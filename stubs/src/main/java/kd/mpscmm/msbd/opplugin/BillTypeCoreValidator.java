// Stand-in of the master-data module's bill-type validator: refuses a bill with no billtype.
package kd.mpscmm.msbd.opplugin;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class BillTypeCoreValidator extends AbstractValidator {
    @Override
    public void validate() {
        for (ExtendedDataEntity bill : getDataEntities()) {
            if (bill.getDataEntity().getDynamicObject("billtype") == null) {
                addErrorMessage(bill, "单据类型不能为空。");
            }
        }
    }
}
