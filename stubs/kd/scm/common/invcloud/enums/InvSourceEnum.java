// Replacement of the invoice source enum (the members called).
package kd.scm.common.invcloud.enums;

public enum InvSourceEnum {
    INVOICECLOUD("1");

    private final String val;

    InvSourceEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
