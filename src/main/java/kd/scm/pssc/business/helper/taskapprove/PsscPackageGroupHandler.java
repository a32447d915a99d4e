/*
 * Copies the approval row's package group onto the task; the task is queued for neither sync nor
 * message.
 */
package kd.scm.pssc.business.helper.taskapprove;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 分组打包
 */
public class PsscPackageGroupHandler extends AbstractPsscTaskApproveHandler {
    @Override
    protected void apply(List<DynamicObject> syncList, List<DynamicObject> msgList, DynamicObject task, DynamicObject entry) {
        task.set("packagegroup", entry.get("packagegroup"));
    }
}
