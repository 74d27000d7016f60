package com.garrafen.jdsmart.common.entity.v2;

import android.util.Log;

import com.garrafen.jdsmart.common.JdSmartConstant;
import com.garrafen.jdsmart.common.JdSmartServiceProxy;
import com.garrafen.support.jdbase.JdbaseCallback;

/**
 * <p>
 *  智能设备控制类，包含智能设备操作控制的方法。比如打开设备，关闭设备，设置设备的亮度等。
 * </p>
 */
public class JdSmartDeviceCtrl {
    /**
     * Log tag for the control requests built here. Every command is logged at verbose level before
     * it is sent.
     */
    private static final String TAG = "JdSmartDeviceCtrl";

    /**
     * 控制命令-打开设备
     *
     * @param dev            设备
     * @param attributeName  属性key，比如： mode
     * @param attributeValue 属性value，比如 AUTO
     * @param callback       回调
     */
    public static void turnOn(JdSmartDeviceV2 dev, String attributeName, String attributeValue, JdbaseCallback callback) {
        // Each public command is a thin wrapper. It only picks the action name and passes the
        // other arguments unchanged to doCtrlRequest. The action string is used both in the
        // request header and in the extension, so its exact spelling and case must match what the
        // receiving side expects.
        doCtrlRequest(dev, "TurnOn", attributeName, attributeValue, callback);
    }

    /**
     * 控制命令-关闭设备
     *
     * @param dev            设备
     * @param attributeName  属性key，比如： mode
     * @param attributeValue 属性value，比如 AUTO
     * @param callback       回调
     */
    public static void turnOff(JdSmartDeviceV2 dev, String attributeName, String attributeValue, JdbaseCallback callback) {
        doCtrlRequest(dev, "TurnOff", attributeName, attributeValue, callback);
    }

    /**
     * 控制命令-打开窗帘
     *
     * @param dev            设备
     * @param attributeName  属性key，比如： mode
     * @param attributeValue 属性value，比如 AUTO
     * @param callback       回调
     */
    public static void open(JdSmartDeviceV2 dev, String attributeName, String attributeValue, JdbaseCallback callback) {
        doCtrlRequest(dev, "Open", attributeName, attributeValue, callback);
    }

    /**
     * 控制命令-关闭窗帘
     *
     * @param dev            设备
     * @param attributeName  属性key，比如： mode
     * @param attributeValue 属性value，比如 AUTO
     * @param callback       回调
     */
    public static void close(JdSmartDeviceV2 dev, String attributeName, String attributeValue, JdbaseCallback callback) {
        doCtrlRequest(dev, "Close", attributeName, attributeValue, callback);
    }

    /**
     * 控制命令-暂停窗帘
     *
     * @param dev            设备
     * @param attributeName  属性key，比如： mode
     * @param attributeValue 属性value，比如 AUTO
     * @param callback       回调
     */
    public static void pause(JdSmartDeviceV2 dev, String attributeName, String attributeValue, JdbaseCallback callback) {
        doCtrlRequest(dev, "Pause", attributeName, attributeValue, callback);
    }

    /**
     * 控制命令-窗帘开合（窗帘百分比）
     *
     * @param dev            设备
     * @param attributeName  属性key，比如： mode
     * @param attributeValue 属性value，比如 AUTO
     * @param callback       回调
     */
    public static void setPercent(JdSmartDeviceV2 dev, String attributeName, String attributeValue, JdbaseCallback callback) {
        doCtrlRequest(dev, "SetPercent", attributeName, attributeValue, callback);
    }

    /**
     * 控制命令-灯的设置亮度
     *
     * @param dev            设备
     * @param attributeName  属性key，比如： mode
     * @param attributeValue 属性value，比如 AUTO
     * @param callback       回调
     */
    public static void setBrightness(JdSmartDeviceV2 dev, String attributeName, String attributeValue, JdbaseCallback callback) {
        doCtrlRequest(dev, "SetBrightness", attributeName, attributeValue, callback);
    }

    /**
     * 控制命令-调高亮度
     *
     * @param dev            设备
     * @param attributeName  属性key，比如： mode
     * @param attributeValue 属性value，比如 AUTO
     * @param callback       回调
     */
    public static void adjustUpBrightness(JdSmartDeviceV2 dev, String attributeName, String attributeValue, JdbaseCallback callback) {
        doCtrlRequest(dev, "AdjustUpBrightness", attributeName, attributeValue, callback);
    }

