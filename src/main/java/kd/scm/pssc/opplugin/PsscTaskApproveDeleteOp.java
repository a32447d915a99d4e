/*
 * When task-approval lines are deleted, clears approvestatus on the pssc_mytask tasks they point
 * to. endOperationTransaction collects srcbillid from each line of each deleted bill, loads those
 * tasks with a small field set, blanks the status and saves them in one batch.
 */
package kd.scm.pssc.opplugin;

import java.util.ArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 功能描述: 我的任务待办--处理删除操作
 **/
public final class PsscTaskApproveDeleteOp extends AbstractOperationServicePlugIn {
    /**
     * 功能描述: 预先设置需要加载的数据
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        //重写此方法时，要调用父类的onPreparePropertys，否在会影响平台的表单插件处理逻辑
        super.onPreparePropertys(e);
        //事务前添加的字段事务后也需要使用时，需要在onPreparePropertys事件添加字段，否在事务后拿不到该字段数据
        e.getFieldKeys().add("entryentity.srcbillid");
    }
    /**
     * 功能描述: 处理删除操作，将源任务的审批状态置空
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        //获取审批单数据
        DynamicObject[] objs = e.getDataEntities();
        // Duplicate ids are kept in the list, but the in filter returns each task only once.
        ArrayList<Long> idlist = new ArrayList<>(16);
        for (DynamicObject obj : objs) {
            DynamicObjectCollection entryentity = obj.getDynamicObjectCollection("entryentity");
            for (DynamicObject dynamicObject : entryentity) {
                String srcbillid = dynamicObject.getString("srcbillid");//源单id
                // An empty or non-numeric source id makes Long.parseLong throw, which ends this
                // method before any task is saved.
                idlist.add(Long.parseLong(srcbillid));
            }
        }
        QFilter idFilter=new QFilter("id","in",idlist);
        DynamicObject[] tasks = BusinessDataServiceHelper.load("pssc_mytask",
                "id,approvestatus,handler,purgroup,opinion,handleuser",idFilter.toArray());
        // Only approvestatus is changed; the other loaded fields are saved back with their loaded
        // values.
        for(DynamicObject task:tasks){
            task.set("approvestatus","");
        }
        SaveServiceHelper.save(tasks);
    }
}
