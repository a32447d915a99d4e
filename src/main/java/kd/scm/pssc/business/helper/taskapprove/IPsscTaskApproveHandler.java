/*
 * Contract for one approval type: change the task from the approval row, log it, and queue it for
 * sync or messaging.
 */
package kd.scm.pssc.business.helper.taskapprove;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pssc.common.log.HandleLogEntity;

/**
 * 任务审批处理：按审批行（entry）修改任务（task），记录日志，并登记需同步数据或发送消息的任务
 */
public interface IPsscTaskApproveHandler {
    void handler(List<DynamicObject> syncList, List<DynamicObject> msgList, List<HandleLogEntity> logList, DynamicObject task,
            DynamicObject entry);
}