    /**
     * 控制命令-调低亮度
     *
     * @param dev            设备
     * @param attributeName  属性key，比如： mode
     * @param attributeValue 属性value，比如 AUTO
     * @param callback       回调
     */
    public static void adjustDownBrightness(JdSmartDeviceV2 dev, String attributeName, String attributeValue, JdbaseCallback callback) {
        doCtrlRequest(dev, "AdjustDownBrightness", attributeName, attributeValue, callback);
    }

    /**
     * 控制命令-设置色温
     *
     * @param dev            设备
     * @param attributeName  属性key，比如： mode
     * @param attributeValue 属性value，比如 AUTO
     * @param callback       回调
     */
    public static void setColorTemperature(JdSmartDeviceV2 dev, String attributeName, String attributeValue, JdbaseCallback callback) {
        doCtrlRequest(dev, "SetColorTemperature", attributeName, attributeValue, callback);
    }

    /**
     * 控制命令-增大色温
     *
     * @param dev            设备
     * @param attributeName  属性key，比如： mode
     * @param attributeValue 属性value，比如 AUTO
     * @param callback       回调
     */
    public static void adjustUpColorTemperature(JdSmartDeviceV2 dev, String attributeName, String attributeValue, JdbaseCallback callback) {
        doCtrlRequest(dev, "AdjustUpColorTemperature", attributeName, attributeValue, callback);
    }

    /**
     * 控制命令-减小色温
     *
     * @param dev            设备
     * @param attributeName  属性key，比如： mode
     * @param attributeValue 属性value，比如 AUTO
     * @param callback       回调
     */
    public static void adjustDownColorTemperature(JdSmartDeviceV2 dev, String attributeName, String attributeValue, JdbaseCallback callback) {
        doCtrlRequest(dev, "AdjustDownColorTemperature", attributeName, attributeValue, callback);
    }

    /**
     * 控制命令-设置亮度
     *
     * @param dev            设备
     * @param attributeName  属性key，比如： mode
     * @param attributeValue 属性value，比如 AUTO
     * @param callback       回调
     */
    public static void setCWBrightness(JdSmartDeviceV2 dev, String attributeName, String attributeValue, JdbaseCallback callback) {
        doCtrlRequest(dev, "SetCWBrightness", attributeName, attributeValue, callback);
    }

    /**
     * 控制命令-调高亮度
     *
     * @param dev            设备
     * @param attributeName  属性key，比如： mode
     * @param attributeValue 属性value，比如 AUTO
     * @param callback       回调
     */
    public static void adjustUpCWBrightness(JdSmartDeviceV2 dev, String attributeName, String attributeValue, JdbaseCallback callback) {
        doCtrlRequest(dev, "AdjustUpCWBrightness", attributeName, attributeValue, callback);
    }

    /**
     * 控制命令-调低亮度
     *
     * @param dev            设备
     * @param attributeName  属性key，比如： mode
     * @param attributeValue 属性value，比如 AUTO
     * @param callback       回调
     */
    public static void adjustDownCWBrightness(JdSmartDeviceV2 dev, String attributeName, String attributeValue, JdbaseCallback callback) {
        doCtrlRequest(dev, "AdjustDownCWBrightness", attributeName, attributeValue, callback);
    }

    /**
     * 控制命令-设置色彩饱和度
     *
     * @param dev            设备
     * @param attributeName  属性key，比如： mode
     * @param attributeValue 属性value，比如 AUTO
     * @param callback       回调
     */
    public static void setSaturation(JdSmartDeviceV2 dev, String attributeName, String attributeValue, JdbaseCallback callback) {
        doCtrlRequest(dev, "SetSaturation", attributeName, attributeValue, callback);
    }

    /**
     * 控制命令-设置色彩
     *
     * @param dev            设备
     * @param attributeName  属性key，比如： mode
     * @param attributeValue 属性value，比如 AUTO
     * @param callback       回调
     */
    public static void setColor(JdSmartDeviceV2 dev, String attributeName, String attributeValue, JdbaseCallback callback) {
        doCtrlRequest(dev, "SetColor", attributeName, attributeValue, callback);
    }

    /**
     * 控制命令-设置温度
     *
     * @param dev            设备
     * @param attributeName  属性key，比如： mode
     * @param attributeValue 属性value，比如 AUTO
     * @param callback       回调
     */
    public static void setTemperature(JdSmartDeviceV2 dev, String attributeName, String attributeValue, JdbaseCallback callback) {
        doCtrlRequest(dev, "SetTemperature", attributeName, attributeValue, callback);
    }

