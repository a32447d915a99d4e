/*
 * Immutable record of one task approval action. AbstractPsscTaskApproveHandler builds it, and
 * PsscHandleLogHelper turns it into a saved pssc_handlelog record.
 */
package kd.scm.pssc.common.log;

import java.util.Date;

/**
 * 任务处理日志
 */
public class HandleLogEntity {
    private final long taskId;
    private final String taskNumber;
    private final String approveType;
    private final String opinion;
    /**
     * Only the user id is kept here; the user record is loaded from the cache when the log is
     * saved.
     */
    private final long userId;
    private final Date time;

    public HandleLogEntity(long taskId, String taskNumber, String approveType, String opinion, long userId, Date time) {
        this.taskId = taskId;
        this.taskNumber = taskNumber;
        this.approveType = approveType;
        this.opinion = opinion;
        this.userId = userId;
        this.time = time;
    }

    public long getTaskId() {
        return taskId;
    }

    public String getTaskNumber() {
        return taskNumber;
    }

    public String getApproveType() {
        return approveType;
    }

    public String getOpinion() {
        return opinion;
    }

    public long getUserId() {
        return userId;
    }

    public Date getTime() {
        return time;
    }
}
