// Replacement of the invoice-cloud check status enum (the members called).
package kd.scm.common.invcloud.enums;

public enum InvCheckStatusEnum {
    PASS("1");

    private final String val;

    InvCheckStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
