/*
 * Decides which bill-type and org pairs may not submit at the given year-less time. It loads the
 * enabled settings for every requested bill type in one query. For each pair, it checks whether a
 * setting of that bill type controls the org and whether any such setting's time rows contain the
 * time. The map it returns is read through getNoticeByBillTypeAndOrgId.
 */
package kd.scm.pssc.business.helper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pssc.business.pojo.BillTypeOrgPair;
import kd.scm.pssc.business.pojo.TimeSettingBillTypeInfo;
import kd.scm.pssc.business.pojo.TimeSettingParam;

/**
 * 提报时间设置（pssc_timesetting）匹配
 */
public class ReqTimeSettingHelper {

    /**
     * A pair that an enabled setting of its bill type controls for its org, and whose year-less time
     * lies in no allowed row of those settings, gets a notice.
     */
    public static Map<BillTypeOrgPair, TimeSettingBillTypeInfo> matchNoticeInfo(TimeSettingParam param) {
        Set<Long> billTypeIds = new HashSet<>();
        for (BillTypeOrgPair pair : param.getBillTypeOrgInfoSet()) {
            billTypeIds.add(pair.getBillTypeId());
        }
        // One load serves every pair; an empty pair set still runs it but yields an empty map.
        QFilter filter = new QFilter("enable", "=", "1").and("billtype", "in", billTypeIds);
        DynamicObject[] settings = BusinessDataServiceHelper.load("pssc_timesetting",
                "id,billtype,enable,entryentity.controlorgid,entryentity.control,timeentity.starttimestamp,timeentity.endtimestamp",
                filter.toArray());
        Map<BillTypeOrgPair, TimeSettingBillTypeInfo> result = new HashMap<>();
        for (BillTypeOrgPair pair : param.getBillTypeOrgInfoSet()) {
            boolean controlled = false;
            // Example: a pair with two controlling settings, one whose rows hold the time and one
            // whose rows don't, gets no notice; a pair no setting controls never gets one.
            boolean allowed = false;
            for (DynamicObject setting : settings) {
                if (setting.getLong("billtype_id") == pair.getBillTypeId() && controls(setting, pair.getOrgId())) {
                    controlled = true;
                    // Accumulating with OR means one allowing setting is enough, whatever the
                    // other controlling settings say.
                    allowed |= inTime(setting, param.getTime());
                }
            }
            if (controlled && !allowed) {
                result.put(pair, new TimeSettingBillTypeInfo(ResManager.loadKDString("当前时间不在允许提报时间内，不允许提交。",
                        "ReqTimeSettingHelper_0", "scm-pssc-business")));
            }
        }
        return result;
    }

    public static String getNoticeByBillTypeAndOrgId(Map<BillTypeOrgPair, TimeSettingBillTypeInfo> result, long billtypeId,
            long orgId) {
        // The lookup works because BillTypeOrgPair compares by value; null means the pair may
        // submit.
        TimeSettingBillTypeInfo info = result.get(new BillTypeOrgPair(billtypeId, orgId));
        return info == null ? null : info.getNotice();
    }

    /**
     * A row counts only when its org matches and its control flag is on.
     */
    private static boolean controls(DynamicObject setting, long orgId) {
        for (DynamicObject row : setting.getDynamicObjectCollection("entryentity")) {
            if (row.getLong("controlorgid_id") == orgId && row.getBoolean("control")) {
                return true;
            }
        }
        return false;
    }

    private static boolean inTime(DynamicObject setting, long time) {
        for (DynamicObject row : setting.getDynamicObjectCollection("timeentity")) {
            long start = row.getLong("starttimestamp");
            long end = row.getLong("endtimestamp");
            // A row that runs over the year end has a year-less end before its start.
            if (start <= end ? start <= time && time <= end : start <= time || time <= end) {
                return true;
            }
        }
        return false;
    }
}
