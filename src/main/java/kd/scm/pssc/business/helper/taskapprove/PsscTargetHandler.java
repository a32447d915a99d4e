/*
 * Copies sourcing method, sourcing type and purchase method from the approval row onto the task,
 * then queues it for data sync.
 */
package kd.scm.pssc.business.helper.taskapprove;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 调整采购目标：寻源方式、寻源类型、采购方式；同步数据
 */
public class PsscTargetHandler extends AbstractPsscTaskApproveHandler {
    @Override
    protected void apply(List<DynamicObject> syncList, List<DynamicObject> msgList, DynamicObject task, DynamicObject entry) {
        task.set("sourcetype", entry.get("sourcetype"));
        task.set("srctype", entry.get("srctype"));
        task.set("purmethod", entry.get("purmethod"));
        syncList.add(task);
    }
}
