/*
 * Contract a host backend implements: login and family selection, host binding, scene and
 * scene-bind management, device listing, detail, control and sensor history, change registration
 * and voice text. Most operations report through a JdbaseCallback, while getHostInfo,
 * getLoginState, getAccount and getDevicesByType return synchronously, and setVoiceText uses an
 * AIDL callback instead.
 */
package com.garrafen.jdsmart.common.virtualhost;

import android.content.Context;

import com.garrafen.jdsmart.common.entity.JdSmartAccount;
import com.garrafen.jdsmart.common.entity.JdSmartCtrlCmd;
import com.garrafen.jdsmart.common.entity.JdSmartDevices;
import com.garrafen.jdsmart.common.entity.JdSmartHostInfo;
import com.garrafen.jdsmart.common.entity.JdSmartScene;
import com.garrafen.support.jdbase.JdbaseCallback;
import com.garrafen.support.jdbase.aidl.IAidlCallback;

import java.util.List;

/**
 * 虚拟主机接口：由厂商实现，回答 JdSmartHostActionConstant 的各个动作
 */
public interface IJdSmartHost {
    /**
     * Receives the Android context; the interface itself imposes no call order relative to the
     * other methods.
     */
    void init(Context context);

    JdSmartHostInfo getHostInfo();

    void login(String name, String pwd, JdbaseCallback cb);

    String getLoginState();

    void selectFamily(String familyID, JdbaseCallback callback);

    JdSmartAccount getAccount();

    void logout(JdbaseCallback callback);

    void searchAndBindHost(boolean forceDiscover, JdbaseCallback callback);

    void unbindHost(JdbaseCallback callback);

    void controlScene(JdSmartScene jdsmartScene, JdbaseCallback callback);

    void getScenes(JdbaseCallback callback);

    void createScene(JdSmartScene jdsmartScene, JdbaseCallback callback);

    void deleteScene(JdSmartScene jdsmartScene, JdbaseCallback callback);

    void updateScene(JdSmartScene jdsmartScene, JdbaseCallback callback);

    /**
     * Scene bind operations take command lists, each JdSmartCtrlCmd carrying its own sceneNO,
     * rather than a JdSmartSceneBind.
     */
    void createSceneBind(List<JdSmartCtrlCmd> list, JdbaseCallback callback);

    void deleteSceneBind(List<JdSmartCtrlCmd> list, JdbaseCallback callback);

    void updateSceneBind(List<JdSmartCtrlCmd> list, JdbaseCallback callback);

    void getSceneBind(JdSmartScene jdsmartScene, JdbaseCallback callback);

    void getAllDevices(JdbaseCallback callback);

    void getAllDeviceType(JdbaseCallback callback);

    JdSmartDevices getDevicesByType(int type);

    void getDeviceDetail(String id, JdbaseCallback callback);

    void controlDevice(JdSmartCtrlCmd cmd, JdbaseCallback callback);

    /**
     * Paging is passed as ints here, while JdSmartExtension stores the same pair as strings.
     */
    void getSensorRecord(String deviceid, int pageIndex, int pageSize, JdbaseCallback callback);

    void registerDeviceChange(JdbaseCallback callback);

    void setVoiceText(String data, IAidlCallback cb);
}
