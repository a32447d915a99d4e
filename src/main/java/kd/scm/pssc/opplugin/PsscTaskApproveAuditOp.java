/*
 * Writes approved task-approval lines back onto their source pssc_mytask tasks. After the
 * transaction ends, it collects the source ids from every approval line, loads those tasks and
 * clears each task's approvestatus. For lines whose result is "1", it calls the handler registered
 * for the line's approvetype. Transmit and allocate lines also gather package-group data, which is
 * regrouped and written onto the tasks before the tasks and handle logs are saved. The handlers
 * receive two instance lists that afterExecuteOperationTransaction then passes to the syncdata and
 * sendmsg operations, so these lists carry state from one event to the next.
 */
package kd.scm.pssc.opplugin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pssc.business.helper.PsscPackageGroupHelper;
import kd.scm.pssc.business.helper.taskapprove.IPsscTaskApproveHandler;
import kd.scm.pssc.business.helper.taskapprove.PsscAllocateHandler;
import kd.scm.pssc.business.helper.taskapprove.PsscPackageGroupHandler;
import kd.scm.pssc.business.helper.taskapprove.PsscPriorityHandler;
import kd.scm.pssc.business.helper.taskapprove.PsscReBackHandler;
import kd.scm.pssc.business.helper.taskapprove.PsscTargetHandler;
import kd.scm.pssc.business.helper.taskapprove.PsscTransmitHandler;
import kd.scm.pssc.common.log.HandleLogEntity;
import kd.scm.pssc.common.log.PsscHandleLogHelper;
import kd.scm.pssc.common.utils.PsscPackageGroupUtils;

/**
 * 功能描述: 我的任务审批--处理审核操作
 **/

public final class PsscTaskApproveAuditOp extends AbstractOperationServicePlugIn {

    /**
     * Static registry shared by all instances and filled once in the static block below. Its keys
     * are approvetype values, and an approvetype with no entry gets no handler call.
     */
    private final static Map<String, IPsscTaskApproveHandler> taskHandler = new HashMap<>();

    /**
     * 需要同步数据处理的行列表
     */
    private ArrayList<DynamicObject> needSyncDataTasks = new ArrayList<>(16);

    /**
     * 需要发送消息的行列表
     */
    private ArrayList<DynamicObject> needSendMsgTasks = new ArrayList<>(16);

    /*
        类初始化时进行赋值
     */
    static {
        taskHandler.put("transmit", TypesContainer.createInstance(PsscTransmitHandler.class));//传递
        taskHandler.put("priority", TypesContainer.createInstance(PsscPriorityHandler.class));//提升优先级
        taskHandler.put("target", TypesContainer.createInstance(PsscTargetHandler.class));//调整采购目标
        taskHandler.put("allocate", TypesContainer.createInstance(PsscAllocateHandler.class));//重新分配
        taskHandler.put("packagegroup", TypesContainer.createInstance(PsscPackageGroupHandler.class));//分组打包
        taskHandler.put("reback", TypesContainer.createInstance(PsscReBackHandler.class)); // 退回上级单位
    }

