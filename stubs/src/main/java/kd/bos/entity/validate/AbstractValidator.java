// Stand-in of the host platform's validator: checks the bills of an operation and keeps its messages.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

public abstract class AbstractValidator {
    protected String entityKey;
    protected ExtendedDataEntity[] dataEntities;
    private String operateKey;
    private OperateOption option;
    private final List<ExtendedDataEntity> messageBills = new ArrayList<>();
    private final List<OperateErrorInfo> messages = new ArrayList<>();

    /** Called by the operation run before validate. */
    public void initialize(String entityKey, String operateKey, OperateOption option, ExtendedDataEntity[] dataEntities) {
        this.entityKey = entityKey;
        this.operateKey = operateKey;
        this.option = option;
        this.dataEntities = dataEntities;
    }

    public abstract void validate();

    public Set<String> preparePropertys() {
        return new HashSet<>();
    }

    public String getEntityKey() {
        return entityKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void addMessage(ExtendedDataEntity bill, String message, ErrorLevel level) {
        OperateErrorInfo info = new OperateErrorInfo();
        info.setLevel(level);
        info.setMessage(message);
        info.setPkValue(bill.getDataEntity().getPkValue());
        messageBills.add(bill);
        messages.add(info);
    }

    public void addErrorMessage(ExtendedDataEntity bill, String message) {
        addMessage(bill, message, ErrorLevel.Error);
    }

    public void addWarningMessage(ExtendedDataEntity bill, String message) {
        addMessage(bill, message, ErrorLevel.Warning);
    }

    /** The messages in the order they were added. */
    public List<OperateErrorInfo> getMessages() {
        return messages;
    }

    /** The bill of each message, in the same order. */
    public List<ExtendedDataEntity> getMessageBills() {
        return messageBills;
    }
}
