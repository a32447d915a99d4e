package kd.scm.pssc.opplugin.save;

import java.util.Calendar;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.scm.pssc.business.helper.AppParameterHelper;
import kd.scm.pssc.opplugin.validator.PsscTimeSettingValidator;

/**
 * 时间设置保存操作插件
 *
 */

public class PsscTimeSettingSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("entryentity.controlorgid");
        e.getFieldKeys().add("entryentity.control");
        e.getFieldKeys().add("timeentity.datefrom");
        e.getFieldKeys().add("timeentity.dateto");
        e.getFieldKeys().add("timeentity.starttimestamp");
        e.getFieldKeys().add("timeentity.endtimestamp");
        e.getFieldKeys().add("billtype");
        e.getFieldKeys().add("type");
        e.getFieldKeys().add("id");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new PsscTimeSettingValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // One enabled bill in the batch is enough to trigger the report-control check below.
        boolean hasEnable = false;
        for(DynamicObject dataEntity : dataEntities){
            String enable = dataEntity.getString("enable");
            if("1".equals(enable)){
                hasEnable = true;
            }
            DynamicObjectCollection timeentity = dataEntity.getDynamicObjectCollection("timeentity");
            for(DynamicObject row : timeentity){
                // 年份置零
                Calendar start = Calendar.getInstance();
                // Both dates must be present, because Calendar.setTime throws NullPointerException
                // on a null date.
                start.setTime(row.getDate("datefrom"));
                // Rows with the same month, day and time in different years get equal timestamps;
                // the default time zone also applies.
                start.set(Calendar.YEAR, 0);
                Calendar end = Calendar.getInstance();
                end.setTime(row.getDate("dateto"));
                end.set(Calendar.YEAR, 0);
                // The values are milliseconds and lie far before 1970, so they are negative.
                // Within the same year a later date still gives a larger value, so March 1 is
                // larger than February 1.
                row.set("starttimestamp", start.getTimeInMillis());
                row.set("endtimestamp", end.getTimeInMillis());
            }
        }

        // The parameter is checked once for the whole batch, after all rows have their timestamps.
        if(!AppParameterHelper.isReportControl() && hasEnable){
            AppParameterHelper.saveReportControl();
        }

    }
}
