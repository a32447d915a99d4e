/*
 * Holds the notice text for a bill type and org pair that may not submit now.
 */
package kd.scm.pssc.business.pojo;

/**
 * 不在允许提报时间内的单据类型与组织的提示
 */
public class TimeSettingBillTypeInfo {
    private final String notice;

    public TimeSettingBillTypeInfo(String notice) {
        this.notice = notice;
    }

    public String getNotice() {
        return notice;
    }
}
