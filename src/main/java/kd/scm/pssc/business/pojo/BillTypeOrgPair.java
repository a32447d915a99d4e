/*
 * Immutable key pairing a bill type id with an org id, used as a map key in time-setting matching;
 * equality and hashing use both ids.
 */
package kd.scm.pssc.business.pojo;

/**
 * 单据类型与组织
 */
public class BillTypeOrgPair {
    private final long billTypeId;
    private final long orgId;

    public BillTypeOrgPair(long billTypeId, long orgId) {
        this.billTypeId = billTypeId;
        this.orgId = orgId;
    }

    public long getBillTypeId() {
        return billTypeId;
    }

    public long getOrgId() {
        return orgId;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof BillTypeOrgPair)) {
            return false;
        }
        BillTypeOrgPair pair = (BillTypeOrgPair) other;
        return billTypeId == pair.billTypeId && orgId == pair.orgId;
    }

    @Override
    public int hashCode() {
        // Example: (1, 2) hashes to 1*31+2 = 33 and (2, 1) to 63, so order matters.
        return Long.hashCode(billTypeId) * 31 + Long.hashCode(orgId);
    }
}
