// Replacement of the SCM product source enum (the members called).
package kd.scm.common.enums;

public enum ProductSourceEnum {
    PRODUCTSOURCE_JD("2");

    private final String val;

    ProductSourceEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
