// Stand-in of the master-data module's status enum of the same name: only the values this project compares.
package kd.mpscmm.msbd.common.enums;

public enum BizCancelStatusEnum {
    CANCEL("B");

    private final String value;

    BizCancelStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
