/*
 * Keeps one shared in-memory copy of the scene and device lists and refreshes them through
 * JdSmartServiceProxy. Each request sends the MD5 of the cached pack, or the literal "empty" when
 * nothing is cached. The result code decides the outcome: 0 replaces the cache from the JSON
 * payload, and ERROR_SAME_MD5_304 keeps the cache. Any other code resets scenes to an empty pack
 * but leaves devices as they were. Every replacement notifies all registered listeners, which then
 * read the lists back through getScenes and getDevices.
 */
package com.garrafen.jdsmart.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.garrafen.jdsmart.common.entity.JdSmartDevices;
import com.garrafen.jdsmart.common.entity.JdSmartDevicesPack;
import com.garrafen.jdsmart.common.entity.JdSmartScenes;
import com.garrafen.jdsmart.common.entity.JdSmartScenesPack;
import com.garrafen.support.jdbase.JdbaseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备与场景的数据管理器
 */
public class JdSmartClient {
    private static final String TAG = "JdsmartClient";
    /**
     * Created lazily on the first getInstance call, with no locking around the null check.
     */
    private static JdSmartClient mInstance;
    private Context mContext;
    private String mVendor;
    /**
     * Listeners are notified in registration order; addListener skips null and any listener
     * already present.
     */
    private List<JdSmartManagerListener> listeners = new ArrayList<>();
    private JdSmartScenesPack jdsmartScenesPack;
    private JdSmartDevicesPack jdsmartDevicesPack;

    public static JdSmartClient getInstance() {
        if (mInstance == null) {
            mInstance = new JdSmartClient();
        }
        return mInstance;
    }

    public void init(Context context, String vendor) {
        mContext = context;
    }

    public void addListener(JdSmartManagerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Null, empty and exactly one space all give a fresh empty pack instead of a parse; two spaces
     * would still be handed to the parser. Listeners are told after every call, even when the new
     * data matches the old.
     */
    private void setScenes(String data) {
        if (!TextUtils.isEmpty(data) && !data.equals(" ")) {
            jdsmartScenesPack = JSON.parseObject(data, JdSmartScenesPack.class);
        } else {
            jdsmartScenesPack = new JdSmartScenesPack();
        }
        for (JdSmartManagerListener listener : listeners) {
            listener.onScenesDataSetChanged();
        }
    }

    private void setDevices(String data) {
        if (!TextUtils.isEmpty(data) && !data.equals(" ")) {
            jdsmartDevicesPack = JSON.parseObject(data, JdSmartDevicesPack.class);
        } else {
            jdsmartDevicesPack = new JdSmartDevicesPack();
        }
        for (JdSmartManagerListener listener : listeners) {
            listener.onDevicesDataSetChanged();
        }
    }

    /**
     * Returns null until a first response has been stored, and afterwards whatever list the
     * current pack holds.
     */
    public List<JdSmartScenes> getScenes() {
        if (jdsmartScenesPack == null) return null;
        return jdsmartScenesPack.getScenesList();
    }

    public List<JdSmartDevices> getDevices() {
        if (jdsmartDevicesPack == null) return null;
        return jdsmartDevicesPack.getDevicesList();
    }

    /**
     * The optional callback receives the raw code, data and message only after the cache and
     * listeners have been updated.
     */
    public void requestScenes(JdbaseCallback callback) {
        String md5;
        if (jdsmartScenesPack == null) {
            md5 = "empty";
        } else {
            md5 = jdsmartScenesPack.getMd5();
        }
        JdSmartServiceProxy.getInstance().getAllScenes(md5, new JdbaseCallback() {
            @Override
            public void onResult(int code, String data, String message) {
                Log.d(TAG, "requestScenes onResult: " + code);
                if (code == 0) {
                    setScenes(data);
                } else if (code == JdSmartConstant.ERROR_SAME_MD5_304) {
                    Log.e(TAG, "onResult: same md5");
                } else {
                    Log.e(TAG, "onResult: requestScenes>>>fail");
                    // After a failure getScenes no longer returns the previous scenes, only the
                    // empty pack's list.
                    setScenes(null);
                }
                if (callback != null) {
                    callback.onResult(code, data, message);
                }
            }
        });
    }

    public void requestScenes() {
        requestScenes(null);
    }

    /**
     * There is no callback parameter here, so callers learn of new device data only through
     * listeners.
     */
    public void requestDevices() {
        String md5;
        if (jdsmartDevicesPack == null) {
            md5 = "empty";
        } else {
            md5 = jdsmartDevicesPack.getMd5();
        }
        JdSmartServiceProxy.getInstance().getAllDevices(md5, new JdbaseCallback() {
            @Override
            public void onResult(int code, String data, String message) {
                Log.d(TAG, "requestDevices onResult: " + code);
                if (code == 0) {
                    setDevices(data);
                } else if (code == JdSmartConstant.ERROR_SAME_MD5_304) {
                    Log.e(TAG, "onResult: same md5");
                } else {
                    Log.e(TAG, "onResult: requestDevices>>>fail");
                }
            }
        });
    }

    /**
     * Both requests go out back to back, and each result arrives through its own callback, so
     * listeners can be notified twice.
     */
    public void requestScenesAndDevices() {
        requestScenes();
        requestDevices();
    }

    /**
     * Fired once per replacement of the matching pack and never for a 304 result.
     */
    public interface JdSmartManagerListener {
        void onScenesDataSetChanged();

        void onDevicesDataSetChanged();
    }
}
