/*
 * Saves a batch of collected log entries as pssc_handlelog records, loading each entry's user from
 * the cache.
 */
package kd.scm.pssc.common.log;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 任务处理日志（pssc_handlelog）
 */
public class PsscHandleLogHelper {
    public static void log(List<HandleLogEntity> logList) {
        // Records are built in list order and saved together, so one save call covers the whole
        // batch.
        DynamicObject[] logs = new DynamicObject[logList.size()];
        for (int i = 0; i < logs.length; i++) {
            HandleLogEntity entity = logList.get(i);
            DynamicObject log = BusinessDataServiceHelper.newDynamicObject("pssc_handlelog");
            log.set("taskid", entity.getTaskId());
            log.set("tasknumber", entity.getTaskNumber());
            log.set("approvetype", entity.getApproveType());
            log.set("opinion", entity.getOpinion());
            log.set("user", BusinessDataServiceHelper.loadSingleFromCache(entity.getUserId(), "bos_user"));
            log.set("time", entity.getTime());
            logs[i] = log;
        }
        SaveServiceHelper.save(logs);
    }
}
