/*
 * Serialization follows fastjson's getter-based naming, so renaming a getter on the request or
 * payload renames its JSON key.
 */
package com.garrafen.jdsmart.common.entity.v2;

import com.alibaba.fastjson.JSON;

/**
 * V2 控制请求与服务端参数之间的对应
 */
public class JdSmartCorrespond {
    /**
     * 控制请求转为 controlDeviceV2 发送的参数（JSON）
     */
    public static String getCtrlParam(JdSmartControlRequest request) {
        return JSON.toJSONString(request);
    }
}
