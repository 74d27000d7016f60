/*
 * Wraps per-vendor JdSmartDevices groups with an md5 string; the list starts as an empty
 * ArrayList, while md5 stays null until set.
 */
package com.garrafen.jdsmart.common.entity;

import java.util.ArrayList;
import java.util.List;

public class JdSmartDevicesPack {
    private String md5;
    private List<JdSmartDevices> devicesList = new ArrayList<>();

    public JdSmartDevicesPack() {
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public List<JdSmartDevices> getDevicesList() {
        return devicesList;
    }

    public void setDevicesList(List<JdSmartDevices> devicesList) {
        this.devicesList = devicesList;
    }
}
