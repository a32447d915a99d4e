/*
 * Tests the material requisition's save, submit, audit, unaudit and status operations against
 * stored records, and also calls one unaudit validator directly. Before each test, masterData
 * builds a chain of master data: the bill type points to a business type, which points to a line
 * type, and the factory org points to its purchasing org. Each test makes bills through
 * requisition, runs an operation on them, then checks the outcome. Most checks read the bill back
 * through stored and rows, not from the object that was passed in, so they see what the operation
 * wrote.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.pssc.common.validator.SrcValidatorData;
import kd.scm.pssc.opplugin.validator.PsscReqBillUnAuditValidator;

/** The material requisition pm_requirapplybill. */
class RequisitionJobsTest extends OperationTestBase {
    /**
     * Rebuilt before each test. billType links bizType, which links lineType, and org links purOrg
     * through purorg, so save can derive the header and row values from the bill type and the org.
     */
    DynamicObject purOrg;
    DynamicObject org;
    DynamicObject lineType;
    DynamicObject bizType;
    DynamicObject billType;
    DynamicObject material;

    @BeforeEach
    void masterData() {
        purOrg = save(record("bos_org", "name", "purchasing"));
        org = save(record("bos_org", "name", "factory", "purorg", purOrg));
        lineType = save(record("bd_linetype", "number", "010"));
        bizType = save(record("bd_biztype", "number", "110", "linetype", lineType));
        billType = save(record("bos_billtype", "number", "pm_requirapplybill_BT_S", "biztype", bizType));
        material = save(record("bd_material", "number", "M-1"));
    }

