/*
 * Holds a room's name, the name of the floor it belongs to, and its devices. Its two add methods
 * detect duplicates in different ways.
 */
package com.garrafen.jdsmart.common.entity.v2;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *    desc  : 房间类，属于智能设备的父级分类：设备、组、房间、楼层、家
 * </pre>
 */
public class JdSmartRoomV2 {

    private String name;
    /**
     * 所属楼层名称
     */
    private String floorName = "";
    /**
     * Starts empty so addDev and addDevList work on a new room. setDevList stores the given list
     * itself.
     */
    private List<JdSmartDeviceV2> devList = new ArrayList<>();

    public JdSmartRoomV2() {
    }

    public JdSmartRoomV2(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getFloorName() {
        return floorName;
    }
    /**
     * 设置所属楼层名称
     */
    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public List<JdSmartDeviceV2> getDevList() {
        return devList;
    }

    public void setDevList(List<JdSmartDeviceV2> devList) {
        this.devList = devList;
    }

    public void addDevList(List<JdSmartDeviceV2> newList) {
        for (JdSmartDeviceV2 d : newList) {
            // contains relies on the equals of JdSmartDeviceV2, unlike addDev, which compares
            // device ids.
            if (!devList.contains(d)) {
                devList.add(d);
            }
        }
    }

    /**
     * 添加一个设备，如果有相同的设备id则不添加
     */
    public void addDev(JdSmartDeviceV2 newDev) {
        for (JdSmartDeviceV2 dev : devList) {
            // A device whose id matches a stored one is ignored. Each stored device's id must be
            // non-null, since equals is called on it.
            if (dev.getDeviceId().equals(newDev.getDeviceId())) {
                return;
            }
        }
        devList.add(newDev);
    }

    @Override
    public String toString() {
        // Prints only the number of devices, not the devices themselves.
        return "JdSmartRoomV2{" +
                "name='" + name + '\'' +
                ", floorName='" + floorName + '\'' +
                ", devList=" + devList.size() +
                '}';
    }
}
