/*
 * Assigns tasks to a package group. It loads either the named group or the enabled default one and
 * gathers the materials and categories listed in the group's rows. It then looks up each task
 * material's category and marks the task when either its material or that category is listed.
 * Input and output are keyed by task id, and the output holds only matched tasks.
 */
package kd.scm.pssc.business.helper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 套餐分组打包
 */
public class PsscPackageGroupHelper {

    /**
     * 任务 id -> {material} 中，物料或其物料分类在分组分录中的任务得到 {packagegroup: 分组 id}。groupId 为 0 时取启用的默认分组；
     * 没有分组时结果为空。
     */
    public static Map<Long, JSONObject> packageGroup(Map<Long, JSONObject> unDealPackGroup, long groupId) {
        Map<Long, JSONObject> result = new HashMap<>();
        QFilter groupFilter = groupId == 0L ? new QFilter("default", "=", Boolean.TRUE).and("enable", "=", "1")
                : new QFilter("id", "=", groupId);
        DynamicObject[] groups = BusinessDataServiceHelper.load("pssc_packagegroup", "id,entryentity.category,entryentity.material",
                groupFilter.toArray());
        // The group load runs even when there are no tasks; either emptiness gives an empty map.
        if (groups.length == 0 || unDealPackGroup.isEmpty()) {
            return result;
        }
        // With several enabled default groups, only the first one loaded is used.
        DynamicObject group = groups[0];
        Set<Long> groupMaterials = new HashSet<>();
        Set<Long> groupCategories = new HashSet<>();
        // A row that sets only a category or only a material adds 0 to the other set, which is why
        // the match below ignores 0.
        for (DynamicObject row : group.getDynamicObjectCollection("entryentity")) {
            groupMaterials.add(row.getLong("material_id"));
            groupCategories.add(row.getLong("category_id"));
        }
        Set<Long> materialIds = new HashSet<>();
        for (JSONObject info : unDealPackGroup.values()) {
            materialIds.add(info.getLong("material"));
        }
        Map<Long, Long> categoryOfMaterial = new HashMap<>();
        for (DynamicObject material : BusinessDataServiceHelper.load("bd_material", "id,category",
                new QFilter("id", "in", materialIds).toArray())) {
            categoryOfMaterial.put(material.getLong("id"), material.getLong("category_id"));
        }
        for (Map.Entry<Long, JSONObject> task : unDealPackGroup.entrySet()) {
            Long materialId = task.getValue().getLong("material");
            Long categoryId = categoryOfMaterial.get(materialId);
            // Example: a task with material 7 whose category is 3 matches a group that lists
            // category 3 even though material 7 is not listed.
            if ((materialId != 0L && groupMaterials.contains(materialId))
                    || (categoryId != null && categoryId != 0L && groupCategories.contains(categoryId))) {
                JSONObject info = new JSONObject();
                info.put("packagegroup", group.getLong("id"));
                result.put(task.getKey(), info);
            }
        }
        return result;
    }
}
