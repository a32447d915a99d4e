/*
 * Makes a single package group the enabled default. Before the transaction, the operation is
 * cancelled when nothing is selected, when more than one record is selected, or when the one
 * record is already default with enable "1". Inside the transaction, that record gets default true
 * and enable "1". After the transaction, the bills are handed to
 * PsscPackageGroupUtils.switchToUnDefault.
 */
package kd.scm.pssc.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.scm.pssc.common.utils.PsscPackageGroupUtils;

/**
 * 功能描述: 套餐分组默认设置平台插件
 */
public class PsscPackageGroupSetDefaultOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // 预制默认
        e.getFieldKeys().add("default");
        // 操作人
        e.getFieldKeys().add("handleuser");
        // 启用状态
        e.getFieldKeys().add("enable");
    }

    /**
     * 功能描述：设为默认并置为启用状态
     */
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("default", Boolean.TRUE);
            // The enable state is stored as the string "1", the same value the pre-check compares
            // against to spot a group that is already an enabled default.
            dataEntity.set("enable", "1");
        }
    }

    /**
     * 功能描述: 事务结束后将其他设为默认的套餐重置为非默认
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] bills = e.getDataEntities();
        PsscPackageGroupUtils.switchToUnDefault(bills);
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        // 获取操作的数据
        DynamicObject[] dataEntities = e.getDataEntities();
        // 如果没有，那么无法操作
        if (dataEntities == null || dataEntities.length == 0) {
            e.setCancel(true);
            return;
        }
        // 校验是否可被操作
        OperateErrorInfo info = new OperateErrorInfo();
        info.setLevel(ErrorLevel.Error);
        // For example, selecting two groups adds one error and cancels the operation, so at most
        // one record reaches the transaction.
        if (dataEntities != null && dataEntities.length > 1) {
            e.setCancel(true);
            info.setMessage(ResManager.loadKDString("只能选择一个方案设为默认。", "PbdSupplierMonitorAuditOp_1", "scm-pbd-opplugin", new Object[0]));
            this.getOperationResult().addErrorInfo(info);
            return;
        }
        // Exactly one record remains here. A group that is default but not enabled still passes
        // the check below, so this operation also re-enables it.
        DynamicObject dataEntity = dataEntities[0];
        String enable = dataEntity.getString("enable");
        boolean aDefault = dataEntity.getBoolean("default");
        if (aDefault && StringUtils.equals(enable, "1")) {
            e.setCancel(true);
            info.setMessage(ResManager
                    .loadKDString("已设为默认，无需再设置。", "PsscPackageGroupSetDefaultOp_0", "scm-pssc-opplugin", new Object[0]));
            this.getOperationResult().addErrorInfo(info);
        }
    }
}
