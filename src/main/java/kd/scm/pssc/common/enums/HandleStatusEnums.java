/*
 * Names task handling statuses, each mapped to a one-letter code that getValue returns.
 */
package kd.scm.pssc.common.enums;

/**
 * 任务处理状态
 */
public enum HandleStatusEnums {
    /**
     * 待分配
     */
    TOALLOCATE("A");

    private final String value;

    HandleStatusEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
