package kd.scm.pssc.opplugin.delete;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class PsscMytaskDeleteOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("id");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // Ids are kept as strings so they match the getString value of each approval entry's
        // srcbillid below, and the set drops duplicates.
        Set<String> taskIds = new HashSet<String>(dataEntities.length);
        for (DynamicObject task : dataEntities) {
            String id = task.getString("id");
            taskIds.add(id);
        }
        // With no ids, the load and the save are both skipped.
        if (taskIds.size() > 0) {
            QFilter qFilter = new QFilter("entryentity.srcbillid", "in", taskIds);
            qFilter.and("billstatus", "!=", "C");
            DynamicObject[] taskApproves = BusinessDataServiceHelper.load("pssc_task_approve",
                    "id,entryentity.entryresult,entryentity.cancelstatus,entryentity.srcbillid", new QFilter[] { qFilter });
            for (DynamicObject taskApprove : taskApproves) {
                DynamicObjectCollection entrys = taskApprove.getDynamicObjectCollection("entryentity");
                for (DynamicObject entry : entrys) {
                    String srcbillid = entry.getString("srcbillid");
                    // An approval bill can hold entries for other tasks, so only rows that point
                    // at a deleted task change; the others are saved as they were.
                    if (taskIds.contains(srcbillid)) {
                        entry.set("entryresult", "0");
                        entry.set("cancelstatus", "1");
                    }
                }
            }
            SaveServiceHelper.save(taskApproves);
        }
    }
}