    /**
     * 预先设置需要加载的数据
     * 
     * @param e
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        //重写此方法时，要调用父类的onPreparePropertys，否在会影响平台的表单插件处理逻辑
        super.onPreparePropertys(e);
        //事务前添加的字段事务后也需要使用时，需要在onPreparePropertys事件添加字段，否在事务后拿不到该字段数据
        e.getFieldKeys().add("entryentity.srcbillid");
        // Every approval-line field read below or passed to a handler must be listed here, or it
        // is not loaded on the lines.
        e.getFieldKeys().add("entryentity.entryresult");
        e.getFieldKeys().add("entryentity.approvetype");
        e.getFieldKeys().add("entryentity.opinion");
        e.getFieldKeys().add("entryentity.newpurgroup");
        e.getFieldKeys().add("entryentity.newhandler");
        e.getFieldKeys().add("entryentity.priority");
        e.getFieldKeys().add("entryentity.sourcetype");
        e.getFieldKeys().add("entryentity.srctype");
        e.getFieldKeys().add("entryentity.newsourceorg");
        e.getFieldKeys().add("entryentity.purmethod");
        e.getFieldKeys().add("entryentity.packagegroup");
    }

    /**
     * 功能描述:事务操作结束，插件处理方法和动作结果，处理后的审批状态置空，并获取所有通过审批的单据，根据不同操作类型调用各自Handler进行处理
     * 
     * @param e 操作事务中插件参数
     */
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        //获取审批单数据
        DynamicObject[] objs = e.getDataEntities();
        // idlist takes the lines of every result, so rejected lines' tasks are loaded too.
        // successMap keeps only approved lines, keyed by task id; if two approved lines name the
        // same task, the later one replaces the earlier.
        ArrayList<Long> idlist = new ArrayList<>(16);
        HashMap<Long, DynamicObject> successMap = new HashMap<>();
        for (DynamicObject obj : objs) {
            DynamicObjectCollection entryentity = obj.getDynamicObjectCollection("entryentity");
            for (DynamicObject dynamicObject : entryentity) {
                // 获取审批处理行的审批结果
                String entryresult = dynamicObject.getString("entryresult");
                String srcbillid = dynamicObject.getString("srcbillid");
                // Long.parseLong throws NumberFormatException on an empty or non-numeric
                // srcbillid, which ends this method before anything is saved.
                idlist.add(Long.parseLong(srcbillid));
                // 只处理通过审批的记录
                if ("1".equals(entryresult)) {
                    successMap.put(Long.parseLong(srcbillid), dynamicObject);
                }
            }
        }
        QFilter idFilter = new QFilter("id", "in", idlist);
        // Only the listed fields are loaded on each task, so any task field that the handlers or
        // package-group utilities rely on has to appear in this list.
        DynamicObject[] tasks = BusinessDataServiceHelper.load("pssc_mytask",
                "id,approvestatus,handler,purgroup,opinion,handleuser,"
                        + "sourcetype,srctype,purmethod,priority,sourceorg,"
                        + "handlestatus,number,packagegroup,material,jointdatachannelid",
                idFilter.toArray());
        List<HandleLogEntity> logEntityList = new ArrayList<>(tasks.length);
        // 待处理的套餐分组数据
        Map<Long, JSONObject> unDealPackGroup = new HashMap<>();
        for (DynamicObject task : tasks) {
            // The status is cleared on every loaded task, whether its line was approved or
            // rejected.
            task.set("approvestatus", "");
            long taskid = task.getLong("id");
            DynamicObject dynamicObject = successMap.get(taskid);
            if (dynamicObject != null) {
                if (successMap.containsKey(taskid)) {
                    String approvetype = dynamicObject.getString("approvetype");//操作类型
                    IPsscTaskApproveHandler iPsscTaskApproveHandler = taskHandler.get(approvetype);//各自的处理
                    if (iPsscTaskApproveHandler != null) {
                        // The handler gets both follow-up lists and the log list along with the
                        // loaded task and its approval line, so it can add entries that are used
                        // after commit and at the end of this method.
                        iPsscTaskApproveHandler.handler(needSyncDataTasks, needSendMsgTasks, logEntityList, task,
                                dynamicObject);
                    }
                    // 处理套餐分组
                    switch (approvetype) {
                        case "transmit":
                            PsscPackageGroupUtils.dealUnPackageData(task, unDealPackGroup, true);
                            break;
                        case "allocate":
                            PsscPackageGroupUtils.dealUnPackageData(task, unDealPackGroup, true);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // 套餐分组打包
        unDealPackGroup = PsscPackageGroupHelper.packageGroup(unDealPackGroup, 0L);
        if (unDealPackGroup.size() > 0) {
            for (DynamicObject task : tasks) {
                PsscPackageGroupUtils.dealPackageGroupInfo(task, unDealPackGroup, "id");
            }
        }
        // Tasks are saved only after package-group info is applied, and the handle logs are
        // written after the save.
        SaveServiceHelper.save(tasks);
        PsscHandleLogHelper.log(logEntityList);
    }

    /**
     * 功能描述: 事务提交后对任务执行同步数据和发送消息操作
     * 
     * @param e 操作事务中插件参数
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        // This runs after commit, using the lists filled during endOperationTransaction. Each
        // operation is called with null options, even when its list is empty.
        OperationServiceHelper.executeOperate("syncdata", "pssc_mytask",
                needSyncDataTasks.toArray(new DynamicObject[] {}), null);
        OperationServiceHelper.executeOperate("sendmsg", "pssc_mytask",
                needSendMsgTasks.toArray(new DynamicObject[] {}), null);
    }

}