    /**
     * 控制命令-设置风速
     *
     * @param dev            设备
     * @param attributeName  属性key，比如： mode
     * @param attributeValue 属性value，比如 AUTO
     * @param callback       回调
     */
    public static void setWindSpeed(JdSmartDeviceV2 dev, String attributeName, String attributeValue, JdbaseCallback callback) {
        doCtrlRequest(dev, "SetWindSpeed", attributeName, attributeValue, callback);
    }

    /**
     * 控制命令-设置风向
     *
     * @param dev            设备
     * @param attributeName  属性key，比如： mode
     * @param attributeValue 属性value，比如 AUTO
     * @param callback       回调
     */
    public static void setWindDirection(JdSmartDeviceV2 dev, String attributeName, String attributeValue, JdbaseCallback callback) {
        doCtrlRequest(dev, "SetWindDirection", attributeName, attributeValue, callback);
    }

    /**
     * 控制命令-打开扫风
     *
     * @param dev            设备
     * @param attributeName  属性key，比如： mode
     * @param attributeValue 属性value，比如 AUTO
     * @param callback       回调
     */
    public static void openSwing(JdSmartDeviceV2 dev, String attributeName, String attributeValue, JdbaseCallback callback) {
        doCtrlRequest(dev, "OpenSwing", attributeName, attributeValue, callback);
    }

    /**
     * 控制命令-关闭扫风
     *
     * @param dev            设备
     * @param attributeName  属性key，比如： mode
     * @param attributeValue 属性value，比如 AUTO
     * @param callback       回调
     */
    public static void closeSwing(JdSmartDeviceV2 dev, String attributeName, String attributeValue, JdbaseCallback callback) {
        doCtrlRequest(dev, "CloseSwing", attributeName, attributeValue, callback);
    }

    /**
     * 控制命令-上升
     *
     * @param dev            设备
     * @param attributeName  属性key，比如： mode
     * @param attributeValue 属性value，比如 AUTO
     * @param callback       回调
     */
    public static void rise(JdSmartDeviceV2 dev, String attributeName, String attributeValue, JdbaseCallback callback) {
        doCtrlRequest(dev, "Rise", attributeName, attributeValue, callback);
    }

    /**
     * 控制命令-下降
     *
     * @param dev            设备
     * @param attributeName  属性key，比如： mode
     * @param attributeValue 属性value，比如 AUTO
     * @param callback       回调
     */
    public static void drop(JdSmartDeviceV2 dev, String attributeName, String attributeValue, JdbaseCallback callback) {
        doCtrlRequest(dev, "Drop", attributeName, attributeValue, callback);
    }

    /**
     * 控制命令-设置模式
     *
     * @param dev            设备
     * @param attributeName  属性key，比如： mode
     * @param attributeValue 属性value，比如 AUTO
     * @param callback       回调
     */
    public static void setMode(JdSmartDeviceV2 dev, String attributeName, String attributeValue, JdbaseCallback callback) {
        doCtrlRequest(dev, "SetMode", attributeName, attributeValue, callback);
    }

    /**
     * 控制命令-打开功能
     *
     * @param dev            设备
     * @param attributeName  属性key，比如： mode
     * @param attributeValue 属性value，比如 AUTO
     * @param callback       回调
     */
    public static void openFunction(JdSmartDeviceV2 dev, String attributeName, String attributeValue, JdbaseCallback callback) {
        doCtrlRequest(dev, "OpenFunction", attributeName, attributeValue, callback);
    }

    /**
     * 控制命令-关闭功能
     *
     * @param dev            设备
     * @param attributeName  属性key，比如： mode
     * @param attributeValue 属性value，比如 AUTO
     * @param callback       回调
     */
    public static void closeFunction(JdSmartDeviceV2 dev, String attributeName, String attributeValue, JdbaseCallback callback) {
        doCtrlRequest(dev, "CloseFunction", attributeName, attributeValue, callback);
    }

    /**
     * 控制命令-查看记录
     *
     * @param dev      设备
     * @param pageSize 页面大小
     * @param pageNum  页码
     * @param callback 回调
     */
    public static void viewRecord(JdSmartDeviceV2 dev, String pageSize, String pageNum, JdbaseCallback callback) {
        // Paging values do not travel as attribute name and value. They are stored on the device's
        // extensions, which doCtrlRequest reads. This changes the caller's device object, which
        // keeps these page values after the call.
        JdSmartExtension extensions = dev.getExtensions();
        if (extensions == null) {
            Log.d(TAG, "不应该走到这里来，因为传感器都有子类型 ");
            // The constructor takes page size first, then page number.
            extensions = new JdSmartExtension(pageSize, pageNum);
        } else {
            // The existing extensions object is updated in place, so anything else holding it also
            // sees the new page values.
            extensions.setPageIndex(pageNum);
            extensions.setPageSize(pageSize);
        }
        // This is needed for the null branch, where the new extensions would otherwise never reach
        // the device.
        dev.setExtensions(extensions);
        // Attribute name and value are sent empty. The record query is described only by the
        // action and the extensions.
        doCtrlRequest(dev, "ViewRecord", "", "", callback);
    }

