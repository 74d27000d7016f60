/*
 * Forwards app requests to a jdbase service reached through JdbaseAidlClient and fans the
 * service's pushed notifications out to registered listeners. Call init on the instance from
 * getInstance before anything else. Until then the client field is null, so most request methods
 * return without calling their callback, a few report -1000 to it, and getHostInfo and
 * getLoginState return null. All incoming events pass through the single mJdbaseCallback
 * dispatcher. It chooses a listener list or map by op code and calls each entry while holding that
 * collection's lock. Op codes it does not route go to the one callback set by registerCallback.
 */
package com.garrafen.jdsmart.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garrafen.jdsmart.common.entity.JdSmartHostInfo;
import com.garrafen.jdsmart.common.entity.JdSmartScene;
import com.garrafen.support.jdbase.JdbaseAidlClient;
import com.garrafen.support.jdbase.JdbaseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * jdsmart/jdbase app socket封装类
 */
public class JdSmartServiceProxy implements JdbaseAidlClient.ServiceConnectListener {
    private final String TAG = "JdSmartServiceProxy";
    private String mDeviceID;
    private String mPassword;
    private int mInterfaceVersion;

    /**
     * Created lazily by getInstance and kept for the life of the process; init is not called on it
     * automatically.
     */
    private static JdSmartServiceProxy mInstance;
    private Context mContext;
    private JdbaseAidlClient mJdbaseAidlClient;
    private AtomicInteger mSeq = new AtomicInteger(1);
    /**
     * Holds one RS485 read callback per protocol number; registering again for a protocol replaces
     * the earlier callback.
     */
    private HashMap<Integer, JdbaseCallback> mRS485CallbackMap = new HashMap<>();
    /**
     * Filled per protocol by registerUDPMusicReceiver and also by registerRS485Receiver, yet
     * incoming UDP music data goes to every entry whatever its protocol key.
     */
    private HashMap<Integer, JdbaseCallback> mMusicUDPCallbackMap = new HashMap<>();

    /**
     * Fallback receiver for every op code the dispatcher has no case for; registerCallback
     * overwrites it, so only the latest caller gets those events.
     */
    private JdbaseCallback mCallBack;
    /**
     * jdbase回调通知
     */
    private JdbaseCallback mJdbaseCallback = new JdbaseCallback() {
        // Each listener runs while the lock of its list or map is held, so a slow listener delays
        // the others and any registration on the same collection.
        @Override
        public void onResult(int opCode, String data1, String data2) {
            Log.d(TAG, "onResult code=" + opCode + ",data1=" + data1 + ",data2=" + data2);
            switch (opCode) {
                // Both status-report versions reach property listeners the same way, passing only
                // data1; data2 is dropped.
                case JdSmartConstant.ACTION_REPORT_DEVICE_STATUS:
                case JdSmartConstant.ACTION_REPORT_DEVICE_STATUS_V2:
                    notifyDevicePropertyChange(data1);
                    break;
                case JdSmartConstant.ACTION_CALLBACK_RS485_READ:
                    synchronized (mRS485CallbackMap) {
                        // data2 must be decimal text naming the protocol, for example "3" selects
                        // the callback registered for protocol 3. Non-numeric text makes parseInt
                        // throw out of this callback, and an unregistered protocol drops the data
                        // silently.
                        int protocol = Integer.parseInt(data2);
                        JdbaseCallback cb = mRS485CallbackMap.get(protocol);
                        if (cb != null) {
                            cb.onResult(opCode, data1, data2);
                        }
                    }
                    break;
                case JdSmartConstant.ACTION_UDP_MUSIC_READ:
                    synchronized (mMusicUDPCallbackMap) {
                        // Broadcast rather than lookup: with callbacks registered under protocols
                        // 1 and 2, both receive each UDP music read.
                        for (JdbaseCallback cb : mMusicUDPCallbackMap.values()) {
                            cb.onResult(opCode, data1, data2);
                        }
                    }
                    break;
                case JdSmartConstant.ACTION_ALL_DEVICE_INFO_CHANGE:
                    // Data-change listeners get only the op code, with empty strings for both data
                    // fields.
                    notifyDeviceDataChange(JdSmartConstant.ACTION_ALL_DEVICE_INFO_CHANGE);
                    break;
                case JdSmartConstant.ACTION_SCENE_NAME_CHANGE:
                    notifyDeviceDataChange(JdSmartConstant.ACTION_SCENE_NAME_CHANGE);
                    break;
                case JdSmartConstant.ACTION_DEVICE_NAME_CHANGE:
                    notifyDeviceDataChange(JdSmartConstant.ACTION_DEVICE_NAME_CHANGE);
                    break;
                case JdSmartConstant.ACTION_RESET_DATA:
                    notifyDeviceDataChange(JdSmartConstant.ACTION_RESET_DATA);
                    break;
                case JdSmartConstant.ACTION_REPORT_ALL_DEVICES_READY:
                    notifyDeviceDataChange(JdSmartConstant.ACTION_REPORT_ALL_DEVICES_READY);
                    break;
                case JdSmartConstant.ACTION_REPORT_ALL_SCENES_READY:
                    notifyDeviceDataChange(JdSmartConstant.ACTION_REPORT_ALL_SCENES_READY);
                    break;
                case JdSmartConstant.ACTION_LOGIN_STATE_CHANGE:
                    // Unlike the data-change events, the login state change carries data1 through
                    // to the listeners.
                    notifyLoginStateChange(JdSmartConstant.ACTION_LOGIN_STATE_CHANGE, data1);
                    break;
                case JdSmartConstant.ACTION_CALLBACK_READ:
                    // Message listeners receive op code 0 rather than the incoming op code,
                    // together with data1.
                    notifyReceiveMsg(data1);
                    break;
                default:
                    // Unrouted op codes are dropped when no fallback callback has been registered.
                    if (mCallBack != null) {
                        mCallBack.onResult(opCode, data1, data2);
                    }
            }
        }
    };

