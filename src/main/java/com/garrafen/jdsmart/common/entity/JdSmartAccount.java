/*
 * Mutable bean pairing a vendor string with an account name; both stay null until set.
 */
package com.garrafen.jdsmart.common.entity;

public class JdSmartAccount {
    private String vendor;
    private String name;

    public JdSmartAccount() {
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
