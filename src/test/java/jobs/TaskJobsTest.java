/*
 * Tests the task approval's audit and delete, the task's delete and tomal operations, and one
 * contract-matching validator that is called directly. masterData makes a buyer tied to user, a
 * purchasing group, a category, one material inside the category and one outside it, and an
 * enabled default package group whose rows list the category. task saves tasks with approval
 * status B. approval saves an approval at status B whose entries point to tasks by id string in
 * srcbillid. entry gives each entry an accepted result and an opinion derived from its type.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pssc.common.validator.SrcValidatorData;
import kd.scm.pssc.opplugin.validator.PsscMyTaskMatchOrderValidator;

/** pssc_mytask and pssc_task_approve. */
class TaskJobsTest extends OperationTestBase {
    DynamicObject buyer;
    DynamicObject purGroup;
    DynamicObject category;
    DynamicObject inGroup;
    DynamicObject notInGroup;
    DynamicObject defaultGroup;

    @BeforeEach
    void masterData() {
        buyer = save(record("bd_operator", "name", "buyer", "operatorid", user));
        purGroup = save(record("bd_operatorgroup", "number", "G-1"));
        category = save(record("bd_materialgroup", "number", "C-1"));
        inGroup = save(record("bd_material", "number", "M-1", "category", category));
        notInGroup = save(record("bd_material", "number", "M-2"));
        // Audit puts a task into this group when its material is in category: the transmit task
        // (inGroup) ends up here, while allocate (notInGroup) ends up with no group.
        defaultGroup = record("pssc_packagegroup", "default", true, "enable", "1");
        row(defaultGroup, "entryentity", "category", category);
        save(defaultGroup);
    }

    /**
     * approvestatus B is the value that the approval operations clear to an empty string. Priority
     * 1 is the value the priority tests change.
     */
    DynamicObject task(String number, DynamicObject material) {
        return save(record("pssc_mytask", "number", number, "material", material, "approvestatus", "B", "priority", "1"));
    }

    /**
     * Takes alternating task and entry arguments. For approval(t1, e1, t2, e2), e1 gets t1's id in
     * srcbillid and e2 gets t2's. An odd count throws on the missing entry.
     */
    DynamicObject approval(DynamicObject... tasksAndEntries) {
        DynamicObject approval = record("pssc_task_approve", "billstatus", "B");
        for (int i = 0; i < tasksAndEntries.length; i += 2) {
            DynamicObject entry = tasksAndEntries[i + 1];
            entry.set("srcbillid", tasksAndEntries[i].getString("id"));
            approval.getDynamicObjectCollection("entryentity").add(entry);
        }
        return save(approval);
    }

    /**
     * entryresult 1 marks the entry accepted. The opinion is the type plus " ok", and the handle
     * log repeats it.
     */
    static DynamicObject entry(String type, Object... namesAndValues) {
        DynamicObject entry = record("entryentity", namesAndValues);
        entry.set("approvetype", type);
        entry.set("entryresult", "1");
        entry.set("opinion", type + " ok");
        return entry;
    }

