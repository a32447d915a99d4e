/*
 * Shared base for task approval handlers. It copies the approval row's opinion onto the task and
 * lets the subclass apply its own changes. It then appends a log entry with the task, approval
 * type, opinion, current user and time.
 */
package kd.scm.pssc.business.helper.taskapprove;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pssc.common.log.HandleLogEntity;

/**
 * 各审批类型共用部分：复制审批意见，记录一条处理日志
 */
public abstract class AbstractPsscTaskApproveHandler implements IPsscTaskApproveHandler {
    @Override
    public void handler(List<DynamicObject> syncList, List<DynamicObject> msgList, List<HandleLogEntity> logList, DynamicObject task,
            DynamicObject entry) {
        task.set("opinion", entry.get("opinion"));
        apply(syncList, msgList, task, entry);
        // The entry is only collected here; PsscHandleLogHelper.log later saves the whole list.
        logList.add(new HandleLogEntity(task.getLong("id"), task.getString("number"), entry.getString("approvetype"),
                entry.getString("opinion"), RequestContext.get().getCurrUserId(), TimeServiceHelper.now()));
    }

    /**
     * 该审批类型对任务的修改
     */
    protected abstract void apply(List<DynamicObject> syncList, List<DynamicObject> msgList, DynamicObject task, DynamicObject entry);
}
