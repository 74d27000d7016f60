/*
 * Groups devices under one vendor string; the list starts empty and addDevice appends in call
 * order.
 */
package com.garrafen.jdsmart.common.entity;

import java.util.ArrayList;
import java.util.List;

public class JdSmartDevices {
    private String vendor;
    private List<JdSmartDevice> devices = new ArrayList<>();

    public JdSmartDevices() {
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public List<JdSmartDevice> getDevices() {
        return devices;
    }

    public void setDevices(List<JdSmartDevice> devices) {
        this.devices = devices;
    }

    /**
     * Appends to whatever list is current, so after setDevices(null) this throws
     * NullPointerException.
     */
    public void addDevice(JdSmartDevice device) {
        devices.add(device);
    }
}
