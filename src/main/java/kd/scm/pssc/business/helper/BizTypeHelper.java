package kd.scm.pssc.business.helper;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 业务类型、行类型默认值
 */
public class BizTypeHelper {
    /**
     * A bill with no business type takes its bill type's; rows with no line type take that business
     * type's line type.
     */
    public static void setDefBizTypeAndLineType(DynamicObject bill) {
        DynamicObject billType = bill.getDynamicObject("billtype");
        if (bill.getDynamicObject("biztype") == null && billType != null) {
            bill.set("biztype", billType.getDynamicObject("biztype"));
        }
        DynamicObject bizType = bill.getDynamicObject("biztype");
        if (bizType == null) {
            return;
        }
        for (DynamicObject row : bill.getDynamicObjectCollection("billentry")) {
            if (row.getDynamicObject("linetype") == null) {
                row.set("linetype", bizType.getDynamicObject("linetype"));
            }
        }
    }
}
