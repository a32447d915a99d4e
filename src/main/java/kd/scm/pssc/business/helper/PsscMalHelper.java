/*
 * Collects the distinct materials of the given entities and asks the mall goods service to check
 * them in one call, returning the service's reply map.
 */
package kd.scm.pssc.business.helper;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 商城采购
 */
public class PsscMalHelper {
    /**
     * 商城服务对任务物料的答复 {success, message}；没有任务有物料时为 null
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> malPurchase(OperateOption option, ExtendedDataEntity[] dataEntities) {
        // LinkedHashSet drops repeated materials and keeps first-seen order.
        Set<Long> materialIds = new LinkedHashSet<>();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            long materialId = dataEntity.getDataEntity().getLong("material_id");
            // Entities with no material (id 0) are skipped; if none remain, the service is not
            // called and null is returned.
            if (materialId != 0L) {
                materialIds.add(materialId);
            }
        }
        if (materialIds.isEmpty()) {
            return null;
        }
        return (Map<String, Object>) DispatchServiceHelper.invokeBizService("scm", "mal", "MalGoodsService", "checkGoods",
                new Object[] {materialIds});
    }
}
