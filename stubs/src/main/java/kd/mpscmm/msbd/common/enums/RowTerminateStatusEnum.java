// Stand-in of the master-data module's status enum of the same name: only the values this project compares.
package kd.mpscmm.msbd.common.enums;

public enum RowTerminateStatusEnum {
    ROWTERMINATE("B");

    private final String value;

    RowTerminateStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
