/*
 * Enforces the allowed submission times on direct purchase requests when the report-control
 * parameter is on. One TimeSettingParam is built from the entity key and the current time, and it
 * collects the bill type and org pair of each direct request (type "1"). ReqTimeSettingHelper
 * matches all the pairs at once, and a notice found for a pair becomes that request's error. Other
 * request types and a disabled parameter pass with no check.
 */
package kd.scm.pssc.opplugin.validator;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pssc.business.helper.AppParameterHelper;
import kd.scm.pssc.business.helper.ReqTimeSettingHelper;
import kd.scm.pssc.business.pojo.BillTypeOrgPair;
import kd.scm.pssc.business.pojo.TimeSettingBillTypeInfo;
import kd.scm.pssc.business.pojo.TimeSettingParam;

/**
 * 采购申请提交验证器
 *
 */
public class PsscReqApplySubmitValidator extends AbstractValidator {

    @Override
    public Set<String> preparePropertys() {
        return super.preparePropertys();
    }

    @Override
    public void validate(){

        // 先获取主表数据包
        ExtendedDataEntity[] dataEntities = this.getDataEntities();

        if(AppParameterHelper.isReportControl()){
            // The platform time service supplies the current time, rather than the local machine
            // clock.
            Date now = TimeServiceHelper.now();
            Calendar instance = Calendar.getInstance();
            instance.setTime(now);
            // The year field is set to 0, so the compared value keeps only the month, day and time
            // of day from now.
            instance.set(Calendar.YEAR, 0);
            long timeInMillis = instance.getTimeInMillis();
            TimeSettingParam param = new TimeSettingParam(this.getEntityKey(),timeInMillis);
            for (ExtendedDataEntity dataEntity : dataEntities) {
                DynamicObject row = dataEntity.getDataEntity();
                long billtypeId = row.getLong("billtype_id");
                long orgId = row.getLong("org_id");
                String type = row.getString("type");
                //直接采购申请才需要控制
                if("1".equals(type)){
                    param.getBillTypeOrgInfoSet().add(new BillTypeOrgPair(billtypeId,orgId));
                }
            }
            // The match is skipped when the batch has no direct requests, which avoids a helper
            // call with no pairs.
            if(param.getBillTypeOrgInfoSet().size()>0){
                Map<BillTypeOrgPair, TimeSettingBillTypeInfo> result = ReqTimeSettingHelper.matchNoticeInfo(param);
                // A second pass over the same entities is needed because the notices are only
                // known after the batched match. The same type "1" filter must be repeated here.
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject row = dataEntity.getDataEntity();
                    long billtypeId = row.getLong("billtype_id");
                    long orgId = row.getLong("org_id");
                    String type = row.getString("type");
                    //直接采购申请才需要控制
                    if("1".equals(type)){
                        String notice = ReqTimeSettingHelper.getNoticeByBillTypeAndOrgId(result, billtypeId, orgId);
                        // A null notice means the pair is within its allowed time, and the request
                        // passes.
                        if(notice != null){
                            this.addErrorMessage(dataEntity,notice);
                        }
                    }
                }
            }
        }
    }
}
