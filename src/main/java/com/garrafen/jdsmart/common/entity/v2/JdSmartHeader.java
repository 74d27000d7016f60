/*
 * Namespace and name pair used as the header of a JdSmartControlRequest; both fields are null
 * unless set or passed to the two-argument constructor.
 */
package com.garrafen.jdsmart.common.entity.v2;

public class JdSmartHeader {
    private String namespace;
    private String name;

    public JdSmartHeader() {
    }

    public JdSmartHeader(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
