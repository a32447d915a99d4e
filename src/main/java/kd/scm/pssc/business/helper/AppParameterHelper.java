/*
 * Reads and writes the single pssc_parameter record that holds the application switches.
 * isReportControl reads reportcontrol, and saveReportControl creates the record when none exists
 * and turns that switch on. getParameter is also used by ReqApplyBillHelper to read kindcontrol.
 */
package kd.scm.pssc.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 应用参数（pssc_parameter）
 */
public class AppParameterHelper {
    private static final String PARAMETER = "pssc_parameter";

    /**
     * 提报时间管控是否开启
     */
    public static boolean isReportControl() {
        DynamicObject parameter = getParameter();
        // False both when no record has been saved yet and when the flag is off.
        return parameter != null && parameter.getBoolean("reportcontrol");
    }

    /**
     * 开启提报时间管控
     */
    public static void saveReportControl() {
        DynamicObject parameter = getParameter();
        if (parameter == null) {
            parameter = BusinessDataServiceHelper.newDynamicObject(PARAMETER);
        }
        parameter.set("reportcontrol", Boolean.TRUE);
        SaveServiceHelper.save(new DynamicObject[] {parameter});
    }

    /**
     * The one parameter record, or null before it is first saved.
     */
    static DynamicObject getParameter() {
        DynamicObject[] parameters = BusinessDataServiceHelper.load(PARAMETER, "id,reportcontrol,kindcontrol", null);
        // With several records, only the first one loaded is used.
        return parameters.length == 0 ? null : parameters[0];
    }
}
