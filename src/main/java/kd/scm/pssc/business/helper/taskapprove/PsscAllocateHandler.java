/*
 * Reallocation sets the new sourcing org from the approval row, then does everything a transmit
 * does.
 */
package kd.scm.pssc.business.helper.taskapprove;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 重新分配：新寻源组织，其余同传递
 */
public class PsscAllocateHandler extends PsscTransmitHandler {
    @Override
    protected void apply(List<DynamicObject> syncList, List<DynamicObject> msgList, DynamicObject task, DynamicObject entry) {
        // The parent's apply never touches sourceorg, so this value stays.
        task.set("sourceorg", entry.get("newsourceorg"));
        super.apply(syncList, msgList, task, entry);
    }
}
