// Example of the host's part, beside the stand-in: a user audits a task approval in the list.
package example;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class TaskApproveAuditExample {
    public static void main(String[] args) {
        DynamicObject user = save(record("bos_user", "name", "Zhang Wei"));
        RequestContext.get().setCurrUserId(user.getLong("id"));
        DynamicObject purchaser = save(record("bd_operator", "name", "Li Na", "operatorid", user));
        DynamicObject task1 = save(record("pssc_mytask", "number", "TASK-001", "priority", "1", "approvestatus", "B"));
        DynamicObject task2 = save(record("pssc_mytask", "number", "TASK-002", "priority", "1", "approvestatus", "B"));

        DynamicObject approval = record("pssc_task_approve", "billno", "APPROVE-001", "billstatus", "B");
        DynamicObjectCollection entries = approval.getDynamicObjectCollection("entryentity");
        DynamicObject transmit = entries.addNew();
        transmit.set("srcbillid", task1.getString("id"));
        transmit.set("approvetype", "transmit");
        transmit.set("entryresult", "1");
        transmit.set("newhandler", purchaser);
        transmit.set("opinion", "hand over to Li Na");
        DynamicObject priority = entries.addNew();
        priority.set("srcbillid", task2.getString("id"));
        priority.set("approvetype", "priority");
        priority.set("entryresult", "1");
        priority.set("priority", "3");
        priority.set("opinion", "urgent");
        save(approval);

        OperationResult result = OperationServiceHelper.executeOperate("audit", "pssc_task_approve",
                new DynamicObject[] {approval}, null);
        System.out.println("audit: " + result);
        System.out.println(BusinessDataServiceHelper.loadSingleFromCache(task1.getPkValue(), "pssc_mytask"));
        System.out.println(BusinessDataServiceHelper.loadSingleFromCache(task2.getPkValue(), "pssc_mytask"));
    }

    private static DynamicObject record(String entity, Object... namesAndValues) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            record.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return record;
    }

    private static DynamicObject save(DynamicObject record) {
        SaveServiceHelper.save(new DynamicObject[] {record});
        return record;
    }
}
