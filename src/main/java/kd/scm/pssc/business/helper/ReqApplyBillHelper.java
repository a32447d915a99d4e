/*
 * Helpers for material request bills. One reads the kind-control switch from the shared
 * application parameter. Another asks the category service for purchasing orgs in one batch call,
 * and a third picks one org per row from that batch result. The last sets each row's
 * no-material-code flag.
 */
package kd.scm.pssc.business.helper;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 物料申请单公共方法
 */
public class ReqApplyBillHelper {
    private static final Log log = LogFactory.getLog(ReqApplyBillHelper.class);

    /**
     * 获取物料申请单中的类别大类的管控
     */
    public static boolean getKindParameter() {
        DynamicObject parameter = AppParameterHelper.getParameter();
        // False when no parameter record has been saved yet.
        return parameter != null && parameter.getBoolean("kindcontrol");
    }

    /**
     * 根据集采入参获取对应的采购组织
     * @param inParameterList
     * @param entityKey
     * @return
     */
    @SuppressWarnings("unchecked")
    public static Map<String,Map<String,Object>> getEBPurOrgData(List<Map<String,Object>> inParameterList, String entityKey) {
        // Returns null when the service gives no result or does not report success. Otherwise it
        // returns the data map from the result.
        log.info("调用集采目录的采购组织服务入参parameter1:{}，parameter2:{}",SerializationUtils.toJsonString(inParameterList),entityKey);
        // One remote call covers every input; its data map is read later by getEBPurOrg, using
        // keys of the form orgId_materialId_bizType.
        Map<String,Object> result =  (Map<String,Object>)DispatchServiceHelper.invokeBizService("bd", "pbd", "ICategoryService", "batchGetPurChaseOrg", new Object[] { inParameterList,entityKey });
        log.info("调用集采目录的采购组织服务出参结果:{}",SerializationUtils.toJsonString(result));
        Map<String,Map<String,Object>> data = null;
        if(result != null){
            Boolean success = (Boolean)result.get("success");
            if(Boolean.TRUE.equals(success)) {
                data = (Map<String, Map<String, Object>>) result.get("data");
            }
        }
        return data;
    }

    /**
     * 从集采结果中取该组织、物料、业务类型（A：2，B：3）的采购组织（bos_org），没有时为 null
     */
    public static DynamicObject getEBPurOrg(Map<String, Map<String, Object>> data, Long orgId, String reqKind,
            Long materialMasterId, DynamicObject row) {
        // Null data, which getEBPurOrgData returns when the call fails, means there is no org.
        if (data == null) {
            return null;
        }
        // Example: org 10, material 55 and kind A give key 10_55_2; a kind other than A or B gives
        // 10_55_null.
        String bizType = "A".equals(reqKind) ? "2" : "B".equals(reqKind) ? "3" : null;
        Map<String, Object> purOrg = data.get(orgId + "_" + materialMasterId + "_" + bizType);
        Object purOrgId = purOrg == null ? null : purOrg.get("purorg");
        // The org is loaded through the cache; a key with no entry or no purorg value gives null.
        return purOrgId == null ? null : BusinessDataServiceHelper.loadSingleFromCache(purOrgId, "bos_org");
    }

    /**
     * 无物料编码标识
     */
    public static void setUnMaterialTag(DynamicObject row) {
        // The flag reflects the row at the time of the call: true exactly when it has no material
        // master.
        row.set("unmaterialtag", row.getDynamicObject("materialmasterid") == null);
    }

    public static void batchSetUnMaterialTag(DynamicObjectCollection rows) {
        for (DynamicObject row : rows) {
            setUnMaterialTag(row);
        }
    }
}