    /**
     * 控制命令-选择频道
     *
     * @param dev            设备
     * @param attributeName  属性key，比如： mode
     * @param attributeValue 属性value，比如 AUTO
     * @param callback       回调
     */
    public static void selectChannel(JdSmartDeviceV2 dev, String attributeName, String attributeValue, JdbaseCallback callback) {
        doCtrlRequest(dev, "SelectChannel", attributeName, attributeValue, callback);
    }

    /**
     * 控制命令-增大频道
     *
     * @param dev      设备
     * @param callback 回调
     */
    public static void adjustUpChannel(JdSmartDeviceV2 dev, JdbaseCallback callback) {
        // The channel, volume and mute commands take no attribute. The action name alone states
        // the change, and empty strings are sent in place of name and value.
        doCtrlRequest(dev, "AdjustUpChannel", "", "", callback);
    }

    /**
     * 控制命令-减小频道
     *
     * @param dev      设备
     * @param callback 回调
     */
    public static void adjustDownChannel(JdSmartDeviceV2 dev, JdbaseCallback callback) {
        doCtrlRequest(dev, "AdjustDownChannel", "", "", callback);
    }

    /**
     * 控制命令-增大音量
     *
     * @param dev      设备
     * @param callback 回调
     */
    public static void adjustUpVolume(JdSmartDeviceV2 dev, JdbaseCallback callback) {
        doCtrlRequest(dev, "AdjustUpVolume", "", "", callback);
    }

    /**
     * 控制命令-减小音量
     *
     * @param dev      设备
     * @param callback 回调
     */
    public static void adjustDownVolume(JdSmartDeviceV2 dev, JdbaseCallback callback) {
        doCtrlRequest(dev, "AdjustDownVolume", "", "", callback);
    }

    /**
     * 控制命令-设置静音
     *
     * @param dev      设备
     * @param callback 回调
     */
    public static void setMute(JdSmartDeviceV2 dev, JdbaseCallback callback) {
        doCtrlRequest(dev, "SetMute", "", "", callback);
    }

    /**
     * 控制命令-取消静音
     *
     * @param dev      设备
     * @param callback 回调
     */
    public static void cancelMute(JdSmartDeviceV2 dev, JdbaseCallback callback) {
        doCtrlRequest(dev, "CancelMute", "", "", callback);
    }

    /**
     * Builds and sends one control request. dev must not be null, because its id, type and group
     * flag are read before anything else. The action is used twice: in the extension built from
     * the device, and as the header name.
     */
    private static void doCtrlRequest(JdSmartDeviceV2 dev, String action, String attributeName, String attributeValue, JdbaseCallback callback) {
        JdSmartControlRequest deviceRequest = new JdSmartControlRequest();
        // Payload is an inner class of JdSmartControlRequest, so it has to be created through the
        // request instance.
        JdSmartControlRequest.Payload payload = deviceRequest.new Payload(dev.getDeviceId(), dev.getDeviceType(), attributeName, attributeValue, dev.isGroup());
        // The extensions are derived from the device, action and attribute after the payload is
        // made.
        payload.setExtensions(JdSmartConvert.addCtrlReqExtension(dev, action, attributeName, attributeValue));
        deviceRequest.setPayload(payload);

        // This is logged before the header is set, so the log shows only the payload.
        Log.v(TAG, "JdSmartControlRequest=" + deviceRequest.getPayload().toString());

        // All commands share the control namespace. Only the header name, which is the action,
        // tells them apart.
        JdSmartHeader deviceHeader = new JdSmartHeader(JdSmartConstant.NAMESPACE_CONTROL, action);
        deviceRequest.setHeader(deviceHeader);

        // The callback is passed on unchanged. This method returns nothing and reports no outcome
        // itself.
        JdSmartServiceProxy.getInstance().controlDeviceV2(JdSmartCorrespond.getCtrlParam(deviceRequest), callback);
    }
}
