/*
 * Builds a query filter for audited purchase contracts (status C) in one of the tasks' processing
 * orgs that have an entry for one of the tasks' materials.
 */
package kd.scm.pssc.common.utils;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 采购合同（conm_purcontract）公共方法
 */
public class PsscContractUtil {
    /**
     * 任务的处理组织下已审核、且有任务物料分录的合同
     */
    public static QFilter getContractFilterByTask(DynamicObject[] tasks) {
        Set<Long> orgIds = new HashSet<>();
        Set<Long> materialIds = new HashSet<>();
        for (DynamicObject task : tasks) {
            orgIds.add(task.getLong("processorg_id"));
            materialIds.add(task.getLong("material_id"));
        }
        // Orgs and materials are matched separately, so a contract in task A's org with task B's
        // material also passes.
        return new QFilter("billstatus", "=", "C").and("org", "in", orgIds).and("billentry.material", "in", materialIds);
    }
}
