/*
 * Return-to-superior puts the task back in the to-allocate status and clears its handler,
 * purchasing group and handling user. It queues the task for data sync but sends no message.
 */
package kd.scm.pssc.business.helper.taskapprove;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pssc.common.enums.HandleStatusEnums;

/**
 * 退回上级单位：回到待分配，清空处理人、采购组、操作人；同步数据
 */
public class PsscReBackHandler extends AbstractPsscTaskApproveHandler {
    @Override
    protected void apply(List<DynamicObject> syncList, List<DynamicObject> msgList, DynamicObject task, DynamicObject entry) {
        task.set("handlestatus", HandleStatusEnums.TOALLOCATE.getValue());
        task.set("handler", null);
        task.set("purgroup", null);
        task.set("handleuser", null);
        syncList.add(task);
    }
}
