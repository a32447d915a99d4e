/*
 * Checks, for a single task bill, whether at least one purchase contract matches it.
 * PsscContractUtil builds the contract filter from the task, and QueryServiceHelper.exists runs it
 * against conm_purcontract. When no contract matches, the check is marked as failed with a
 * message.
 */
package kd.scm.pssc.opplugin.validator;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pssc.common.utils.PsscContractUtil;
import kd.scm.pssc.common.validator.ISrcValidator;
import kd.scm.pssc.common.validator.SrcValidatorData;

/**
 * 重新匹配
 *
 */
public class PsscMyTaskMatchOrderValidator implements ISrcValidator {

    private static final long serialVersionUID = 1L;

    @Override
    public Set<String> getOnPreparePropertys() {
        // Declares material and processorg so that they are loaded on the bill before validate
        // builds the contract filter from it.
        Set<String> propertys = new HashSet<>(8);
        propertys.add("material");
        propertys.add("processorg");
        return propertys;
    }

    @Override
    public void validate(SrcValidatorData validatorData) {
        DynamicObject billObj = validatorData.getBillObj();
        // A null bill is left as passed, because nothing is queried for it.
        if (null != billObj) {
            QFilter filter = PsscContractUtil.getContractFilterByTask(new DynamicObject[] {billObj});
            // Only existence is tested, so one matching contract is enough, however many others
            // the filter would exclude.
            if (!QueryServiceHelper.exists("conm_purcontract", filter.toArray())) {
                validatorData.setSucced(false);
                validatorData.setMessage(String.format(ResManager.loadKDString("未匹配到有效合同。",
                        "PsscMyTaskMatchOrderValidator_0", "scm-pssc-opplugin")));
            }
        }
    }

}
