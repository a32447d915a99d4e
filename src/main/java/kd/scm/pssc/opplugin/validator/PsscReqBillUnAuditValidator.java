/*
 * Stops the reverse audit of a purchase request once any of its linked requirement-pool tasks has
 * moved past the to-allocate status. It collects the reqpoolid of each entry and asks
 * pssc_reqpool_tpl whether any of those records has a handlestatus other than TOALLOCATE.
 */
package kd.scm.pssc.opplugin.validator;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pssc.common.enums.HandleStatusEnums;
import kd.scm.pssc.common.validator.ISrcValidator;
import kd.scm.pssc.common.validator.SrcValidatorData;

/**
 * 采购申请单反审核校验
 * 
 *
 */
public class PsscReqBillUnAuditValidator implements ISrcValidator {

    private static final long serialVersionUID = 1L;

    @Override
    public void validate(SrcValidatorData validatorData) {
        DynamicObject billObj = validatorData.getBillObj();
        Set<Long> reqPoolIdSet = new HashSet<>();
        DynamicObjectCollection cols = billObj.getDynamicObjectCollection("entryentity");
        for (DynamicObject col : cols) {
            DynamicObject reqPool = col.getDynamicObject("reqpoolid");
            // Entries with no linked pool record are skipped and do not count against the reverse
            // audit.
            if (null != reqPool) {
                reqPoolIdSet.add(reqPool.getLong("id"));
            }
        }
        Set<String> handleStatuSet = new HashSet<>(2);
        handleStatuSet.add(HandleStatusEnums.TOALLOCATE.getValue());
        QFilter reqPoolQfilter = new QFilter("id", "in", reqPoolIdSet);
        // Only TOALLOCATE is treated as unhandled. A single linked record in any other status
        // fails the whole bill.
        reqPoolQfilter.and("handlestatus", "not in", handleStatuSet);
        if (QueryServiceHelper.exists("pssc_reqpool_tpl", reqPoolQfilter.toArray())) {
            validatorData.setMessage(ResManager.loadKDString("采购申请单关联的任务已在处理中，不允许反审核。",
                    "PsscReqBillUnAuditValidator_0","scm-pssc-opplugin"));
            validatorData.setSucced(false);
        }

    }

}
