/*
 * Input for matchNoticeInfo: the time to test and the set of pairs to check.
 */
package kd.scm.pssc.business.pojo;

import java.util.HashSet;
import java.util.Set;

/**
 * 提报时间匹配参数：单据、去掉年份的当前时间、待匹配的单据类型与组织
 */
public class TimeSettingParam {
    private final String entityKey;
    private final long time;
    /**
     * The getter hands out this set itself, so callers add pairs to it directly; pairs equal by
     * value are kept once.
     */
    private final Set<BillTypeOrgPair> billTypeOrgInfoSet = new HashSet<>();

    public TimeSettingParam(String entityKey, long time) {
        this.entityKey = entityKey;
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public Set<BillTypeOrgPair> getBillTypeOrgInfoSet() {
        return billTypeOrgInfoSet;
    }
}
