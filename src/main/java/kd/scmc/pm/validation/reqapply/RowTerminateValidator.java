/*
 * Refuses reverse approval of a bill that has any terminated entry row, and reports all such rows
 * of that bill in one message.
 */
package kd.scmc.pm.validation.reqapply;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.mpscmm.msbd.common.enums.RowTerminateStatusEnum;

/**
 * 物料申请单行终止专门的校验器
 */
public class RowTerminateValidator extends AbstractValidator {
    @Override
    public void validate() {
        for (ExtendedDataEntity data : dataEntities) {
            DynamicObject bill = data.getDataEntity();
            DynamicObjectCollection entrys = bill.getDynamicObjectCollection("billentry");
            // Bills with null or empty entries pass without a message.
            if (entrys != null && entrys.size() > 0) {
                int size = entrys.size();
                // Row numbers are 1-based and comma separated. Example: terminated rows at indexes
                // 0 and 2 build "1,3,", which becomes "1,3" in the message.
                StringBuilder rowIndex = new StringBuilder();
                for (int i = 0; i < size; i++) {
                    DynamicObject entry = entrys.get(i);
                    String rowTerminateStatus = entry.getString("rowterminatestatus");
                    if (RowTerminateStatusEnum.ROWTERMINATE.getValue().equals(rowTerminateStatus)) {
                        rowIndex.append(i + 1);
                        rowIndex.append(',');
                    }
                }

                // A length of zero means no row was terminated, so no message is added; otherwise
                // the last character, always a comma, is cut off.
                int length = rowIndex.length();
                if (length > 0)
            		addMessage(data, String.format(ResManager.loadKDString("物料明细第%1$s行已经终止，不能反审核。", "RowTerminateValidator_0", "scmc-pm-opplugin", new Object[0]), rowIndex.substring(0, length - 1)), ErrorLevel.Error);
            }
        }
    }
}