    /**
     * Builds an unsaved requisition for org and billType with type 1, and with bill, close and
     * cancel status all A. namesAndValues is then applied as alternating name and value pairs, so
     * a later pair overrides these defaults: requisition("billstatus", "C") gives an audited bill.
     * An odd-length array reads one index past its end and throws.
     */
    DynamicObject requisition(Object... namesAndValues) {
        DynamicObject bill = record("pm_requirapplybill", "org", org, "billtype", billType, "type", "1",
                "billstatus", "A", "closestatus", "A", "cancelstatus", "A");
        for (int i = 0; i < namesAndValues.length; i += 2) {
            bill.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return bill;
    }

    /**
     * Reads billentry through stored(bill) rather than from bill itself, so the rows show what the
     * operation wrote.
     */
    static DynamicObjectCollection rows(DynamicObject bill) {
        return stored(bill).getDynamicObjectCollection("billentry");
    }

    @Test
    void saveStampsDefaultsAndTakesPurchasingOrgFromOtherBusiness() {
        // The first row has a material. The second row is a new row that has only a material name.
        DynamicObject bill = requisition();
        row(bill, "billentry", "materialmasterid", material);
        row(bill, "billentry", "materialname", "bolts");
        // Setting initFromOther to 1 is what makes save fill the purchasing orgs; the next test
        // saves without it and gets none.
        OperateOption option = OperateOption.create();
        option.setVariableValue("initFromOther", "1");

        // Calls the service helper directly so that the option reaches the operation.
        assertTrue(OperationServiceHelper.executeOperate("save", "pm_requirapplybill", new DynamicObject[] {bill}, option).isSuccess());

        DynamicObject saved = stored(bill);
        // Save stamps user and a time, takes biztype from the bill type and bizorg from org's
        // purorg, and puts the line type and purchasing org on every row.
        assertEquals(user.getPkValue(), saved.get("lastupdateuser_id"));
        assertTrue(saved.getDate("lastupdatetime") != null);
        assertEquals(bizType.getPkValue(), saved.get("biztype_id"));
        assertEquals(purOrg.getPkValue(), saved.get("bizorg_id"));
        for (DynamicObject row : saved.getDynamicObjectCollection("billentry")) {
            assertEquals(lineType.getPkValue(), row.get("linetype_id"));
            assertEquals(purOrg.getPkValue(), row.get("entrybizorg_id"));
        }
        // The row with a material keeps unmaterialtag false. The row that has only a name is
        // marked true.
        assertFalse(rows(bill).get(0).getBoolean("unmaterialtag"));
        assertTrue(rows(bill).get(1).getBoolean("unmaterialtag"));
    }

    @Test
    void saveWithoutOtherBusinessKeepsOrgsAndGivenTypes() {
        // A line type that is already on the row survives the save and is not replaced by the
        // business type's line type.
        DynamicObject otherLineType = save(record("bd_linetype", "number", "020"));
        DynamicObject bill = requisition();
        row(bill, "billentry", "materialname", "bolts", "linetype", otherLineType);

        run("save", bill);

        // Without initFromOther, both the header and the row purchasing org stay null.
        assertNull(stored(bill).get("bizorg"));
        assertNull(rows(bill).get(0).get("entrybizorg"));
        assertEquals(otherLineType.getPkValue(), rows(bill).get(0).get("linetype_id"));
    }

    @Test
    void saveFromOtherRequisitionsClosesTheirRowsAndThenTheBill() {
        // The source is audited (C), and both of its rows have auditoption 2 and are open
        // (rowclosestatus A).
        DynamicObject source = requisition("billstatus", "C");
        DynamicObject first = row(source, "billentry", "materialname", "a", "auditoption", "2", "rowclosestatus", "A");
        DynamicObject second = row(source, "billentry", "materialname", "b", "auditoption", "2", "rowclosestatus", "A");
        save(source);

        // Saving a copy of the first source row closes only that row. The bill stays A because one
        // row is still open. Saving a copy of the second row closes the last open row, and then
        // the source header also becomes B.
        run("save", madeFrom(source, first));
        assertEquals(Arrays.asList("B", "A"), Arrays.asList(rows(source).get(0).getString("rowclosestatus"),
                rows(source).get(1).getString("rowclosestatus")));
        assertEquals("A", stored(source).getString("closestatus"));

        run("save", madeFrom(source, second));
        assertEquals("B", rows(source).get(1).getString("rowclosestatus"));
        assertEquals("B", stored(source).getString("closestatus"));
    }

    @Test
    void saveFromOtherRequisitionsLeavesRowsWithoutOptionTwoAndSavesNothingUnchanged() {
        DynamicObject source = requisition("billstatus", "C");
        // This row has auditoption 1 and is already closed, so the save leaves the source as it is
        // and the header stays A.
        DynamicObject kept = row(source, "billentry", "materialname", "a", "auditoption", "1", "rowclosestatus", "B");
        save(source);

        run("save", madeFrom(source, kept));

        assertEquals("A", stored(source).getString("closestatus"));
    }

    /**
     * The only row links back to sourceRow through srcbillentity, srcbillid and srcbillentryid,
     * which is how save finds the source rows to close.
     */
    DynamicObject madeFrom(DynamicObject source, DynamicObject sourceRow) {
        DynamicObject bill = requisition();
        row(bill, "billentry", "materialname", "copy", "srcbillentity", "pm_requirapplybill",
                "srcbillid", source.getPkValue(), "srcbillentryid", sourceRow.getPkValue());
        return bill;
    }

    @Test
    void submitFillsOriginAndHandlingOrgsFromCatalogHeaderOrOrg() {
        // kindcontrol true switches on the catalog lookup for rows of kind A;
        // submitWithKindParameterOffTakesHeaderOrgEvenWithCatalog leaves it unset.
        save(record("pssc_parameter", "kindcontrol", true));
        DynamicObject catalogOrg = save(record("bos_org", "name", "central purchasing"));
        DynamicObject headerOrg = save(record("bos_org", "name", "header"));
        // The catalog matches org and material and names catalogOrg as the purchasing org.
        save(record("pbd_catalog", "org", org, "material", material, "biztype", "2", "purorg", catalogOrg));
        DynamicObject withHeader = requisition("bizorg", headerOrg);
        row(withHeader, "billentry", "materialmasterid", material, "reqkind", "A");
        row(withHeader, "billentry", "materialmasterid", material, "reqkind", "B");
        DynamicObject withoutHeader = requisition();
        row(withoutHeader, "billentry", "materialmasterid", material, "reqkind", "B");

        // Both bills are saved first, then submitted in one call.
        assertTrue(run("submit", save(withHeader), save(withoutHeader)).isSuccess());

        // The kind A row takes catalogOrg from the catalog. The kind B row of the same bill takes
        // headerOrg from bizorg. A kind B row whose bill has no bizorg falls back to purOrg of the
        // factory org. originorg is filled from org.
        assertEquals(catalogOrg.getPkValue(), rows(withHeader).get(0).get("entrybizorg_id"));
        assertEquals(headerOrg.getPkValue(), rows(withHeader).get(1).get("entrybizorg_id"));
        assertEquals(purOrg.getPkValue(), rows(withoutHeader).get(0).get("entrybizorg_id"));
        assertEquals(org.getPkValue(), rows(withHeader).get(0).get("originorg_id"));
        assertEquals(user.getPkValue(), stored(withHeader).get("lastupdateuser_id"));
        // Submit moves billstatus from A to B.
        assertEquals("B", stored(withHeader).getString("billstatus"));
    }

    @Test
    void submitWithKindParameterOffTakesHeaderOrgEvenWithCatalog() {
        // No pssc_parameter is saved here, so even a kind A row with a matching catalog gets the
        // header org.
        DynamicObject catalogOrg = save(record("bos_org", "name", "central purchasing"));
        DynamicObject headerOrg = save(record("bos_org", "name", "header"));
        save(record("pbd_catalog", "org", org, "material", material, "biztype", "2", "purorg", catalogOrg));
        DynamicObject bill = requisition("bizorg", headerOrg);
        row(bill, "billentry", "materialmasterid", material, "reqkind", "A");

        run("submit", save(bill));

        assertEquals(headerOrg.getPkValue(), rows(bill).get(0).get("entrybizorg_id"));
    }

    @Test
    void submitRefusesRowsWithoutMaterialAndBillsWithoutBillType() {
        DynamicObject noMaterial = requisition();
        row(noMaterial, "billentry", "materialname", "a");
        // Row 2 has neither a material nor a name, and row 3 has only a blank name. Both fail, and
        // the message joins their numbers, counted from 1, as 2,3.
        row(noMaterial, "billentry");
        row(noMaterial, "billentry", "materialname", " ");
        // This bill passes billtype as null, which overrides billType.
        DynamicObject noBillType = requisition("billtype", null);
        row(noBillType, "billentry", "materialname", "a");

        OperationResult result = run("submit", save(noMaterial), save(noBillType));

        assertFalse(result.isSuccess());
        // There is one message per failing bill, in the order the bills were passed. Neither bill
        // is submitted, so both stay A.
        assertEquals(Arrays.asList("物料明细第2,3行物料编码和物料名称不能同时为空。", "单据类型不能为空。"), messages(result));
        assertEquals("A", stored(noMaterial).getString("billstatus"));
        assertEquals("A", stored(noBillType).getString("billstatus"));
    }

    @Test
    void submitResetsAuditOptionsAndAuditFillsBlankOnes() {
        DynamicObject bill = requisition();
        // Submit resets auditoption to 1 and option to a single space, whatever values they held
        // before.
        row(bill, "billentry", "materialname", "a", "auditoption", "2", "option", "x");
        run("submit", save(bill));
        assertEquals("1", rows(bill).get(0).getString("auditoption"));
        assertEquals(" ", rows(bill).get(0).getString("option"));

        // Audit fills a blank auditoption with 1, keeps a 2 that was already set, and moves the
        // bill to C.
        DynamicObject submitted = requisition("billstatus", "B");
        row(submitted, "billentry", "materialname", "a");
        row(submitted, "billentry", "materialname", "b", "auditoption", "2");
        assertTrue(run("audit", save(submitted)).isSuccess());
        assertEquals("1", rows(submitted).get(0).getString("auditoption"));
        assertEquals("2", rows(submitted).get(1).getString("auditoption"));
        assertEquals("C", stored(submitted).getString("billstatus"));
    }

    @Test
    void unauditRefusesPushedTerminatedAndClosedBills() {
        // A pm_purapplybill row points at pushed as its source, so pushed counts as pushed and is
        // refused.
        DynamicObject pushed = save(requisition("billstatus", "C"));
        DynamicObject target = record("pm_purapplybill");
        row(target, "billentry", "srcbillentity", "pm_requirapplybill", "srcbillid", pushed.getPkValue());
        save(target);
        // A link from om_mftstockplan does not count as a downstream bill. This is the only bill
        // that unaudits, and it goes back to A.
        DynamicObject toStockPlanOnly = save(requisition("billstatus", "C"));
        DynamicObject plan = record("om_mftstockplan");
        row(plan, "billentry", "srcbillentity", "pm_requirapplybill", "srcbillid", toStockPlanOnly.getPkValue());
        save(plan);
        // Rows 1 and 3 are terminated (B), and the message lists them as 1,3.
        DynamicObject terminated = requisition("billstatus", "C");
        row(terminated, "billentry", "rowterminatestatus", "B");
        row(terminated, "billentry", "rowterminatestatus", "A");
        row(terminated, "billentry", "rowterminatestatus", "B");
        // closestatus B, meaning closed, is refused.
        DynamicObject closed = requisition("billstatus", "C", "closestatus", "B");

        // pushed and toStockPlanOnly were already saved above. Messages follow the order of the
        // bills.
        OperationResult result = run("unaudit", pushed, toStockPlanOnly, save(terminated), save(closed));

        assertEquals(Arrays.asList("单据已下推，有下游单据，不能反审核。", "物料明细第1,3行已经终止，不能反审核。", "关闭状态必须为正常才能反审核"),
                messages(result));
        assertEquals(Collections.singletonList(toStockPlanOnly.getPkValue()), result.getSuccessPkIds());
        assertEquals("A", stored(toStockPlanOnly).getString("billstatus"));
        assertEquals("C", stored(pushed).getString("billstatus"));
    }

    @Test
    void statusOperationsRefuseWhatBizStatusValidatorNames() {
        // In the bizunclose cases, a closed bill whose row is also closed (B) is refused, while
        // one whose row is still A passes.
        String[][] cases = {
            // operation, billstatus, closestatus, cancelstatus, row close status, message or "" when it passes
            {"submit", "A", "A", "B", "A", "只有未作废的数据才允许提交"},
            {"delete", "A", "A", "B", "A", "只能删除未作废的数据"},
            {"bizclose", "C", "B", "A", "A", "关闭状态必须为正常才能关闭"},
            {"bizclose", "B", "A", "A", "A", "单据状态必须为已审核才能关闭"},
            {"bizclose", "C", "A", "A", "A", ""},
            {"bizunclose", "C", "A", "A", "A", "关闭状态必须为已关闭才能反关闭"},
            {"bizunclose", "C", "B", "A", "B", "自动关闭的单据不能手动反关闭"},
            {"bizunclose", "C", "B", "A", "A", ""},
            {"cancel", "A", "A", "B", "A", "作废状态必须为未作废才能作废"},
            {"cancel", "B", "A", "A", "A", "单据状态必须为暂存才能作废"},
            {"cancel", "A", "A", "A", "A", ""},
        };
        // Each case builds a new bill, so a status change from one case cannot leak into the next.
        for (String[] c : cases) {
            DynamicObject bill = requisition("billstatus", c[1], "closestatus", c[2], "cancelstatus", c[3]);
            row(bill, "billentry", "materialname", "a", "rowclosestatus", c[4]);
            OperationResult result = run(c[0], save(bill));
            // The operation name is the assertion message, so a failure names the case.
            assertEquals(c[5].isEmpty() ? Collections.emptyList() : Collections.singletonList(c[5]), messages(result), c[0]);
            assertEquals(c[5].isEmpty(), result.isSuccess(), c[0]);
        }
    }

    @Test
    void unauditValidatorRefusesWhilePoolRecordIsPastToAllocate() {
        DynamicObject waiting = save(record("pssc_reqpool_tpl", "handlestatus", "A"));
        DynamicObject handling = save(record("pssc_reqpool_tpl", "handlestatus", "B"));
        // its caller hands in a purchase requisition, whose rows are entryentity
        DynamicObject bill = record("pm_purapplybill");
        // The second row has no reqpoolid, and the pool record of the first row is at A, so the
        // check passes.
        row(bill, "entryentity", "reqpoolid", waiting);
        row(bill, "entryentity");
        SrcValidatorData data = new SrcValidatorData(bill);
        new PsscReqBillUnAuditValidator().validate(data);
        assertTrue(data.isSucced());

        // A row whose pool record is at B is added to bill, and the same data object is validated
        // again, which now fails.
        row(bill, "entryentity", "reqpoolid", handling);
        new PsscReqBillUnAuditValidator().validate(data);
        assertFalse(data.isSucced());
        assertEquals("采购申请单关联的任务已在处理中，不允许反审核。", data.getMessage());
    }
}
