/*
 * Blocks an operation on any task whose source purchase request is being changed. It first gathers
 * the srcbillid of every entity into one set and queries the change status of all of them in a
 * single PurApplyService call through DispatchServiceHelper. It then adds an error to each entity
 * whose id maps to true. Any failure inside the call or the result handling is logged and rethrown
 * as a KDException, which stops the whole operation instead of adding per-row errors.
 */
package kd.scm.pssc.opplugin.validator;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.scm.common.eip.errorcode.EipErrorCode;

/**
 * 通用验证器
 */
public class PsscCommonValidator extends AbstractValidator {

    private static Log logger = LogFactory.getLog(PsscCommonValidator.class);

    @Override
    public Set<String> preparePropertys() {
        Set<String> preparePropertys = super.preparePropertys();
        // srcbillid is added to the inherited property set so that validate can read it from each
        // entity.
        preparePropertys.add("srcbillid");
        return preparePropertys;
    }

    @Override
    public void validate() throws KDBizException {
        // 获取采购申请id
        Set<Long> srcidSet = new HashSet<>(16);
        // 请求申请id
        for (ExtendedDataEntity rowDataEntity : getDataEntities()) {
            DynamicObject model = rowDataEntity.getDataEntity();
            String srcbillid = model.getString("srcbillid");
            // srcbillid must parse as a long. This parse runs outside the try block, so a
            // non-numeric value throws NumberFormatException without the logged KDException
            // wrapping.
            srcidSet.add(Long.parseLong(srcbillid));
        }
        try {
            Object result = DispatchServiceHelper.invokeBizService("scmc", "pm", "PurApplyService",
                    "getPurApplyChangeStatus", new Object[] {srcidSet});
            // If the service returns anything other than a Map, no entity gets an error and the
            // operation proceeds.
            if (result instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<Long, Boolean> resultMap = (Map<Long, Boolean>) result;
                for (ExtendedDataEntity rowDataEntity : getDataEntities()) {
                    DynamicObject dataEntity = rowDataEntity.getDataEntity();
                    String srcbillid = dataEntity.getString("srcbillid");
                    long applybillId = Long.parseLong(srcbillid);
                    Boolean isChanging = resultMap.get(applybillId);
                    // A missing id or a false value both pass. Only an explicit true, for example
                    // {1001=true}, blocks the entity whose srcbillid is "1001".
                    if (isChanging != null && isChanging) {
                        String message =
                                ResManager.loadKDString("任务关联的采购申请正在变更中，不允许操作。",
                                        "PsscCommonValidator_0", "scm-pssc-opplugin");
                        addErrorMessage(rowDataEntity, message);
                    }
                }
            }
        } catch (Exception e) {
            String msg = ResManager.loadKDString("查询申请单变更状态失败",
                    "PsscCommonValidator_1", "scm-pssc-opplugin");
            logger.error(msg, e);
            // The original exception's message is passed on with the INVOKE_FAILED code. The
            // localized msg goes only to the log.
            throw new KDException(EipErrorCode.INVOKE_FAILED, e.getMessage());
        }
    }
}
