/*
 * Name and value string pair; lists of these form the properties of JdSmartDevice and
 * JdSmartDeviceV2, and both fields are null until set.
 */
package com.garrafen.jdsmart.common.entity.v2;

public class JdSmartProperty {
    private String name;
    private String value;

    public JdSmartProperty() {
    }

    public JdSmartProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
