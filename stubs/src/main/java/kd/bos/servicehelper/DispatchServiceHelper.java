// Stand-in of the host platform's call to a service of another application. Each stand-in service
// answers from the records of MemoryStore.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class DispatchServiceHelper {
    @SuppressWarnings("unchecked")
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        String service = cloudId + "/" + appId + "/" + serviceName + "." + methodName;
        // In this stub only the three listed service methods answer, from MemoryStore records, and
        // any other name throws IllegalArgumentException; the platform's call instead reaches the
        // named service method of the named cloud and app.
        switch (service) {
            case "scmc/pm/PurApplyService.getPurApplyChangeStatus":
                return purApplyChangeStatus((Collection<Long>) args[0]);
            case "bd/pbd/ICategoryService.batchGetPurChaseOrg":
                return batchGetPurChaseOrg((List<Map<String, Object>>) args[0]);
            case "scm/mal/MalGoodsService.checkGoods":
                return checkGoods((Collection<Long>) args[0]);
            default:
                throw new IllegalArgumentException("no such service: " + service);
        }
    }

    /** id -> true when that pm_purapplybill has changestatus "B". */
    private static Map<Long, Boolean> purApplyChangeStatus(Collection<Long> ids) {
        Map<Long, Boolean> changing = new HashMap<>();
        for (DynamicObject bill : MemoryStore.load("pm_purapplybill", new QFilter("id", "in", ids).toArray())) {
            changing.put(bill.getLong("id"), "B".equals(bill.getString("changestatus")));
        }
        return changing;
    }

    /** {success, data}: orgId_baseDataId_bizType -> {purorg: id}, from the pbd_catalog records. */
    private static Map<String, Object> batchGetPurChaseOrg(List<Map<String, Object>> parameters) {
        Map<String, Map<String, Object>> data = new HashMap<>();
        for (Map<String, Object> parameter : parameters) {
            QFilter filter = new QFilter("org", "=", parameter.get("orgId"))
                    .and("material", "=", parameter.get("baseDataId"))
                    .and("biztype", "=", parameter.get("bizType"));
            for (DynamicObject catalog : MemoryStore.load("pbd_catalog", filter.toArray())) {
                Map<String, Object> purOrg = new HashMap<>();
                purOrg.put("purorg", catalog.getLong("purorg_id"));
                data.put(parameter.get("orgId") + "_" + parameter.get("baseDataId") + "_" + parameter.get("bizType"), purOrg);
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }

    /** {success, message}: success when the mall holds goods (mal_goods) for every material. */
    private static Map<String, Object> checkGoods(Collection<Long> materialIds) {
        List<Long> missing = new ArrayList<>();
        for (Long materialId : materialIds) {
            if (MemoryStore.load("mal_goods", new QFilter("material", "=", materialId).toArray()).length == 0) {
                missing.add(materialId);
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", missing.isEmpty());
        result.put("message", missing.isEmpty() ? "" : "商城没有物料" + missing + "的商品。");
        return result;
    }
}
