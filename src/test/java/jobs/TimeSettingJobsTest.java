/*
 * Tests saving and enabling the time setting that limits when a direct requisition may be
 * submitted, and the submit check that applies it. setting builds a setting for billType with one
 * control row for org and one time row per pair of dates. Saving or enabling an active setting
 * switches on the report-control parameter that the submit check depends on. The current time is
 * set through TimeServiceHelper.setNow, and only month and day are compared, so ranges entered for
 * 2021 govern times in 2026.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pssc.business.helper.AppParameterHelper;

/** pssc_timesetting, and the submit-time check of a direct requisition. */
class TimeSettingJobsTest extends OperationTestBase {
    DynamicObject org;
    DynamicObject billType;

    @BeforeEach
    void masterData() {
        org = save(record("bos_org", "name", "factory"));
        billType = save(record("bos_billtype", "number", "pm_requirapplybill_BT_S"));
    }

    /**
     * month runs from 1 to 12 and is shifted to Calendar's months, which count from 0: date(2021,
     * 3, 1) is 1 March 2021.
     */
    static Date date(int year, int month, int day) {
        return new GregorianCalendar(year, month - 1, day).getTime();
    }

    /**
     * fromTo holds dates in pairs, start then end. An odd count throws on the missing end.
     */
    DynamicObject setting(String enable, Date... fromTo) {
        DynamicObject setting = record("pssc_timesetting", "billtype", billType, "enable", enable);
        row(setting, "entryentity", "controlorgid", org, "control", true);
        for (int i = 0; i < fromTo.length; i += 2) {
            row(setting, "timeentity", "datefrom", fromTo[i], "dateto", fromTo[i + 1]);
        }
        return setting;
    }

    @Test
    void saveStoresYearlessTimestampsAndTurnsReportControlOnForEnabledSetting() {
        DynamicObject setting = setting("1", date(2021, 3, 1), date(2021, 3, 10));

        assertTrue(run("save", setting).isSuccess());

        DynamicObject row = stored(setting).getDynamicObjectCollection("timeentity").get(0);
        // The expected start is 1 March with the year set to 0, so a 2021 start is stored the same
        // as a 2026 one.
        Calendar start = new GregorianCalendar(2026, Calendar.MARCH, 1);
        start.set(Calendar.YEAR, 0);
        assertEquals(start.getTimeInMillis(), row.getLong("starttimestamp"));
        assertTrue(row.getLong("endtimestamp") > row.getLong("starttimestamp"));
        assertEquals(user.getPkValue(), stored(setting).get("lastupdateuser_id"));
        assertTrue(AppParameterHelper.isReportControl());
    }

    @Test
    void saveOfDisabledSettingLeavesReportControlOff() {
        run("save", setting("0", date(2021, 3, 1), date(2021, 3, 10)));
        assertFalse(AppParameterHelper.isReportControl());
    }

    @Test
    void saveRefusesRowsThatRunBackwardsOrOverlap() {
        // Row 1 runs backwards, from 10 March to 1 March. Row 2 starts on 1 February, before row 1
        // ends. Row 3 starts on row 2's end date, 1 April, and the test expects no message for it.
        DynamicObject setting = setting("1", date(2021, 3, 10), date(2021, 3, 1), date(2021, 2, 1), date(2021, 4, 1),
                date(2021, 4, 1), date(2021, 5, 1));

        OperationResult result = run("save", setting);

        assertEquals(Arrays.asList("允许提报时间第1行的起始时间应小于结束时间。", "允许提报时间第2行的起始时间应大于上一行的结束时间。"), messages(result));
        // A refused save stores nothing and leaves report control off.
        assertEquals(null, stored(setting));
        assertFalse(AppParameterHelper.isReportControl());
    }

    @Test
    void enableTurnsReportControlOn() {
        DynamicObject setting = save(setting("0"));
        assertTrue(run("enable", setting).isSuccess());
        assertEquals("1", stored(setting).getString("enable"));
        assertTrue(AppParameterHelper.isReportControl());
    }

    @Test
    void submitOfDirectRequisitionIsRefusedOutsideTheAllowedTimeOnly() {
        // Only June is allowed.
        run("save", setting("1", date(2021, 6, 1), date(2021, 6, 30)));
        DynamicObject direct = requisition("1");
        DynamicObject otherOrg = requisition("1");
        otherOrg.set("org", save(record("bos_org", "name", "other")));
        DynamicObject notDirect = requisition("2");

        // On 15 July only the type 1 requisition of the controlled org is refused. The one for
        // another org and the one of type 2 both pass.
        TimeServiceHelper.setNow(date(2026, 7, 15));
        OperationResult outside = run("submit", direct, otherOrg, notDirect);
        assertEquals(Collections.singletonList("当前时间不在允许提报时间内，不允许提交。"), messages(outside));
        assertEquals(Arrays.asList(otherOrg.getPkValue(), notDirect.getPkValue()), outside.getSuccessPkIds());

        TimeServiceHelper.setNow(date(2026, 6, 15));
        assertTrue(run("submit", direct).isSuccess());
    }

    @Test
    void submitInsideAnAllowedTimeThatRunsOverTheYearEndPasses() {
        // A range from 1 December to 31 January runs over the year end: 15 December falls inside
        // it and 15 June does not.
        run("save", setting("1", date(2021, 12, 1), date(2022, 1, 31)));
        TimeServiceHelper.setNow(date(2026, 12, 15));
        assertTrue(run("submit", requisition("1")).isSuccess());
        TimeServiceHelper.setNow(date(2026, 6, 15));
        assertFalse(run("submit", requisition("1")).isSuccess());
    }

    /**
     * Builds and saves a draft for the controlled org with one named row. Type 1 is the direct
     * kind that the time check covers.
     */
    DynamicObject requisition(String type) {
        DynamicObject bill = record("pm_requirapplybill", "org", org, "billtype", billType, "type", type, "billstatus", "A");
        row(bill, "billentry", "materialname", "bolts");
        return save(bill);
    }
}
