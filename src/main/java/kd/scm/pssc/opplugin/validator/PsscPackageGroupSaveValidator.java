/*
 * Validates the entry rows of each packaging rule on save. Every row must carry exactly one of a
 * material category or a material. Category and material numbers are also checked row by row
 * through PsscPackageGroupUtils.validateBaseData, which shares one map per field across the rows
 * of a bill, and any non-blank text it returns becomes an error.
 */
package kd.scm.pssc.opplugin.validator;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.scm.pssc.common.utils.PsscPackageGroupUtils;

/**
 * 打包规则保存校验
 *
 */
public class PsscPackageGroupSaveValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();
            //判断产品和分类字段不能同时为空
            DynamicObjectCollection entryEntity = bill.getDynamicObjectCollection("entryentity");
            // i is the 1-based row number used in the messages. The first row reports as 1.
            int i = 0;
            // The maps are recreated for each bill, so numbers seen in one bill never affect the
            // checks on another bill in the same batch.
            Map<String,Integer> categoryMap = new HashMap<>();
            Map<String,Integer> materialMap = new HashMap<>();
            for (DynamicObject row : entryEntity) {
                i++;
                String categoryNumber = row.getString("category.number");
                String materialNumber = row.getString("material.number");
                long category = row.getLong("category_id");
                long material = row.getLong("material_id");
                // An id of 0 means the field is empty. For example, a third row with neither field
                // filled reports row 3 as missing both.
                if(category == 0 && material == 0){
                    addErrorMessage(dataEntity,String.format(
                            ResManager.loadKDString("打包规则分录第%1$s行，请录入物料分类或物料。","PsscPackageGroupSaveValidator_0","scm-pssc-opplugin"),i));
                }else if(category != 0 && material != 0){
                    addErrorMessage(dataEntity,String.format(
                            ResManager.loadKDString("打包规则分录第%1$s行，不允许同时录入物料及物料分类。","PsscPackageGroupSaveValidator_1","scm-pssc-opplugin"),i));
                }
                // These checks run even when the row already failed above, so one row can produce
                // several errors.
                addErrorInfo(dataEntity,PsscPackageGroupUtils.validateBaseData("category",categoryMap,i,categoryNumber));
                addErrorInfo(dataEntity,PsscPackageGroupUtils.validateBaseData("material",materialMap,i,materialNumber));
            }

        }
    }
    private void addErrorInfo(ExtendedDataEntity dataEntity,String message) {
        // A null or blank result from the helper means the value passed, and no error is added.
        if(StringUtils.isNotBlank(message)){
            addErrorMessage(dataEntity,message);
        }
    }
}
