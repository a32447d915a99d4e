/*
 * Rejects reverse approval of any bill that has a downstream bill of a type other than
 * om_mftstockplan, adding one error per such bill.
 */
package kd.scmc.pm.validation.reqapply;

import java.util.HashSet;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;

public class BillPushedValidator extends AbstractValidator {
    @Override
    public void validate() {
        for (ExtendedDataEntity data : dataEntities) {
            DynamicObject bill = data.getDataEntity();
            // The result is keyed by target entity name. A null or empty map means nothing was
            // pushed, and the bill passes.
            Map<String, HashSet<Long>> findTargetBills = BFTrackerServiceHelper.findTargetBills(entityKey, new Long[] {(Long)bill.getPkValue() });
            if (findTargetBills == null || findTargetBills.size() <= 0)
                continue;
            //下游的 om_mftstockplan 单据不算作下推
            findTargetBills.remove("om_mftstockplan");
            // Example: targets under om_mftstockplan and one other entity leave one key, so the
            // error is raised; targets only under om_mftstockplan leave none.
            if (findTargetBills.size() > 0) {
        		addMessage(data, ResManager.loadKDString("单据已下推，有下游单据，不能反审核。", "BillPushedValidator_0", "scmc-pm-opplugin",new Object[0]), ErrorLevel.Error);
            }
        }
    }
}
