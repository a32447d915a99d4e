/*
 * A validator reads the bill from SrcValidatorData and writes back its verdict and message; by
 * default it loads no extra fields.
 */
package kd.scm.pssc.common.validator;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 寻源校验器：调用方传入单据，校验结果写回 SrcValidatorData
 */
public interface ISrcValidator extends Serializable {

    /**
     * 校验需要加载的字段
     */
    default Set<String> getOnPreparePropertys() {
        return new HashSet<>();
    }

    void validate(SrcValidatorData validatorData);
}
