/*
 * Mutable bean describing one device: identity, type and subtype, vendor and model, room and zone
 * ids, online state, group and no-reply flags, jd-prefixed name, room, floor, alert and IR key
 * list strings, a pic string and its action names. It also nests a JdSmartAttribute of option
 * lists, a list of JdSmartProperty name/value pairs and a JdSmartCtrlCmd. setJdSmartDevice
 * overwrites every field from another instance. Instances are grouped per vendor in
 * JdSmartDevices.
 */
package com.garrafen.jdsmart.common.entity;

import com.garrafen.jdsmart.common.entity.v2.JdSmartAttribute;
import com.garrafen.jdsmart.common.entity.v2.JdSmartProperty;

import java.util.List;

public class JdSmartDevice {
    private String deviceId;
    private String deviceName;
    private String deviceType;
    private String deviceSubType;
    private String vendor;
    private String model;
    private String roomId;
    private String zoneId;
    /**
     * An int here, unlike the boolean online of JdSmartDeviceV2; it defaults to 0 and no range is
     * enforced.
     */
    private int online;
    /**
     * Both flags default to false.
     */
    private boolean group;
    private boolean noReply;
    private String jdDeviceName;
    private String jdRoomName;
    private String jdFloorName;
    private String jdAlert;
    private String jdIRkeyList;
    private String pic;
    /**
     * The getter and setter hand out the array itself, so writing into the returned array changes
     * this device.
     */
    private String[] actions;
    /**
     * Option lists for power state, mode, wind speed and wind direction;
     * JdSmartDefaultInfoManager.getAttribute builds one per V2 type string.
     */
    private JdSmartAttribute attribute;
    /**
     * Name/value pairs, null until set.
     */
    private List<JdSmartProperty> properties;
    /**
     * Command object held with the device; null until set.
     */
    private JdSmartCtrlCmd jdSmartCtrlCmd;

    public JdSmartDevice() {
    }

    /**
     * 复制另一个设备的全部字段
     */
    public void setJdSmartDevice(JdSmartDevice device) {
        deviceId = device.deviceId;
        deviceName = device.deviceName;
        deviceType = device.deviceType;
        deviceSubType = device.deviceSubType;
        vendor = device.vendor;
        model = device.model;
        roomId = device.roomId;
        zoneId = device.zoneId;
        online = device.online;
        group = device.group;
        noReply = device.noReply;
        jdDeviceName = device.jdDeviceName;
        jdRoomName = device.jdRoomName;
        jdFloorName = device.jdFloorName;
        jdAlert = device.jdAlert;
        jdIRkeyList = device.jdIRkeyList;
        pic = device.pic;
        actions = device.actions;
        attribute = device.attribute;
        properties = device.properties;
        jdSmartCtrlCmd = device.jdSmartCtrlCmd;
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

    public String getDeviceSubType() {
        return deviceSubType;
    }

    public void setDeviceSubType(String deviceSubType) {
        this.deviceSubType = deviceSubType;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public boolean isNoReply() {
        return noReply;
    }

    public void setNoReply(boolean noReply) {
        this.noReply = noReply;
    }

    public String getJdDeviceName() {
        return jdDeviceName;
    }

    public void setJdDeviceName(String jdDeviceName) {
        this.jdDeviceName = jdDeviceName;
    }

    public String getJdRoomName() {
        return jdRoomName;
    }

    public void setJdRoomName(String jdRoomName) {
        this.jdRoomName = jdRoomName;
    }

    public String getJdFloorName() {
        return jdFloorName;
    }

    public void setJdFloorName(String jdFloorName) {
        this.jdFloorName = jdFloorName;
    }

    public String getJdAlert() {
        return jdAlert;
    }

    public void setJdAlert(String jdAlert) {
        this.jdAlert = jdAlert;
    }

    public String getJdIRkeyList() {
        return jdIRkeyList;
    }

    public void setJdIRkeyList(String jdIRkeyList) {
        this.jdIRkeyList = jdIRkeyList;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String[] getActions() {
        return actions;
    }

    public void setActions(String[] actions) {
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

    public JdSmartCtrlCmd getJdSmartCtrlCmd() {
        return jdSmartCtrlCmd;
    }

    public void setJdSmartCtrlCmd(JdSmartCtrlCmd jdSmartCtrlCmd) {
        this.jdSmartCtrlCmd = jdSmartCtrlCmd;
    }
}
