/*
 * Mutable V2 device bean: identity and type, brand and model, room and floor strings, online and
 * group flags, an icon string, extensions, supported actions, attribute option lists and
 * name/value properties. Unlike JdSmartDevice it keeps room and floor as single strings, online as
 * a boolean, and actions as a List of the kind JdSmartDefaultInfoManager.getActions returns.
 */
package com.garrafen.jdsmart.common.entity.v2;

import java.util.List;

public class JdSmartDeviceV2 {
    private String deviceId;
    private String deviceName;
    private String deviceType;
    private String brand;
    private String model;
    private String room;
    private String floor;
    /**
     * Boolean here, where JdSmartDevice stores an int; they default to false and 0.
     */
    private boolean online;
    private boolean group;
    private String icon;
    /**
     * Subtype, alert message and no-reply live here, whereas JdSmartDevice keeps deviceSubType,
     * jdAlert and noReply as its own fields.
     */
    private JdSmartExtension extensions;
    /**
     * A List rather than the String array of JdSmartDevice; the getter returns the stored list
     * itself.
     */
    private List<String> actions;
    /**
     * Null until set; nothing in this class fills it.
     */
    private JdSmartAttribute attribute;
    private List<JdSmartProperty> properties;

    public JdSmartDeviceV2() {
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public JdSmartExtension getExtensions() {
        return extensions;
    }

    public void setExtensions(JdSmartExtension extensions) {
        this.extensions = extensions;
    }

    public List<String> getActions() {
        return actions;
    }

    public void setActions(List<String> actions) {
        this.actions = actions;
    }

    public JdSmartAttribute getAttribute() {
        return attribute;
    }

    public void setAttribute(JdSmartAttribute attribute) {
        this.attribute = attribute;
    }

    public List<JdSmartProperty> getProperties() {
        return properties;
    }

    public void setProperties(List<JdSmartProperty> properties) {
        this.properties = properties;
    }
}