    @Test
    void auditAppliesEachApproveTypeRepackagesAndLogs() {
        DynamicObject sourceOrg = save(record("bos_org", "name", "sourcing"));
        DynamicObject otherGroup = save(record("pssc_packagegroup", "default", false));
        DynamicObject transmit = task("T-1", inGroup);
        DynamicObject priority = task("T-2", inGroup);
        DynamicObject target = task("T-3", inGroup);
        DynamicObject allocate = task("T-4", notInGroup);
        // allocate starts in otherGroup, and after the audit it has no package group.
        allocate.set("packagegroup", otherGroup);
        save(allocate);
        DynamicObject packageGroup = task("T-5", notInGroup);
        // reback starts with a handler. Audit removes the handler and sets handlestatus back to A.
        DynamicObject reback = task("T-6", inGroup);
        reback.set("handler", buyer);
        save(reback);
        DynamicObject approval = approval(
                transmit, entry("transmit", "newhandler", buyer, "newpurgroup", purGroup),
                priority, entry("priority", "priority", "3"),
                target, entry("target", "sourcetype", "2", "srctype", "3", "purmethod", "4"),
                allocate, entry("allocate", "newhandler", buyer, "newsourceorg", sourceOrg),
                packageGroup, entry("packagegroup", "packagegroup", otherGroup),
                reback, entry("reback"));

        // Redirects System.err into a buffer so the lines the audit writes can be checked. The
        // finally block restores the original stream even when the assertion fails; otherwise
        // later output would go into this buffer.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(log, true));
        try {
            assertTrue(run("audit", approval).isSuccess());
        } finally {
            System.setErr(stderr);
        }

        // target and reback are written through syncdata, and transmit and allocate through
        // sendmsg, each list in entry order.
        assertTrue(log.toString().contains("pssc_mytask.syncdata: success=true, saved=[" + target.getPkValue() + ", " + reback.getPkValue() + "]"));
        assertTrue(log.toString().contains("pssc_mytask.sendmsg: success=true, saved=[" + transmit.getPkValue() + ", " + allocate.getPkValue() + "]"));
        DynamicObject t = stored(transmit);
        // Transmit takes the handler and purchasing group from the entry, sets user as handleuser,
        // moves the task into the default group, copies the opinion and clears approvestatus.
        assertEquals(Arrays.asList(buyer.getPkValue(), purGroup.getPkValue(), user.getPkValue(), defaultGroup.getPkValue(), "transmit ok", ""),
                Arrays.asList(t.get("handler_id"), t.get("purgroup_id"), t.get("handleuser_id"), t.get("packagegroup_id"),
                        t.get("opinion"), t.get("approvestatus")));
        assertEquals("3", stored(priority).getString("priority"));
        assertEquals(Arrays.asList("2", "3", "4"), Arrays.asList(stored(target).getString("sourcetype"),
                stored(target).getString("srctype"), stored(target).getString("purmethod")));
        DynamicObject a = stored(allocate);
        assertEquals(Arrays.asList(sourceOrg.getPkValue(), buyer.getPkValue(), user.getPkValue()),
                Arrays.asList(a.get("sourceorg_id"), a.get("handler_id"), a.get("handleuser_id")));
        assertNull(a.get("packagegroup"));
        assertEquals(otherGroup.getPkValue(), stored(packageGroup).get("packagegroup_id"));
        DynamicObject r = stored(reback);
        assertEquals("A", r.getString("handlestatus"));
        assertNull(r.get("handler"));
        // One handle log is written per entry, six in all, each with the task id and number, the
        // type, the opinion, the user and a time.
        DynamicObject[] logs = BusinessDataServiceHelper.load("pssc_handlelog", "", null);
        assertEquals(6, logs.length);
        assertEquals(Arrays.asList(transmit.getLong("id"), "T-1", "transmit", "transmit ok", user.getPkValue()),
                Arrays.asList(logs[0].getLong("taskid"), logs[0].get("tasknumber"), logs[0].get("approvetype"),
                        logs[0].get("opinion"), logs[0].get("user_id")));
        assertNotNull(logs[0].getDate("time"));
        // The approval itself ends at status C.
        assertEquals("C", stored(approval).getString("billstatus"));
    }

    @Test
    void auditOfRejectedOrUnknownEntryOnlyClearsApprovalStatus() {
        DynamicObject rejected = task("T-1", inGroup);
        DynamicObject unknown = task("T-2", inGroup);
        DynamicObject rejectedEntry = entry("transmit", "newhandler", buyer);
        // entryresult 0 rejects this entry, and split is not a type that audit applies.
        rejectedEntry.set("entryresult", "0");

        run("audit", approval(rejected, rejectedEntry, unknown, entry("split")));

        // Both tasks only lose approvestatus: handler and packagegroup stay null, and no handle
        // log is written.
        for (DynamicObject task : new DynamicObject[] {rejected, unknown}) {
            assertEquals("", stored(task).getString("approvestatus"));
            assertNull(stored(task).get("handler"));
            assertNull(stored(task).get("packagegroup"));
        }
        assertEquals(0, BusinessDataServiceHelper.load("pssc_handlelog", "", null).length);
    }

    @Test
    void deleteOfApprovalClearsItsTasksApprovalStatus() {
        DynamicObject task = task("T-1", inGroup);
        DynamicObject approval = approval(task, entry("priority", "priority", "3"));

        assertTrue(run("delete", approval).isSuccess());

        assertEquals("", stored(task).getString("approvestatus"));
        // Deleting the approval clears approvestatus but does not apply the entry, so priority
        // stays 1.
        assertEquals("1", stored(task).getString("priority"));
        assertNull(stored(approval));
    }

