/*
 * Mutable command bean addressed to a device, carrying an order string, four value slots, group
 * data, a vendor and a scene number. It is the element type of the command lists in
 * JdSmartSceneBind and IJdSmartHost, and JdSmartDevice embeds one.
 */
package com.garrafen.jdsmart.common.entity;

public class JdSmartCtrlCmd {
    private String deviceId;
    private String order;
    private String value1;
    private String value2;
    private String value3;
    private String value4;
    private String groupData;
    private String vendor;
    /**
     * Spelled sceneNO, unlike the sceneNo of JdSmartScene and JdSmartSceneBind, so name-based
     * mapping treats them as different keys.
     */
    private String sceneNO;

    public JdSmartCtrlCmd() {
    }

    /**
     * Fills only the device, order and value fields; groupData, vendor and sceneNO stay null.
     */
    public JdSmartCtrlCmd(String deviceId, String order, String value1, String value2, String value3, String value4) {
        this.deviceId = deviceId;
        this.order = order;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
    }

    /**
     * 复制另一个命令的全部字段
     */
    public void setCtrlCmd(JdSmartCtrlCmd cmd) {
        deviceId = cmd.deviceId;
        order = cmd.order;
        value1 = cmd.value1;
        value2 = cmd.value2;
        value3 = cmd.value3;
        value4 = cmd.value4;
        groupData = cmd.groupData;
        vendor = cmd.vendor;
        sceneNO = cmd.sceneNO;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getValue1() {
        return value1;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
    }

    public String getValue2() {
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    public String getValue3() {
        return value3;
    }

    public void setValue3(String value3) {
        this.value3 = value3;
    }

    public String getValue4() {
        return value4;
    }

    public void setValue4(String value4) {
        this.value4 = value4;
    }

    public String getGroupData() {
        return groupData;
    }

    public void setGroupData(String groupData) {
        this.groupData = groupData;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getSceneNO() {
        return sceneNO;
    }

    public void setSceneNO(String sceneNO) {
        this.sceneNO = sceneNO;
    }
}
