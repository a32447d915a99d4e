/*
 * Before the save transaction, stamps each bill with the current user and time, applies default
 * business and line types, and recomputes unmaterialtag across all entry rows. When the operation
 * carries a non-blank initFromOther variable and the bill has an org, the handling organization on
 * the header and on every row is replaced with the one looked up from that org.
 */
package kd.scmc.pm.opplugin.reqapply;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.mpscmm.msbd.business.helper.OrgHelper;
import kd.scm.pssc.business.helper.BizTypeHelper;
import kd.scm.pssc.business.helper.LastUpdateBillHelper;
import kd.scm.pssc.business.helper.ReqApplyBillHelper;

/**
 * 保存操作插件
 */
public class RequireApplyBillSaveOP extends AbstractOperationServicePlugIn {

    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> keys = e.getFieldKeys();
        keys.add("lastupdateuser");
        keys.add("lastupdatetime");
        keys.add("unmaterialtag");
        keys.add("org");
        keys.add("bizorg");
        keys.add("billtype");
        keys.add("biztype");
        keys.add("linetype");
        // The field is given with its entry prefix so that the row-level entrybizorg is loaded for
        // the overwrite below.
        keys.add("billentry.entrybizorg");
    }

    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        String key = e.getOperationKey();
        if (key == null)
            return;

        if ("save".equals(key)) {
            DynamicObject currentUserId = LastUpdateBillHelper.getCurrentUserId();
            DynamicObject[] bills = e.getDataEntities();
            Map<String, String> param = getOption().getVariables();
            // Any non-blank value turns the overwrite on; an absent or blank value keeps the
            // handling orgs already on the bill.
            String fromeas = param.get("initFromOther");
            for (DynamicObject bill : bills) {
                bill.set("lastupdateuser", currentUserId);
                bill.set("lastupdatetime", LastUpdateBillHelper.getCurrentDate());
                BizTypeHelper.setDefBizTypeAndLineType(bill);
                DynamicObjectCollection entryEntity = bill.getDynamicObjectCollection("billentry");
                DynamicObject org = bill.getDynamicObject("org");
                // 来自于其它业务时反写经办组织
                if(StringUtils.isNotBlank(fromeas) && org != null){
                    // Unlike submit, existing header and row values are not checked: the bizorg
                    // and every row's entrybizorg get the same looked-up org.
                    DynamicObject purOrg = OrgHelper.getOrgForFormDefObjValue((Long)org.getPkValue(), "", "02", "toorg");
                    bill.set("bizorg", purOrg);
                    for (DynamicObject row : entryEntity) {
                        row.set("entrybizorg", purOrg);
                    }
                }
                // Runs for every saved bill, whether or not the overwrite above happened.
                ReqApplyBillHelper.batchSetUnMaterialTag(entryEntity);
            }
        }
    }
}
