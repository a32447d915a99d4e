// Stand-in of the supply-chain common module's error codes: only the one this project throws.
package kd.scm.common.eip.errorcode;

import kd.bos.exception.ErrorCode;

public class EipErrorCode {
    public static final ErrorCode INVOKE_FAILED = new ErrorCode("scm.eip.invokefailed", "调用服务失败：%s");
}
