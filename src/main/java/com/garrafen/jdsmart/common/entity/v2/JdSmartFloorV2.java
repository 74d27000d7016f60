/*
 * Holds a floor's name and its rooms, and keeps room names unique within the floor. addRoom
 * refuses a room whose name is already present, and addRooms sends each array entry through
 * addRoom. deleteRoom and getRoom find rooms by name, not by identity, so two separate objects
 * with the same name count as the same room.
 */
package com.garrafen.jdsmart.common.entity.v2;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> 楼层类，属于智能设备的父级分类：设备、组、房间、楼层、家 </p>
 */
public class JdSmartFloorV2 {

    private String name;
    /**
     * Starts empty so the name loops below work on a new floor. setRoomList stores the caller's
     * list itself, so later adds go into that list.
     */
    private List<JdSmartRoomV2> roomList = new ArrayList<>();

    public JdSmartFloorV2() {
    }

    /**
     * 构造器
     *
     * @param name 楼层名称
     */
    public JdSmartFloorV2(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取所有房间
     *
     * @return 返回所有房间
     */
    public List<JdSmartRoomV2> getRoomList() {
        return roomList;
    }

    /**
     * 设置所有房间
     *
     * @param roomList 所有房间
     */
    public void setRoomList(List<JdSmartRoomV2> roomList) {
        this.roomList = roomList;
    }

    /**
     * 添加房间
     *
     * @param newRoom 新房间
     * @return boolean true表示添加成功
     */
    public boolean addRoom(JdSmartRoomV2 newRoom) {
        for (JdSmartRoomV2 room : roomList) {
            // Calls equals on the stored room's name, so each stored room needs a non-null name.
            // Adding a room named "Kitchen" twice returns true, then false.
            if (room.getName().equals(newRoom.getName())) {
                return false;
            }
        }
        roomList.add(newRoom);
        return true;
    }

    /**
     * 添加房间
     *
     * @param rooms 房间列表
     */
    public void addRooms(JdSmartRoomV2[] rooms) {
        for (JdSmartRoomV2 room : rooms) {
            // The result of addRoom is dropped, so duplicate names in the array are skipped
            // without notice.
            addRoom(room);
        }
    }

    /**
     * 删除房间（按名称匹配）
     *
     * @param del 房间
     */
    public void deleteRoom(JdSmartRoomV2 del) {
        JdSmartRoomV2 found = null;
        for (JdSmartRoomV2 jdSmartRoom : roomList) {
            if (jdSmartRoom.getName().equals(del.getName())) {
                found = jdSmartRoom;
                break;
            }
        }
        if (found != null) {
            roomList.remove(found);
        }
    }

    /**
     * 根据房间名称获取房间对象
     *
     * @param roomName 名称
     * @return 房间对象
     */
    public JdSmartRoomV2 getRoom(String roomName) {
        for (JdSmartRoomV2 r : roomList) {
            // Returns the first room whose name matches, or null when none does.
            if (r.getName().equals(roomName)) {
                return r;
            }
        }
        return null;
    }


    @Override
    public String toString() {
        return "JdSmartFloorV2{" +
                "name='" + name + '\'' +
                ", roomList=" + roomList +
                '}';
    }
}
