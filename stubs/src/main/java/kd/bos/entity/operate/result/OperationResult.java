// Stand-in of the host platform's result of an operation run: its messages and the bills it saved.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private final List<OperateErrorInfo> messages = new ArrayList<>();
    private final List<Object> successPkIds = new ArrayList<>();
    private boolean success = true;

    public void addErrorInfo(OperateErrorInfo info) {
        messages.add(info);
    }

    public List<OperateErrorInfo> getAllErrorOrValidateInfo() {
        return messages;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "success=" + success + ", saved=" + successPkIds + ", messages=" + messages;
    }
}
