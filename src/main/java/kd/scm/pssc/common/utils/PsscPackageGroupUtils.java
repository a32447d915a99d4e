/*
 * Helpers for package groups. They keep the single default group when groups are saved or set as
 * default. They record waiting tasks in a task-id map that PsscPackageGroupHelper.packageGroup
 * reads and apply its result back to the tasks. They also report repeated categories or materials
 * within a group's rule rows.
 */
package kd.scm.pssc.common.utils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 套餐分组（pssc_packagegroup）公共方法
 */
public class PsscPackageGroupUtils {

    /**
     * 其中有默认分组时，其他默认分组改为非默认
     */
    public static void switchToUnDefault(DynamicObject[] bills) {
        Set<Object> defaultIds = new HashSet<>();
        for (DynamicObject bill : bills) {
            if (bill.getBoolean("default")) {
                defaultIds.add(bill.getPkValue());
            }
        }
        if (defaultIds.isEmpty()) {
            return;
        }
        // Excluding the incoming ids keeps the bills being saved default, including when several
        // of them are default.
        QFilter otherDefaults = new QFilter("default", "=", Boolean.TRUE).and("id", "not in", defaultIds);
        DynamicObject[] others = BusinessDataServiceHelper.load("pssc_packagegroup", "id,default", otherDefaults.toArray());
        for (DynamicObject other : others) {
            other.set("default", Boolean.FALSE);
        }
        // The other groups are saved here in their own save call, apart from the incoming bills.
        SaveServiceHelper.save(others);
    }

    /**
     * 记下待打包的任务：任务 id -> {material: 物料 id}；clear 时清空任务原分组
     */
    public static void dealUnPackageData(DynamicObject task, Map<Long, JSONObject> unDealPackGroup, boolean clear) {
        JSONObject info = new JSONObject();
        info.put("material", task.getLong("material_id"));
        // A repeated task id overwrites the earlier entry.
        unDealPackGroup.put(task.getLong("id"), info);
        if (clear) {
            task.set("packagegroup", null);
        }
    }

    /**
     * 按打包结果（任务 id -> {packagegroup: 分组 id}）设置任务的分组
     */
    public static void dealPackageGroupInfo(DynamicObject task, Map<Long, JSONObject> packageGroupInfo, String idKey) {
        // idKey names the task's id field; tasks missing from the result keep their current group,
        // which dealUnPackageData may already have cleared.
        JSONObject info = packageGroupInfo.get(task.getLong(idKey));
        if (info != null) {
            task.set("packagegroup", BusinessDataServiceHelper.loadSingleFromCache(info.getLong("packagegroup"), "pssc_packagegroup"));
        }
    }

    /**
     * 同一分组中物料分类或物料重复时返回提示，否则返回空串
     */
    public static String validateBaseData(String type, Map<String, Integer> seen, int row, String number) {
        // Blank numbers are neither checked nor recorded.
        if (StringUtils.isBlank(number)) {
            return "";
        }
        // seen maps each number to the first row that used it, so every later repeat cites that
        // row. Example: C-1 on rows 1, 3 and 5 reports 1 with 3, then 1 with 5.
        Integer earlierRow = seen.putIfAbsent(number, row);
        if (earlierRow == null) {
            return "";
        }
        // Any type other than category is reported as a material.
        String name = "category".equals(type)
                ? ResManager.loadKDString("物料分类", "PsscPackageGroupUtils_1", "scm-pssc-common")
                : ResManager.loadKDString("物料", "PsscPackageGroupUtils_2", "scm-pssc-common");
        return String.format(ResManager.loadKDString("打包规则分录第%1$s行与第%2$s行的%3$s重复。", "PsscPackageGroupUtils_0", "scm-pssc-common"),
                earlierRow, row, name);
    }
}
