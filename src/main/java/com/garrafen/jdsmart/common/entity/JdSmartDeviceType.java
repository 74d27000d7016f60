package com.garrafen.jdsmart.common.entity;

/**
 * 设备类型
 */
public class JdSmartDeviceType {
    /**
     * 传感器类型：101 温度 到 113 多功能传感器
     */
    public static boolean isSensorType(int type) {
        return type >= 101 && type <= 113;
    }
}
