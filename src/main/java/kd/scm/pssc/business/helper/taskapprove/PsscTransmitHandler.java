/*
 * Hands the task to the new handler and purchasing group from the approval row, then queues it for
 * a message.
 */
package kd.scm.pssc.business.helper.taskapprove;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 传递：新处理人、新采购组，处理人的业务员用户为操作人；通知新处理人
 */
public class PsscTransmitHandler extends AbstractPsscTaskApproveHandler {
    @Override
    protected void apply(List<DynamicObject> syncList, List<DynamicObject> msgList, DynamicObject task, DynamicObject entry) {
        DynamicObject newHandler = entry.getDynamicObject("newhandler");
        task.set("handler", newHandler);
        task.set("purgroup", entry.get("newpurgroup"));
        // The handling user is the handler's operatorid; with no new handler, both are cleared.
        task.set("handleuser", newHandler == null ? null : newHandler.get("operatorid"));
        msgList.add(task);
    }
}
