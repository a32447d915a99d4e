/*
 * Copies the approval row's priority onto the task; the task is queued for neither sync nor
 * message.
 */
package kd.scm.pssc.business.helper.taskapprove;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 提升优先级
 */
public class PsscPriorityHandler extends AbstractPsscTaskApproveHandler {
    @Override
    protected void apply(List<DynamicObject> syncList, List<DynamicObject> msgList, DynamicObject task, DynamicObject entry) {
        task.set("priority", entry.get("priority"));
    }
}