    @Test
    void failingDeleteOfApprovalLeavesEverythingStored() {
        DynamicObject task = task("T-1", inGroup);
        DynamicObject approval = approval(task, entry("priority"));
        // Pointing the entry at an id that matches no task makes the delete fail. Both the
        // approval and the task's status B are left as stored.
        approval.getDynamicObjectCollection("entryentity").get(0).set("srcbillid", "not a task");

        assertFalse(run("delete", approval).isSuccess());

        assertNotNull(stored(approval));
        assertEquals("B", stored(task).getString("approvestatus"));
    }

    @Test
    void deleteOfTasksCancelsEntriesOfUnauditedApprovalsThatNameThem() {
        DynamicObject deleted = task("T-1", inGroup);
        DynamicObject kept = task("T-2", inGroup);
        DynamicObject open = approval(deleted, entry("priority"), kept, entry("priority"));
        // audited is moved to C, so deleting a task must leave its entries alone.
        DynamicObject audited = approval(deleted, entry("priority"));
        audited.set("billstatus", "C");
        save(audited);

        // Deleting a task cancels its entry in each unaudited approval (result 0, cancelstatus 1).
        // The other task's entry keeps result 1 and a null cancelstatus, and the entry in the
        // audited approval keeps result 1.
        assertTrue(run("delete", deleted).isSuccess());

        DynamicObject cancelled = stored(open).getDynamicObjectCollection("entryentity").get(0);
        DynamicObject untouched = stored(open).getDynamicObjectCollection("entryentity").get(1);
        assertEquals(Arrays.asList("0", "1", "1", null), Arrays.asList(cancelled.get("entryresult"), cancelled.get("cancelstatus"),
                untouched.get("entryresult"), untouched.get("cancelstatus")));
        assertEquals("1", stored(audited).getDynamicObjectCollection("entryentity").get(0).getString("entryresult"));
        assertNull(stored(deleted));
    }

    @Test
    void toMalRefusesTasksWhoseRequisitionIsChangingOrWhoseMaterialTheMallLacks() {
        // Only inGroup has mall goods.
        save(record("mal_goods", "material", inGroup));
        DynamicObject changing = save(record("pm_purapplybill", "changestatus", "B"));
        DynamicObject steady = save(record("pm_purapplybill", "changestatus", "A"));
        DynamicObject changingTask = task("T-1", inGroup);
        // A task's srcbillid names its purchase requisition, and changestatus B counts as
        // changing.
        changingTask.set("srcbillid", changing.getPkValue());
        DynamicObject goodTask = task("T-2", inGroup);
        goodTask.set("srcbillid", steady.getPkValue());

        // Only the changing task is refused, and goodTask succeeds.
        OperationResult result = run("tomal", changingTask, goodTask);
        assertEquals(Collections.singletonList("任务关联的采购申请正在变更中，不允许操作。"), messages(result));
        assertEquals(Collections.singletonList(goodTask.getPkValue()), result.getSuccessPkIds());

        DynamicObject lackingTask = task("T-3", notInGroup);
        lackingTask.set("srcbillid", steady.getPkValue());
        // With lackingTask in the batch, the test expects the notInGroup message twice and the
        // whole run to report failure.
        result = run("tomal", goodTask, lackingTask);
        assertEquals(Arrays.asList("商城没有物料[" + notInGroup.getPkValue() + "]的商品。", "商城没有物料[" + notInGroup.getPkValue() + "]的商品。"),
                messages(result));
        assertFalse(result.isSuccess());
    }

    @Test
    void matchOrderValidatorRefusesTaskWithoutAuditedContractOfItsOrgAndMaterial() {
        DynamicObject org = save(record("bos_org", "name", "factory"));
        // An audited (C) contract of org covers inGroup. The draft (A) that covers notInGroup does
        // not count.
        DynamicObject contract = record("conm_purcontract", "billstatus", "C", "org", org);
        row(contract, "billentry", "material", inGroup);
        save(contract);
        DynamicObject draft = record("conm_purcontract", "billstatus", "A", "org", org);
        row(draft, "billentry", "material", notInGroup);
        save(draft);

        // The validator reads processorg and material from the task record, and the record is not
        // saved.
        SrcValidatorData matched = new SrcValidatorData(record("pssc_mytask", "processorg", org, "material", inGroup));
        new PsscMyTaskMatchOrderValidator().validate(matched);
        assertTrue(matched.isSucced());

        SrcValidatorData unmatched = new SrcValidatorData(record("pssc_mytask", "processorg", org, "material", notInGroup));
        new PsscMyTaskMatchOrderValidator().validate(unmatched);
        assertFalse(unmatched.isSucced());
        assertEquals("未匹配到有效合同。", unmatched.getMessage());
    }
}