    /**
     * 初始化操作
     * 必须先调用此函数
     *
     * @param cxt 上下文
     */
    public void init(Context cxt) {
        // Calling init again builds and binds a new client. The listener lists and maps keep their
        // entries because they belong to this proxy, not to the client.
        mContext = cxt;
        mJdbaseAidlClient = new JdbaseAidlClient(cxt, JdSmartConstant.SERVER_ACTION_NAME);
        // The dispatcher is attached before binding starts, so it is already in place when the
        // service begins sending notifications.
        mJdbaseAidlClient.setCallback(mJdbaseCallback);
        // The connection hooks below are empty, so the client field stays non-null after init
        // whether or not binding has finished or the service later disconnects.
        mJdbaseAidlClient.setOnServiceConnecedListener(this);
        mJdbaseAidlClient.bindService();
    }

    public static JdSmartServiceProxy getInstance() {
        // Creates the single instance on first use; its requests do nothing until init has run on
        // it.
        if (mInstance == null) {
            mInstance = new JdSmartServiceProxy();
        }
        return mInstance;
    }

    /**
     * @param vendor   vendor
     * @param deviceid 设备ID
     * @param password 设备密码
     * @param cb       回调通知
     */
    public void login(String vendor, String deviceid, String password, JdbaseCallback cb) {
        // Before init the login request is dropped and cb is never called.
        if (mJdbaseAidlClient == null) {
            return;
        }
        // Credentials travel as JSON text such as {"id":"dev1","pwd":"p"}, with the vendor passed
        // in the tag position.
        JSONObject json = new JSONObject();
        json.put("id", deviceid);
        json.put("pwd", password);
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_LOGIN, vendor, json.toJSONString(), cb);
    }

    /**
     * @param cmd 主机动作
     * @param md5 md5
     * @param cb  回调通知
     */
    public void doAction(int cmd, String md5, JdbaseCallback cb) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        // Passes the caller's op code straight through, with the same "string" tag that most other
        // requests use.
        mJdbaseAidlClient.doAction(cmd, "string", md5, cb);
    }

    /**
     * jdsmart注册（绑定设备）
     *
     * @param registerInfo 绑定设备信息
     * @param cb           回调通知
     */
    public void register(String registerInfo, JdbaseCallback cb) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        // The only request here tagged "json"; registerInfo is forwarded unchanged.
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_REGISTER, "json",
                registerInfo, cb);
    }

    /**
     * 生活E家发送注册成功LabID
     * 必须在jdsmart注册成功后执行
     */
    public void notifyShareResult(String result, JdbaseCallback cb) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_SHARE_RESULT, "string",
                result, cb);
    }

    /**
     * 退出共享家庭
     *
     * @param result 结果
     */
    public void quitShareHome(String result, JdbaseCallback cb) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_QUIT_SHARE, "string",
                result, cb);
    }

    /**
     * 手动登录
     *
     * @param cb
     */
    public void reLogin(String vendor, JdbaseCallback cb) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        JSONObject json = new JSONObject();
        // Uses the same op code as login, but sends {"hand":true} in place of the id and password.
        json.put("hand", true);

        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_LOGIN, vendor, json.toJSONString(), cb);
    }

    /**
     * 登出操作
     *
     * @param vendor vendor
     * @param cb     回调通知
     */
    public void logout(String vendor, JdbaseCallback cb) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        // The vendor travels as the payload here, whereas login passes it in the tag position.
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_LOGOUT, "string", vendor, cb);
    }

    /**
     * 从生活E家获取登录信息
     *
     * @param vendor vendor
     * @param cb     回调通知
     */
    public void getLoginInfo(String vendor, JdbaseCallback cb) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_LOGINFO, "string", vendor, cb);
    }

    /**
     * app获取本地保存的jdbase 和芝加农的用户名密码信息
     *
     * @param cb
     */
    public void getCachedDevInfo(JdbaseCallback cb) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        // Sends an empty payload; the result arrives only through cb.
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_GET_CACHE_DEVICES_INFO, "string", "", cb);
    }

    /**
     * 获取所有情景信息
     *
     * @param md5 md5
     * @param cb  回调通知
     */
    public void getAllScenes(String md5, JdbaseCallback cb) {
        if (mJdbaseAidlClient == null) {
            // Unlike most requests, this reports the unbound state to cb as code -1000 with a
            // message, so the callback still fires.
            if (cb != null) {
                cb.onResult(-1000, "aidl service unbind", "");
            }
            return;
        }
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_GET_ALL_SCENES, "string", md5, cb);
    }

    /**
     * 获取情景绑定信息
     *
     * @param scene scene
     * @param cb    回调通知
     */
    public void getSceneBind(String scene, JdbaseCallback cb) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_GET_SCENE_BIND, "string", scene, cb);
    }

    /**
     * 获取所有设备，带免扫
     *
     * @param md5 md5
     * @param cb  回调通知
     */
    public void getAllDevices(String md5, JdbaseCallback cb) {
        if (mJdbaseAidlClient == null) {
            if (cb != null) {
                cb.onResult(-1000, "aidl service unbind", "");
            }
            return;
        }
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_GET_ALL_DEVICES, "string", md5, cb);
    }

    /**
     * 获取所有设备
     *
     * @param md5 md5
     * @param cb  回调通知
     */
    public void getAllDevicesV2(String md5, JdbaseCallback cb) {
        if (mJdbaseAidlClient == null) {
            if (cb != null) {
                cb.onResult(-1000, "aidl service unbind", "");
            }
            return;
        }
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_GET_ALL_DEVICES_V2, "string", md5, cb);
    }

    /**
     * 获取芝麻光信息
     *
     * @param cb 回调通知
     */
    public void getSmartInfo(JdbaseCallback cb) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        // Both the tag and the payload are empty strings for this query.
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_GET_SMART_INFO, "", "", cb);
    }

    /**
     * 登录状态
     *
     * @return 登录状态，服务未绑定或无主机信息时为null
     */
    public String getLoginState() {
        Log.d(TAG, "getLoginState: 1");
        // Three outcomes are possible: null when unbound or without host info, "" when the host
        // version is below 1, and otherwise the service's synchronous answer.
        if (mJdbaseAidlClient == null) {
            return null;
        }
        Log.d(TAG, "getLoginState: 2 mJdSmartHostInfo = " + getHostInfo());
        // Each getHostInfo() call sends a new host-information request and parses fresh JSON. With
        // version 1 or above this method therefore asks for host info four times before it asks
        // for the login state.
        if (getHostInfo() == null) {
            return null;
        }
        // The version gates the query: version 0 returns "" without asking the service, and
        // version 1 or above asks it.
        if (getHostInfo().getVersion() >= 1) {
            Log.d(TAG, "getLoginState: mJdSmartHostInfo = " + getHostInfo().toString());
            // With a null callback the login state comes back as the synchronous return value of
            // doAction.
            String value = mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_GET_LOGIN_STATE, "", "", null);
            Log.d(TAG, "getLoginState: state = " + value);
            return value;
        } else {
            return "";
        }
    }

    /**
     * 主机切换
     *
     * @param id id
     * @param cb 回调通知
     */
    public void switchHost(String id, JdbaseCallback cb) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_SWITCH_HOST, "string", id, cb);
    }

    /**
     * 主机选择家庭
     *
     * @param id id
     * @param cb 回调通知
     */
    public void selectFamily(String id, JdbaseCallback cb) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_SELECT_FAMILY, "string", id, cb);
    }

    /**
     * @param md5 设备列表md5
     * @param cb  回调通知
     */
    public void getAllRawDevices(String md5, JdbaseCallback cb) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_GET_ALL_RAW_DEVICES, "string", md5, cb);
    }

    /**
     * 获取所有自定义场景、虚拟模块
     *
     * @param md5 md5
     * @param cb  回调通知
     */
    public void getAllEditorDevices(String md5, JdbaseCallback cb) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_GET_ALL_EDITOR_DEVICES, "string", md5, cb);
    }

    /**
     * 设置自定义场景、虚拟模块
     *
     * @param data EditorDevice的json对象
     * @param cb   回调通知
     */
    public void setAllEditorDevices(String data, JdbaseCallback cb) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_SET_ALL_EDITOR_DEVICES, "string", data, cb);
    }

    /**
     * @param params 参数
     * @param cb     回调通知
     */
    public void getSenorRecord(String params, JdbaseCallback cb) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_GET_SENSOR_RECORD, "string", params, cb);
    }

    /**
     * 控制设备
     *
     * @param cmd
     * @param cb  回调通知
     */
    public void controlDevice(String cmd, JdbaseCallback cb) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_CONTROL_DEVICE, "string", cmd, cb);
    }

    /**
     * 控制设备V2
     *
     * @param vendorDetails
     * @param cb            回调通知
     */
    public void controlDeviceV2(String vendorDetails, JdbaseCallback cb) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_CONTROL_DEVICE_V2, "string", vendorDetails, cb);
    }

    /**
     * 执行情景
     *
     * @param scene 情景
     * @param cb    回调通知
     */
    public void controlScene(String scene, JdbaseCallback cb) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_CONTROL_SCENE, "string", scene, cb);
    }

    /**
     * 设置情景/设备收藏
     *
     * @param scene
     * @param cb    回调通知
     */
    public void setFavorite(String scene, JdbaseCallback cb) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_SET_FAVORITE_SCENE, "string", scene, cb);
    }

    /**
     * 获取所有设备数据
     *
     * @param cb 回调通知
     */
    public void getAllDeviceStatus(JdbaseCallback cb) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        // Sends a null payload, which asks for the details of every device rather than one device
        // id.
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_GET_ALL_DEVICE_DETAIL, "string", null, cb);
    }

    /**
     * 获取设备数据
     *
     * @param deviceid 设备ID
     * @param cb       回调通知
     */
    public void getDeviceStatus(String deviceid, JdbaseCallback cb) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_GET_DEVICE_DETAIL, "string", deviceid, cb);
    }

    /**
     * 情景绑定
     *
     * @param jdsmartctrlCmds 情景
     * @param cb              回调通知
     */
    public void addSceneBind(String jdsmartctrlCmds, JdbaseCallback cb) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_ADD_SCENE_BIND, "string", jdsmartctrlCmds, cb);
    }

    /**
     * 设置情景，未实现，固定返回0
     *
     * @param sceenJson 情景
     */
    public int setSceen(String sceenJson) {
        return 0;
    }

    /**
     * 获取所有情景以及包含该情景的设备信息，未实现，固定返回null
     *
     * @param md5 md5
     * @return String
     */
    public String getScenesAndDevices(String md5) {
        return null;
    }

    /**
     * 调用jdsmart添加情景
     */
    public void gotoAddSceneActivity() {
        if (mJdbaseAidlClient == null) {
            return;
        }
        // With no callback passed, nothing reports whether the action took place.
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_SCENE_ADD, "string", null, null);
    }

    /**
     * 调用jdsmart编辑情景
     */
    public void gotoEditSceneActivity(JdSmartScene scene) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        // The scene is serialized to JSON text with fastjson before it is sent.
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_SCENE_EDIT, "string", JSON.toJSONString(scene), null);
    }

    /**
     * 进入F1音乐编辑界面
     *
     * @param scene
     */
    public void gotoEditSceneMusicActivity(JdSmartScene scene) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_SCENE_MUSIC_EDIT, "string", JSON.toJSONString(scene), null);
    }

    /**
     * 调用jdsmart查询传感器记录
     */
    public void gotoSensorRecord(String vender, String deviceID) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        // The keys are sent spelled exactly as written here, "VENDER" and "DEVICEID".
        JSONObject json = new JSONObject();
        json.put("VENDER", vender);
        json.put("DEVICEID", deviceID);
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_SENSOR_RECORD, "string", json.toJSONString(), null);
    }

    /**
     * 获取服务端语音过滤设备模式
     *
     * @return 过滤模式，无主机信息时为空串
     */
    public String getFilterVoiceMode() {
        // Every call queries the service twice when host info exists, once for this check and once
        // for the value.
        if (getHostInfo() != null) {
            return getHostInfo().getFilterVoiceMode();
        }
        return "";
    }

    /**
     * 语音输入
     *
     * @return 始终为true
     */
    public boolean setVoiceText(String voiceDetails, JdbaseCallback cb) {
        if (mJdbaseAidlClient == null) {
            // Returns true even when unbound, so the return value never tells whether the text was
            // delivered.
            return true;
        }
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_SET_VOICE_TEXT, "string", voiceDetails, cb);
        return true;
    }

    //===========================================设备状态变化通知=======================================================
    private List<JdbaseCallback> mPropertyListeners = new ArrayList<>();

    /**
     * 注册设备属性变化广播监听
     *
     * @param cb
     */
    public void registerDevicePropertyListener(JdbaseCallback cb) {
        synchronized (mPropertyListeners) {
            // Registering an existing listener again moves it to the end of the notification order
            // instead of adding a second copy.
            if (mPropertyListeners.contains(cb)) {
                mPropertyListeners.remove(cb); // 先移除已添加的相同监听，避免重复
            }
            mPropertyListeners.add(cb);
        }
    }

    /**
     * 移除设备属性变化广播监听
     *
     * @param cb
     */
    public void removeDevicePropertyListener(JdbaseCallback cb) {
        synchronized (mPropertyListeners) {
            // ArrayList.remove(Object) removes only the first matching entry; registration keeps
            // at most one copy of each.
            if (mPropertyListeners.contains(cb)) {
                mPropertyListeners.remove(cb);
            }
        }
    }

    //===========================================设备数据变化通知=======================================================
    private List<JdbaseCallback> mDeviceDataCallBackList = new ArrayList<>();

    /**
     * 注册设备数据变化监听
     *
     * @param cb
     */
    public void registerDeviceDataListener(JdbaseCallback cb) {
        synchronized (mDeviceDataCallBackList) {
            // There is no duplicate check here, so a callback registered twice is called twice for
            // each change.
            mDeviceDataCallBackList.add(cb);
        }
    }

    private void notifyDeviceDataChange(int code) {
        synchronized (mDeviceDataCallBackList) {
            for (JdbaseCallback cb : mDeviceDataCallBackList) {
                // Null callbacks can be registered, so they are skipped here rather than called.
                if (cb != null) {
                    cb.onResult(code, "", "");
                }
            }
        }
    }

    //===========================================登录状态监听=======================================================
    private List<JdbaseCallback> mLoginStateListeners = new ArrayList<>();

    /**
     * 注册监听登录状态
     *
     * @param cb
     */
    public void registerLoginStateListener(JdbaseCallback cb) {
        synchronized (mLoginStateListeners) {
            // Same replace-then-append rule as property listeners: each callback appears once, at
            // the position of its latest registration.
            if (mLoginStateListeners.contains(cb)) {
                mLoginStateListeners.remove(cb);
            }
            mLoginStateListeners.add(cb);
        }
    }

    private void notifyLoginStateChange(int code, String data) {
        synchronized (mLoginStateListeners) {
            for (JdbaseCallback cb : mLoginStateListeners) {
                if (cb != null) {
                    cb.onResult(code, data, "");
                }
            }
        }
    }

    //==============================================消息接收===========================================
    private List<JdbaseCallback> mMsgReceiveCallBackList = new ArrayList<>();

    /**
     * 注册消息通知接收回调
     *
     * @param cb
     */
    public void registerMsgReceiveCallBackList(JdbaseCallback cb) {
        //先移除相同的回调，避免重复
        synchronized (mMsgReceiveCallBackList) {
            // remove is harmless when cb is absent, so this pair both avoids duplicates and moves
            // a re-registered callback to the end.
            mMsgReceiveCallBackList.remove(cb);
            mMsgReceiveCallBackList.add(cb);
        }
    }

    private void notifyReceiveMsg(String data) {
        synchronized (mMsgReceiveCallBackList) {
            for (JdbaseCallback cb : mMsgReceiveCallBackList) {
                if (cb != null) {
                    cb.onResult(0, data, "");
                }
            }
        }
    }

    /**
     * 注册通知回调
     *
     * @param cb
     */
    public void registerCallback(JdbaseCallback cb) {
        // Passing null turns off delivery of unrouted op codes.
        mCallBack = cb;
    }

    /**
     * 获取芝麻光主机信息
     *
     * @return 主机信息，服务未绑定或无数据时为null
     */
    public JdSmartHostInfo getHostInfo() {
        if (mJdbaseAidlClient == null) {
            return null;
        }
        // A synchronous request with no caching here: each call reaches the service and builds a
        // new JdSmartHostInfo.
        String data1 = mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_GET_HOST_INFORMATION, "", "", null);
        Log.d(TAG, "getHostInfo: data1 = " + data1);
        // A null or empty reply means no host info; other text goes to fastjson, which throws on
        // text that is not valid JSON.
        if (TextUtils.isEmpty(data1)) {
            return null;
        }
        // Fields are mapped by fastjson from the reply's JSON keys onto JdSmartHostInfo.
        return JSON.parseObject(data1, JdSmartHostInfo.class);
    }

    /**
     * 获取手机APP绑定的账户信息
     *
     * @param cb 回调函数
     */
    public void getAccount(JdbaseCallback cb) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_GET_ACCOUNT, "", "", cb);
    }

    /**
     * 新增编辑自定义场景,虚拟模块
     *
     * @param data 自定义情景/虚拟模块
     * @param cb   回调函数
     */
    public void setEditorScene(String data, JdbaseCallback cb) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_SET_EDITOR_SCENE, "string", data, cb);
    }

    /**
     * 获取485信息
     *
     * @param md5
     * @param cb
     */
    public void getEditor485(String md5, JdbaseCallback cb) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_GET_EDITOR_485, "string", md5, cb);
    }

    /**
     * 设置485信息
     *
     * @param data
     * @param cb
     */
    public void setEditor485(String data, JdbaseCallback cb) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_SET_EDITOR_485, "string", data, cb);
    }


    /**
     * 通知设备属性变化
     *
     * @param data
     */
    private void notifyDevicePropertyChange(String data) {
        Log.d(TAG, "notifyDevicePropertyChange  data" + data);
        synchronized (mPropertyListeners) {
            Log.d(TAG, "notifyDevicePropertyChange: size = " + mPropertyListeners.size());
            for (JdbaseCallback cb : mPropertyListeners) {
                if (cb != null) {
                    // Listeners receive op code 0 for both status-report versions, so they cannot
                    // tell the versions apart by code.
                    cb.onResult(0, data, "");
                    Log.d(TAG, "notifyDevicePropertyChange: cb success");
                }
            }
        }
    }

    /**
     * 订阅RS485消息
     *
     * @param protocol 协议
     * @param callback 回调通知
     */
    public void registerRS485Receiver(int protocol, JdbaseCallback callback) {
        Log.d(TAG, "registerRS485Receiver protocol=" + protocol);
        synchronized (mRS485CallbackMap) {
            // Only one callback per protocol is kept; the new one replaces any earlier one.
            mRS485CallbackMap.remove(protocol);
            mRS485CallbackMap.put(protocol, callback);
        }
        // The same callback is also registered for UDP music under this protocol, so it receives
        // both RS485 reads and UDP music reads. A later registerUDPMusicReceiver call for this
        // protocol replaces only the UDP entry.
        registerUDPMusicReceiver(protocol, callback);
    }

    /**
     * 发送485消息，byte
     *
     * @param bytes byte
     */
    public void RS485SendBytes(byte[] bytes) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        // With Base64.DEFAULT, Android wraps the output and ends it with a newline; for example 3
        // bytes become 4 characters plus "\n".
        String data = Base64.encodeToString(bytes, Base64.DEFAULT);
        // The encoded text goes in the tag position with a null payload and no callback, so
        // nothing reports whether the write succeeded.
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_RS485_WRITE_BYTES, data, null, null);
        // Every RS485 byte write is repeated on the UDP music channel, which encodes the same
        // bytes again.
        UDPMusicSendBytes(bytes);
    }

    /**
     * 发送RS485消息，Base64格式发送
     *
     * @param data data
     */
    public void RS485SendString(String data) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        // The string is sent as given, with no encoding here, and then repeated on the UDP music
        // channel.
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_RS485_SEND_STRING, data, null, null);
        UDPMusicSendString(data);
    }

    /**
     * 订阅UDP组音乐消息
     *
     * @param protocol
     * @param callback
     */
    public void registerUDPMusicReceiver(int protocol, JdbaseCallback callback) {
        Log.d(TAG, "registerUDPMusicReceiver protocol=" + protocol);
        synchronized (mMusicUDPCallbackMap) {
            mMusicUDPCallbackMap.remove(protocol);
            // One callback per protocol; every entry receives each UDP music read no matter which
            // protocol it was registered under.
            mMusicUDPCallbackMap.put(protocol, callback);
        }
    }

    /**
     * 发送UDP组音乐消息Base64格式
     *
     * @param bytes
     */
    public void UDPMusicSendBytes(byte[] bytes) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        String data = Base64.encodeToString(bytes, Base64.DEFAULT);
        // Encoded the same way as RS485SendBytes and sent under the UDP music write op code
        // without a callback.
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_UDP_MUSIC_WRITE_BYTES, data, null, null);
    }

    /**
     * 发送UDP组音乐消息Base64格式
     *
     * @param data
     */
    public void UDPMusicSendString(String data) {
        if (mJdbaseAidlClient == null) {
            return;
        }
        // The string is forwarded unchanged in the tag position.
        mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_UDP_MUSIC_WRITE_STRING, data, null, null);
    }

    /**
     * 导入静态主机配置文件
     *
     * @param staticHostConfig
     * @return 服务返回结果，服务未绑定时为错误信息
     */
    public String importStaticHostConfigV1(String staticHostConfig) {
        if (mJdbaseAidlClient == null) {
            // Unlike the other unbound checks, this one returns an error string instead of null or
            // nothing.
            return "Error: unbind service!";
        }
        // The configuration text travels in the tag position, and the service's synchronous reply
        // is returned as is.
        return mJdbaseAidlClient.doAction(JdSmartConstant.ACTION_IMPORT_STATICHOST_CONFIG_V1, staticHostConfig, null, null);
    }

    /**
     * Both connection callbacks are empty, so binding and unbinding change no state in this proxy.
     */
    @Override
    public void onServiceConnected() {

    }

    @Override
    public void onServiceDisconnected() {

    }
}
