/*
 * Carries one bill to a validator and its verdict back. It starts as passed with no message, so a
 * validator only needs to set values on failure.
 */
package kd.scm.pssc.common.validator;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 寻源校验数据：待校验的单据、是否通过及提示
 */
public class SrcValidatorData {
    private final DynamicObject billObj;
    private boolean succed = true;
    private String message;

    public SrcValidatorData(DynamicObject billObj) {
        this.billObj = billObj;
    }

    public DynamicObject getBillObj() {
        return billObj;
    }

    public boolean isSucced() {
        return succed;
    }

    public void setSucced(boolean succed) {
        this.succed = succed;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
