/*
 * Prepares material request bills for submission. It loads the extra fields it needs and registers
 * two validators. Before the submit transaction it stamps each bill with the current user and
 * time, then fills each entry row's originorg and entrybizorg. When the kind parameter is on,
 * parameters from all rows of all bills are collected and sent to ReqApplyBillHelper in one batch
 * call. The returned map is then the first source of each row's handling organization, with the
 * header bizorg and an org-based lookup as fallbacks. When the parameter is off, only those two
 * fallbacks apply.
 */
package kd.scmc.pm.opplugin.reqapply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.mpscmm.msbd.business.helper.OrgHelper;
import kd.mpscmm.msbd.opplugin.BillTypeCoreValidator;
import kd.scm.pssc.business.helper.LastUpdateBillHelper;
import kd.scm.pssc.business.helper.ReqApplyBillHelper;
import kd.scmc.pm.validation.reqapply.MaterialMasterNameValidator;

/**
 * 物料申请单提交操作插件
 */
public class RequirApplyBillSubmitOp extends AbstractOperationServicePlugIn {
    private static final Log log = LogFactory.getLog(RequirApplyBillSubmitOp.class);

    /**
     * Adds the fields that the submit logic and the validators read or write, so they are
     * available on the bills passed to the later events of this operation.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> keys = e.getFieldKeys();
        keys.add("lastupdateuser");
        keys.add("lastupdatetime");
        keys.add("materialname");
        keys.add("billtype");
        keys.add("biztype");
        keys.add("linetype");
        keys.add("bizorg");
        keys.add("org");
        keys.add("originorg");
        keys.add("classtype");
        keys.add("reqkind");
        keys.add("materialmasterid");
        keys.add("entrybizorg");
        keys.add("unmaterialtag");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // The material-master-name check and the bill-type check both run on every bill in the
        // batch before the transaction.
        super.onAddValidators(e);
        e.addValidator(new MaterialMasterNameValidator());
        e.addValidator(new BillTypeCoreValidator());
    }

    /**
     * Runs only for the "submit" key; a null or different key leaves the bills untouched. The user
     * and time are stamped on every bill, but organization fields are filled only on bills whose
     * org is set.
     */
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        String key = e.getOperationKey();
        if (key == null)
            return;
        if ("submit".equals(key)) {
            DynamicObject currentUserId = LastUpdateBillHelper.getCurrentUserId();
            DynamicObject[] billList = e.getDataEntities();
            // The lookup is done once, before the bill loop, so all rows of all bills share a
            // single helper call. data stays null when the parameter is off and is then never
            // read.
            boolean kindParameter = getKindParameter();
            Map<String, Map<String, Object>> data = null;
            if(kindParameter){
                List<Map<String, Object>> inParameterList = collectEBInParameter(billList);
                data =  ReqApplyBillHelper.getEBPurOrgData(inParameterList,"pm_requirapplybill");
            }
            for (DynamicObject bill : billList) {
                bill.set("lastupdateuser", currentUserId);
                bill.set("lastupdatetime", LastUpdateBillHelper.getCurrentDate());
                DynamicObject bizOrg = bill.getDynamicObject("bizorg");
                DynamicObject org = bill.getDynamicObject("org");
                if (org != null) {
                    Long orgId = (Long)org.getPkValue();
                    DynamicObjectCollection entryEntity = bill.getDynamicObjectCollection("billentry");
                    // originorg is filled before the entrybizorg logic, for every row, including
                    // rows the loop below skips.
                    setOriginOrg(entryEntity, org);
                    if (kindParameter) {
                        for (DynamicObject row : entryEntity) {
                            // unmaterialtag is set on every row before any skip, and only in this
                            // branch; the else branch does not touch it.
                            ReqApplyBillHelper.setUnMaterialTag(row);
                            String reqKind = row.getString("reqkind");
                            // A row without reqkind or material master keeps its entrybizorg
                            // unchanged. None of the three sources below is tried for it, and
                            // these are the same rows that collectEBInParameter leaves out.
                            if(StringUtils.isBlank(reqKind)) continue;
                            DynamicObject materialMaster = row.getDynamicObject("materialmasterid");
                            if(materialMaster == null) continue;
                            Long materialMasterId = (Long)materialMaster.getPkValue();
                            // 从集采获取采购的经办组织
                            DynamicObject ebPurOrg = getEBPurOrg(data,orgId,reqKind,materialMasterId,row);
                            // A purchasing org found in the batch result overwrites entrybizorg
                            // even when the row already has one. The two fallbacks below only fill
                            // an empty field.
                            if(ebPurOrg != null){
                                row.set("entrybizorg", ebPurOrg);
                                continue;
                            }
                            // 集采没有找到采购组织后，取经办组织（头）
                            Object entryBizOrg = row.get("entrybizorg");
                            if(bizOrg != null && entryBizOrg == null){
                                row.set("entrybizorg", bizOrg);
                                continue;
                            }
                            // 头经办组织为空时按组织取采购组织
                            if(entryBizOrg == null){
                                // Here both the row value and the header bizorg are empty, so
                                // whatever the lookup returns for the bill's org is written to the
                                // row.
                                DynamicObject fromOrg = OrgHelper.getOrgForFormDefObjValue(orgId, "", "02", "toorg");
                                row.set("entrybizorg", fromOrg);
                            }
                        }
                    }else{
                        // Same header-then-org fallback as the branch above, applied to every row
                        // without checking reqkind or material and without the batch lookup.
                        for (DynamicObject row : entryEntity) {
                            // 取经办组织（头）
                            Object entryBizOrg = row.get("entrybizorg");
                            if(bizOrg != null && entryBizOrg == null){
                                row.set("entrybizorg", bizOrg);
                                continue;
                            }
                            // 头经办组织为空时按组织取采购组织
                            if(entryBizOrg == null){
                                DynamicObject fromOrg = OrgHelper.getOrgForFormDefObjValue(orgId, "", "02", "toorg");
                                row.set("entrybizorg", fromOrg);
                            }
                        }
                    }
                }
            }
        }
    }

    private DynamicObject getEBPurOrg(Map<String, Map<String, Object>> data,Long orgId,String reqKind,Long materialMasterId,DynamicObject row){
        // Delegates with the batch map, the bill's org id, the row's reqkind and material master
        // id, and the row itself; the match against the map is done by the helper.
        return ReqApplyBillHelper.getEBPurOrg(data, orgId, reqKind, materialMasterId, row);
    }

    /**
     * 设置原始组织
     * @param entryEntity
     * @param org
     */
    private void setOriginOrg(DynamicObjectCollection entryEntity, DynamicObject org) {
        // Only empty originorg values are filled, so an origin already on a row is kept.
        for (DynamicObject row : entryEntity) {
            DynamicObject originOrg = row.getDynamicObject("originorg");
            if (originOrg == null)
                row.set("originorg", org);
        }
    }

    /**
     * 从物料申请单中收集参数为接口做准备
     * @param billList
     * @return
     */
    private List<Map<String,Object>> collectEBInParameter(DynamicObject[] billList) {
        // Builds one parameter map per eligible row across all bills. Bills without an org, and
        // rows without a material master or reqkind, are left out.
        List<Map<String,Object>> inParameterList = new ArrayList<>(16);
        for (DynamicObject bill : billList) {
            DynamicObject org = bill.getDynamicObject("org");
            if (org != null) {
                DynamicObjectCollection entryList = bill.getDynamicObjectCollection("billentry");
                for (DynamicObject row : entryList) {
                    DynamicObject material = row.getDynamicObject("materialmasterid");
                    if(material == null) continue;
                    Map<String,Object> parameter = new HashMap<>(16);
                    String reqKind = row.getString("reqkind");
                    if(StringUtils.isBlank(reqKind)) continue;
                    parameter.put("baseDataType","2"); // 基础资料类型 1：供应商  2：物料 3：分类
                    parameter.put("orgId",org.getPkValue()); // 所属组织
                    Long materialId = (Long)material.getPkValue();
                    parameter.put("baseDataId",materialId); // 基础资料id
                    // Example: org 100, reqkind "A" and material 5 give {baseDataType "2", orgId
                    // 100, baseDataId 5, bizType "2"}. A non-blank reqkind other than A or B still
                    // adds a map, but with no bizType.
                    if("A".equals(reqKind)){
                        parameter.put("bizType","2"); // 要传的业务类型，物料申请单：A：2
                    } else if("B".equals(reqKind)){
                        parameter.put("bizType","3"); // 要传的业务类型，物料申请单：B：3
                    }
                    inParameterList.add(parameter);
                }
            }
        }
        return inParameterList;
    }

    /**
     * 根据集采入参获取对应的采购组织
     * @param inParameterList
     * @param entityKey
     * @return
     */
    private Map<String,Map<String,Object>> getEBPurOrgData(List<Map<String,Object>> inParameterList, String entityKey) {
        return ReqApplyBillHelper.getEBPurOrgData(inParameterList, entityKey);
    }

    /**
     * 获取物料申请单中的类别大类的管控
     * @return
     */
    private boolean getKindParameter(){
        // Read once per submit call; the result decides for the whole batch which branch the rows
        // take.
        return ReqApplyBillHelper.getKindParameter();
    }
}
