/*
 * Runs save, setdefault and delete on package groups through the in-memory host and checks what
 * was stored. It covers handler user and status stamping, the single-default rule and rule-row
 * validation messages. It also checks the last-updater stamp on a task approval save.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/** pssc_packagegroup, and the last-updater stamp. */
class PackageGroupJobsTest extends OperationTestBase {

    /**
     * enable is the string "1" or "0", matching the enable = "1" filter used when the default
     * group is loaded.
     */
    DynamicObject group(boolean isDefault, String enable) {
        return record("pssc_packagegroup", "default", isDefault, "enable", enable);
    }

    @Test
    void saveTakesHandlersOperatorAndMakesOtherGroupsNonDefault() {
        DynamicObject oldDefault = save(group(true, "1"));
        DynamicObject category = save(record("bd_materialgroup", "number", "C-1"));
        DynamicObject group = group(true, "1");
        // The handler's operatorid is the test user, which save is expected to copy into
        // handleuser.
        group.set("handler", save(record("bd_operator", "name", "buyer", "operatorid", user)));
        row(group, "entryentity", "category", category);

        assertTrue(run("save", group).isSuccess());

        DynamicObject saved = stored(group);
        assertEquals(user.getPkValue(), saved.get("handleuser_id"));
        // Status becomes C with a handler; the next test keeps status A when there is none.
        assertEquals("C", saved.getString("status"));
        assertEquals(user.getPkValue(), saved.get("lastupdateuser_id"));
        assertTrue(saved.getBoolean("default"));
        // switchToUnDefault runs on save: the new default stays and the earlier one is cleared.
        assertFalse(stored(oldDefault).getBoolean("default"));
    }

    @Test
    void saveWithoutHandlerOrDefaultKeepsStatusAndOtherDefault() {
        DynamicObject oldDefault = save(group(true, "1"));
        DynamicObject group = group(false, "1");
        group.set("status", "A");
        row(group, "entryentity", "material", save(record("bd_material", "number", "M-1")));

        run("save", group);

        assertEquals("A", stored(group).getString("status"));
        // A non-default save leaves other defaults alone, since switchToUnDefault returns early
        // when no incoming bill is default.
        assertTrue(stored(oldDefault).getBoolean("default"));
    }

    @Test
    void saveRefusesRowsWithBothOrNeitherAndRepeatedCategoryOrMaterial() {
        DynamicObject category = save(record("bd_materialgroup", "number", "C-1"));
        DynamicObject material = save(record("bd_material", "number", "M-1"));
        DynamicObject group = group(false, "1");
        row(group, "entryentity", "category", category);
        row(group, "entryentity");
        // Row 3 sets both fields and repeats row 1's category, so it draws two messages; row 4
        // repeats row 3's material.
        row(group, "entryentity", "category", category, "material", material);
        row(group, "entryentity", "material", material);

        OperationResult result = run("save", group);

        // Row-content messages for all rows come first, then the repeats, each citing the first
        // row that used the value.
        assertEquals(Arrays.asList("打包规则分录第2行，请录入物料分类或物料。", "打包规则分录第3行，不允许同时录入物料及物料分类。",
                "打包规则分录第1行与第3行的物料分类重复。", "打包规则分录第3行与第4行的物料重复。"), messages(result));
        // A refused save stores nothing.
        assertNull(stored(group));
    }

    @Test
    void setDefaultMakesTheOneGroupDefaultAndEnabled() {
        DynamicObject oldDefault = save(group(true, "1"));
        DynamicObject group = save(group(false, "0"));

        assertTrue(run("setdefault", group).isSuccess());

        assertTrue(stored(group).getBoolean("default"));
        // Setting a group as default also enables it.
        assertEquals("1", stored(group).getString("enable"));
        assertFalse(stored(oldDefault).getBoolean("default"));
    }

    @Test
    void setDefaultRefusesTwoGroupsAndAGroupAlreadyDefaultAndEnabled() {
        DynamicObject first = save(group(false, "1"));
        DynamicObject second = save(group(false, "1"));
        // Choosing two groups at once is refused, and neither group is changed.
        assertEquals(Collections.singletonList("只能选择一个方案设为默认。"), messages(run("setdefault", first, second)));
        assertFalse(stored(first).getBoolean("default"));

        DynamicObject already = save(group(true, "1"));
        assertEquals(Collections.singletonList("已设为默认，无需再设置。"), messages(run("setdefault", already)));

        // A default but disabled group is not refused; the operation enables it.
        DynamicObject disabledDefault = save(group(true, "0"));
        assertTrue(run("setdefault", disabledDefault).isSuccess());
        assertEquals("1", stored(disabledDefault).getString("enable"));
    }

    @Test
    void deleteOfDefaultGroupWarnsAndDeletes() {
        DynamicObject group = save(group(true, "1"));

        OperationResult result = run("delete", group);

        assertTrue(result.isSuccess());
        // The warning arrives with a successful result, and the group is still deleted.
        assertEquals(Collections.singletonList("默认打包方案删除后，将无法自动打包。"), messages(result));
        assertNull(stored(group));
    }

    @Test
    void billCommonOpStampsLastUpdaterOnTaskApprovalSave() {
        // The same last-updater stamp is checked on pssc_task_approve.
        DynamicObject approval = record("pssc_task_approve", "billstatus", "A");

        assertTrue(run("save", approval).isSuccess());

        assertEquals(user.getPkValue(), stored(approval).get("lastupdateuser_id"));
        // Only that a time was stamped is checked, not its value.
        assertTrue(stored(approval).getDate("lastupdatetime") != null);
    }
}
