/*
 * Checks header status fields against the operation being run, choosing the rule set by operation
 * key, and adds an error message for each offending bill. Close rules read closestatus and cancel
 * rules read cancelstatus. Closing also requires an audited billstatus, and cancelling requires a
 * saved one. Only bizunclose reads entry rows, and keys with no case pass every bill.
 */
package kd.scmc.pm.validation.reqapply;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.mpscmm.msbd.common.enums.BizCancelStatusEnum;
import kd.mpscmm.msbd.common.enums.BizCloseStatusEnum;
import kd.mpscmm.msbd.common.enums.RowCloseStatusEnum;
import kd.mpscmm.msbd.common.enums.StatusEnum;

/**
 * 业务状态专门的校验器
 */
public class BizStatusValidator extends AbstractValidator {
    @Override
    public void validate() {
        switch(getOperateKey()) {
            // Reverse approval is refused only for closed bills; cancelstatus is not checked here.
            case "unaudit" :
                for (ExtendedDataEntity data : dataEntities) {
                    DynamicObject bill = data.getDataEntity();
                    String closeStatus = bill.getString("closestatus");
                    if (BizCloseStatusEnum.CLOSE.getValue().equals(closeStatus)) {
                		addMessage(data, ResManager.loadKDString("关闭状态必须为正常才能反审核", "BizStatusValidator_2", "scmc-pm-opplugin",new Object[0]), ErrorLevel.Error);
                    }
                }
                break;
            // Submit and delete apply the same rule with different messages: a cancelled bill is
            // refused.
            case "submit" :
                for (ExtendedDataEntity data : dataEntities) {
                    DynamicObject bill = data.getDataEntity();
                    String cancelStatus = bill.getString("cancelstatus");
                    if (BizCancelStatusEnum.CANCEL.getValue().equals(cancelStatus)) {
                		addMessage(data, ResManager.loadKDString("只有未作废的数据才允许提交", "BizStatusValidator_1", "scmc-pm-opplugin", new Object[0]),
                            ErrorLevel.Error);
                    }
                }
                break;
            case "delete" :
                for (ExtendedDataEntity data : dataEntities) {
                    DynamicObject bill = data.getDataEntity();
                    String cancelStatus = bill.getString("cancelstatus");
                    if (BizCancelStatusEnum.CANCEL.getValue().equals(cancelStatus))
                		addMessage(data, ResManager.loadKDString("只能删除未作废的数据", "BizStatusValidator_0", "scmc-pm-opplugin", new Object[0]),
                            ErrorLevel.Error);

                }
                break;
            case "bizclose" :
                for (ExtendedDataEntity data : dataEntities) {
                    DynamicObject bill = data.getDataEntity();
                    String billStatus = bill.getString("billstatus");
                    String closeStatus = bill.getString("closestatus");
                    // The else-if gives each bill at most one message. A closed bill reports only
                    // its close status, even when it is also not audited.
                    if (BizCloseStatusEnum.CLOSE.getValue().equals(closeStatus)) {
                		addMessage(data, ResManager.loadKDString("关闭状态必须为正常才能关闭", "BizStatusValidator_3", "scmc-pm-opplugin", new Object[0]),
                            ErrorLevel.Error);
                    } else if (!StatusEnum.AUDIT.getValue().equals(billStatus)) {
                		addMessage(data, ResManager.loadKDString("单据状态必须为已审核才能关闭", "BizStatusValidator_4", "scmc-pm-opplugin", new Object[0]),
                            ErrorLevel.Error);
                    }
                }
                break;
            case "bizunclose" :
                for (ExtendedDataEntity data : dataEntities) {
                    DynamicObject bill = data.getDataEntity();
              	    String closeStatus = bill.getString("closestatus");
                    String dataEntityType = bill.getDataEntityType().getName();
                    // Only a bill whose status equals UNCLOSE is refused here; any other close
                    // status value goes on to the checks below.
                    if (BizCloseStatusEnum.UNCLOSE.getValue().equals(closeStatus)) {
                		addMessage(data, ResManager.loadKDString("关闭状态必须为已关闭才能反关闭", "BizStatusValidator_5", "scmc-pm-opplugin", new Object[0]),
                            ErrorLevel.Error);
                    } else {
                        // Bills of these entity types skip the row check and can be reopened
                        // whenever the header is not marked unclosed.
                        if (dataEntityType.equals("pm_purorderbill") || dataEntityType.equals("pm_om_purorderbill")
                                || dataEntityType.equals("pm_receiptnotice") || dataEntityType.equals("pm_purplanbill")
                                || dataEntityType.equals("pm_purapplybill"))
                            continue;

                        // 没有任何行为未关闭时视为自动关闭的单据，不让反关闭
                        DynamicObjectCollection entrys = bill.getDynamicObjectCollection("billentry");
                        // A null or empty entry collection raises no error. Example: two rows that
                        // are both not UNROWCLOSE leave allRowClose true and raise the error,
                        // while one UNROWCLOSE row lets the bill be reopened.
                        if (entrys != null && entrys.size() > 0) {
                            boolean allRowClose = true;
                            for (DynamicObject entry : entrys) {
                                String rowCloseStatus = entry.getString("rowclosestatus");
                                if (RowCloseStatusEnum.UNROWCLOSE.getValue().equals(rowCloseStatus))
                                    allRowClose = false;
                            }
                            if (allRowClose)
                        		addMessage(data, ResManager.loadKDString("自动关闭的单据不能手动反关闭", "BizStatusValidator_6", "scmc-pm-opplugin", new Object[0]),
                                    ErrorLevel.Error);
                        }
                    }
                }
                break;
            case "cancel" :
                for (ExtendedDataEntity data : dataEntities) {
                    DynamicObject bill = data.getDataEntity();
                    String billStatus = bill.getString("billstatus");
                    String cancelStatus = bill.getString("cancelstatus");
                    // Same one-message order as bizclose: an already cancelled status is reported
                    // instead of a billstatus other than SAVE.
                    if (BizCancelStatusEnum.CANCEL.getValue().equals(cancelStatus)) {
                		addMessage(data, ResManager.loadKDString("作废状态必须为未作废才能作废", "BizStatusValidator_7", "scmc-pm-opplugin", new Object[0]),
                            ErrorLevel.Error);
                    } else if (!StatusEnum.SAVE.getValue().equals(billStatus)) {
                		addMessage(data, ResManager.loadKDString("单据状态必须为暂存才能作废", "BizStatusValidator_8", "scmc-pm-opplugin", new Object[0]),
                            ErrorLevel.Error);
                    }
                }
                break;
            // Any other key, such as save or audit, adds no message.
            default :
                break;
        }
    }
}
