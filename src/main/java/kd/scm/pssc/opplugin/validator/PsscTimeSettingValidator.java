/*
 * Checks the allowed submission time rows of each time setting on save. Within a row, dateto must
 * not be earlier than datefrom. Each row's datefrom must not be earlier than the previous row's
 * dateto, so the periods run in entry order without overlapping.
 */
package kd.scm.pssc.opplugin.validator;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 时间设置校验
 *
 */
public class PsscTimeSettingValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject row = dataEntity.getDataEntity();
            DynamicObjectCollection timeentity = row.getDynamicObjectCollection("timeentity");
            for (int i = 0; i < timeentity.size(); i++) {
                DynamicObject currRow = timeentity.get(i);
                Date currDateFrom = currRow.getDate("datefrom");
                Date currDateTo = currRow.getDate("dateto");
                // A row with no start date is skipped entirely, including the comparison with the
                // previous row.
                if(currDateFrom != null){
                    // The comparison uses before, which is strict, so a row whose start and end
                    // are equal passes. Only an end earlier than the start is reported.
                    if(currDateTo != null && currDateTo.before(currDateFrom)){
                        this.addErrorMessage(dataEntity,String.format(
                                ResManager.loadKDString("允许提报时间第%1$s行的起始时间应小于结束时间。","PsscTimeSettingValidator_1","scm-pssc-opplugin")
                                ,i+1));
                    }
                    // Only the row just above is compared, not every earlier row. For example, a
                    // row 2 starting at 10:00 after a row 1 ending at 12:00 reports row 2.
                    if(i>0){
                        DynamicObject preRow = timeentity.get(i-1);
                        if(preRow != null){
                            Date dateto = preRow.getDate("dateto");
                            // A previous row with no end date puts no limit on the current row's
                            // start.
                            if(dateto != null && currDateFrom.before(dateto)){
                                this.addErrorMessage(dataEntity,String.format(
                                        ResManager.loadKDString("允许提报时间第%1$s行的起始时间应大于上一行的结束时间。","PsscTimeSettingValidator_0","scm-pssc-opplugin")
                                        ,i+1));
                            }
                        }
                    }
                }
            }
        }
    }
}
