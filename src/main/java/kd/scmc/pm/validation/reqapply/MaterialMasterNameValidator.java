/*
 * Checks each material request bill for entry rows where both the material master and the material
 * name are empty. A bill with such rows gets one error listing their 1-based numbers.
 */
package kd.scmc.pm.validation.reqapply;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;

/**
 * 物料申请单物料编码与物料名称不能同时为空的校验器
 */
public class MaterialMasterNameValidator extends AbstractValidator {
    @Override
    public void validate() {
        for (ExtendedDataEntity data : dataEntities) {
            DynamicObjectCollection entrys = data.getDataEntity().getDynamicObjectCollection("billentry");
            StringBuilder rowIndex = new StringBuilder();
            for (int i = 0; i < entrys.size(); i++) {
                DynamicObject entry = entrys.get(i);
                if (entry.getDynamicObject("materialmasterid") == null && StringUtils.isBlank(entry.getString("materialname"))) {
                    // Example: empty rows at indexes 0 and 2 build the text "1,3,".
                    rowIndex.append(i + 1);
                    rowIndex.append(',');
                }
            }
            // Cutting at length - 1 drops the trailing comma; a zero length means every row was
            // filled.
            int length = rowIndex.length();
            // One message per bill lists every row with neither.
            if (length > 0)
                addMessage(data, String.format(ResManager.loadKDString("物料明细第%1$s行物料编码和物料名称不能同时为空。", "MaterialMasterNameValidator_0", "scmc-pm-opplugin", new Object[0]), rowIndex.substring(0, length - 1)), ErrorLevel.Error);
        }
    }
}
