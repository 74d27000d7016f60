/*
 * Implements the host interface for the device app, keeping a fixed host-info profile, a local
 * login-state record and in-memory scene bindings, while device and scene syncing and control are
 * sent as requests to connected home centers looked up through the HomeCenterManager singleton.
 * Device and scene ids are expected as "centerId#entityId": the part before '#' selects the home
 * center and the part after becomes the entity id in an execute request. Device lookups other than
 * the sync requests read the device collection shared from HomeCenterManager. init must run before
 * the other methods, because login, selectFamily and getAccount read the host info it builds.
 */
package io.xiaoyan.sbkopen;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.garrafen.jdsmart.common.entity.JdSmartAccount;
import com.garrafen.jdsmart.common.entity.JdSmartCtrlCmd;
import com.garrafen.jdsmart.common.entity.JdSmartDevice;
import com.garrafen.jdsmart.common.entity.JdSmartDevices;
import com.garrafen.jdsmart.common.entity.JdSmartFamily;
import com.garrafen.jdsmart.common.entity.JdSmartHostInfo;
import com.garrafen.jdsmart.common.entity.JdSmartRet;
import com.garrafen.jdsmart.common.entity.JdSmartScene;
import com.garrafen.jdsmart.common.entity.JdSmartSceneBind;
import com.garrafen.jdsmart.common.virtualhost.IJdSmartHost;
import com.garrafen.support.jdbase.JdbaseCallback;
import com.garrafen.support.jdbase.aidl.IAidlCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomSmartHost implements IJdSmartHost {
    private final static String TAG = "CustomSmartHost";

    /**
     * Set in init; getAccount needs it to open the default shared preferences.
     */
    private Context mContext;
    /**
     * Stamped with wall-clock milliseconds on each getAllDevices call and reset to 0 by init.
     */
    private long mLastSyncDeviceTime;
    private long mLastSyncSceneTime;

    /**
     * Built once in init and handed out by getHostInfo; its flags also decide branches in login
     * and getAccount.
     */
    private JdSmartHostInfo mJdSmartHostInfo;
    /**
     * registerDeviceChange stores the caller's callback here, and each new registration replaces
     * the previous one.
     */
    private JdbaseCallback mUpdateDeviceCallback = null;
    /**
     * Bound to the looper of the thread started in init, so messages sent to it are handled off
     * the calling thread.
     */
    private UpdateDeviceHandler mUpdateDeviceHandler;
    /**
     * Taken from the singleton when this object is constructed, so it keeps pointing at the
     * collection mDevices referenced at that moment even if the manager later assigns a new one.
     */
    private JdSmartDevices mJdsmartDevices = HomeCenterManager.instance().mDevices;
    /**
     * Scene bindings are kept in both this list and the map below; createSceneBind adds to both,
     * and every lookup goes through the map keyed by scene number.
     */
    private List<JdSmartSceneBind> mListBind = new ArrayList<>();
    private HashMap<String, JdSmartSceneBind> mMapBind = new HashMap<>();

    /**
     * Replaced only inside setLoginState and serialized by getLoginState, both under the lock on
     * this object; it starts with code 0 and an empty message.
     */
    private JdSmartRet mLoginResult = new JdSmartRet(0, "");
    List<JdSmartFamily> mFamilyList = new ArrayList<>();

    @Override
    public void init(Context context) {
        mContext = context;
        // supportLogin false makes getAccount return an account without a name, and
        // enableSelectFamily false makes login report the message "success".
        mJdSmartHostInfo = new JdSmartHostInfo();
        mJdSmartHostInfo.setLoginPrompt("示例公司");
        mJdSmartHostInfo.setEnableSceneEdit(false);
        mJdSmartHostInfo.setShowSensorDetail(false);
        mJdSmartHostInfo.setEnableSelectFamily(false);
        mJdSmartHostInfo.setVersion(1);
        mJdSmartHostInfo.setLoginType("direct");
        mJdSmartHostInfo.setSupportLogin(false);
        mJdSmartHostInfo.setEnableDisplayInRealTime(true);
        mLastSyncDeviceTime = 0;
        mLastSyncSceneTime = 0;
        // The thread must be started before getLooper is called, because HandlerThread has no
        // looper to return until it runs.
        HandlerThread threadUpdateDevice = new HandlerThread("Update device");
        threadUpdateDevice.start();
        mUpdateDeviceHandler = new UpdateDeviceHandler(threadUpdateDevice.getLooper());
    }

    /**
     * Returns a fixed string, independent of the BuildConfig constants.
     */
    public String getAppId() {
        return "io.xiaoyan.sbjopen";
    }

    private void setLoginState(int result) {
        setLoginState(result, "");
    }

    /**
     * The state is replaced only when the code changes, so a new message with the same code is
     * dropped; for example, with code 3 stored, setLoginState(3, "x") keeps the old message. The
     * comparison reads outside the lock and only the replacement is synchronized.
     */
    private void setLoginState(int result, String msg) {
        Log.d(TAG, "setLoginState: " + result + " msg:" + msg);
        if (result != mLoginResult.getRet()) {
            synchronized (this) {
                mLoginResult = new JdSmartRet(result, msg);
            }
        }
    }

    @Override
    public JdSmartHostInfo getHostInfo() {
        return mJdSmartHostInfo;
    }

    @Override
    public void login(String name, String pwd, JdbaseCallback cb) {
        // The name and password are not checked; the state moves 2 then 3, and since each call
        // changes the code both replacements happen, ending at 3. The callback always gets code 0.
        setLoginState(2);
        setLoginState(3);
        if (mJdSmartHostInfo.isEnableSelectFamily()) {
            cb.onResult(0, "", "");
        } else {
            cb.onResult(0, "success", "");
        }
    }

    @Override
    public String getLoginState() {
        String json = "";
        // Serializing under the same lock as setLoginState means the JSON always reflects one
        // complete JdSmartRet, never a half-replaced one.
        synchronized (this) {
            Gson gson = new Gson();
            json = gson.toJson(mLoginResult);
        }
        Log.d(TAG, "getLoginState: " + json);
        return json;
    }

    @Override
    public void selectFamily(String familyID, JdbaseCallback callback) {
        // The given familyID only reaches the log; every call sets the same family name and
        // reports success.
        Log.d(TAG, "debug selectFamily familyID=" + familyID);
        mJdSmartHostInfo.setCurFamilyName("示例之家");
        callback.onResult(0, "success", "");
    }

    @Override
    public JdSmartAccount getAccount() {
        Log.d(TAG, "debug getAccount");
        JdSmartAccount account = new JdSmartAccount();
        // The stored user name is read only when the host info allows login; with the profile set
        // in init the account is returned without a name.
        if (mJdSmartHostInfo.isSupportLogin()) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
            String name = sharedPref.getString("UserName", "");
            account.setName(name);
        }

        return account;
    }

    @Override
    public void logout(JdbaseCallback callback) {
        Log.d(TAG, "debug logout");

        // The callback hears success before the state is set to 1, so a getLoginState call made
        // from inside the callback can still see the previous state.
        callback.onResult(0, "success", "");
        setLoginState(1);
    }

    @Override
    public void searchAndBindHost(boolean forceDiscover, JdbaseCallback callback) {
        // Host discovery and binding are not handled here; both this method and unbindHost always
        // answer code -1.
        Log.d(TAG, "debug searchAndBindHost");
        callback.onResult(-1, "fail", "");
    }

    @Override
    public void unbindHost(JdbaseCallback callback) {
        Log.d(TAG, "debug unbindHost");
        callback.onResult(-1, "fail", "");
    }

    @Override
    public void controlScene(JdSmartScene jdsmartScene, JdbaseCallback callback) {
        Log.d(TAG, "debug controlScene jdsmartScene=" + jdsmartScene);

        // The id must split into exactly two parts: "hc1#s5" gives center "hc1" and scene "s5",
        // "a#b#c" gives three parts and "hc1#" gives one because split drops trailing empty
        // strings, so both are rejected with -1.
        String id = jdsmartScene.getSceneNo();
        String[] splits = id.split("#");
        if (splits.length != 2) {
            Log.e(TAG, "invalid id " + id);
            callback.onResult(-1, "invalid id", "");
            return;
        }
        HomeCenterManager.HomeCenter hc = HomeCenterManager.instance().findHomeCenter(splits[0]);
        // A center is used only when it is found, its connected flag equals 1 and it has a
        // connection; otherwise the callback gets code -3 with the failure message.
        if (hc != null && hc.connected == 1 && hc.connection != null) {
            Protocol.ExecuteRequest req = new Protocol.ExecuteRequest();
            req.intent = "execute";
            req.reqId = Protocol.randomID();
            Protocol.ExecuteEntity entity = new Protocol.ExecuteEntity();
            entity.id = splits[1];
            // A scene is triggered by an execute request that sets attribute "on" to 1 on the
            // scene entity.
            Protocol.Attribute a = new Protocol.Attribute();
            a.attr = "on";
            a.value = 1;
            entity.attributes = new Protocol.Attribute[]{a};
            req.entities = new Protocol.ExecuteEntity[]{entity};
            // On this path the callback is passed on to the connection with the request id and is
            // not called here.
            hc.connection.send(req, req.intent, req.reqId, callback);
        } else {
            Log.e(TAG, "home center not available for control, hc is " + hc);
            if (hc != null) {
                Log.e(TAG, "connected: " + hc.connected + " connection: " + hc.connection);
            }
            callback.onResult(-3, "家庭中心访问失败", "");
        }
    }

    @Override
    public void getScenes(JdbaseCallback callback) {
        // One scene sync request, each with its own random request id, goes to every connected
        // center, and the same callback is handed to all of them; if no center is connected this
        // method never calls the callback.
        mLastSyncSceneTime = System.currentTimeMillis();
        HomeCenterManager mgr = HomeCenterManager.instance();
        for (HomeCenterManager.HomeCenter hc : mgr.gHomeCenters) {
            if (hc.connected == 1 && hc.connection != null) {
                Protocol.GetEntityRequest req = new Protocol.GetEntityRequest();
                req.intent = "sync";
                req.type = "scene";
                req.reqId = Protocol.randomID();
                hc.connection.send(req, req.intent, req.reqId, callback);
            }
        }
    }

    @Override
    public void createScene(JdSmartScene jdsmartScene, JdbaseCallback callback) {
        // Reports success without storing the scene anywhere.
        Log.d(TAG, "debug createScene");
        callback.onResult(0, "", "");
    }

    @Override
    public void deleteScene(JdSmartScene jdsmartScene, JdbaseCallback callback) {
        // Only logs; the callback is not called.
        Log.d(TAG, "debug deleteScene");
    }

    @Override
    public void updateScene(JdSmartScene jdsmartScene, JdbaseCallback callback) {
        // Only logs; the callback is not called.
        Log.d(TAG, "debug updateScene");
    }

    @Override
    public void createSceneBind(List<JdSmartCtrlCmd> list, JdbaseCallback callback) {
        for(JdSmartCtrlCmd cmd : list) {
            Log.d(TAG, "debug createSceneBind cmd=" + cmd);
        }

        if(list.size()>0) {
            // The scene number of the first command is used for the whole list, so commands
            // carrying other scene numbers are filed under that first scene.
            String sceneNO = list.get(0).getSceneNO();
            JdSmartSceneBind jdSmartSceneBind = mMapBind.get(sceneNO);
            if (jdSmartSceneBind != null) {
                Log.d(TAG, "already have the sceneNO, add new cmds");
                // Commands are appended without checking for duplicates, so binding the same
                // device twice leaves two entries for it.
                for(JdSmartCtrlCmd cmd : list) {
                    jdSmartSceneBind.getCmdList().add(cmd);
                }
                callback.onResult(0, "success", "");
            } else {
                // A new binding takes the passed list as its command list and is registered in
                // both the list and the map under the same scene number.
                JdSmartSceneBind jdSmartSceneBind1 = new JdSmartSceneBind();
                jdSmartSceneBind1.setSceneNo(sceneNO);
                jdSmartSceneBind1.setCmdList(list);
                mListBind.add(jdSmartSceneBind1);
                mMapBind.put(sceneNO, jdSmartSceneBind1);
                callback.onResult(0, "success", "");
            }
        }
        else{
            // Reached only for an empty list, which answers code -1.
            Log.e(TAG, "error, cmds.size()<0!!!!!!!!!");
            callback.onResult(-1, "failed", "");
        }
    }

    @Override
    public void deleteSceneBind(List<JdSmartCtrlCmd> list, JdbaseCallback callback) {
        for(JdSmartCtrlCmd cmd : list) {
            Log.d(TAG, "debug deleteSceneBind cmd=" + cmd);
        }

        if(list.size()>0) {
            // Matches are gathered into a separate list first so the binding's command list is not
            // modified while the loop is still iterating over it.
            List<JdSmartCtrlCmd> cmds = new ArrayList<>();
            String sceneNO = list.get(0).getSceneNO();
            JdSmartSceneBind jdSmartSceneBind = mMapBind.get(sceneNO);
            if(jdSmartSceneBind!=null){
                List<JdSmartCtrlCmd> listCmd = jdSmartSceneBind.getCmdList();
                for (JdSmartCtrlCmd cmd :listCmd) {
                    for(JdSmartCtrlCmd cmdNew : list) {
                        // Stored commands are matched only by device id; the order and values of
                        // the incoming commands play no part in deleting.
                        if (cmd.getDeviceId().equals(cmdNew.getDeviceId())) {
                            cmds.add(cmd);
                        }
                    }
                }
                for (JdSmartCtrlCmd cmd :cmds) {
                    jdSmartSceneBind.getCmdList().remove(cmd);
                }
                // Success is reported for a known scene even when no device id matched and nothing
                // was removed; an unknown scene or an empty list answers -1.
                callback.onResult(0, "success", "");
            }
            else{
                callback.onResult(-1, "failed", "");
            }
        }
        else{
            callback.onResult(-1, "failed", "");
        }
    }

    @Override
    public void updateSceneBind(List<JdSmartCtrlCmd> list, JdbaseCallback callback) {
        for(JdSmartCtrlCmd cmd : list) {
            Log.d(TAG, "debug updateSceneBind cmd=" + cmd);
        }

        if(list.size()>0) {
            // As with create and delete, the first command's scene number selects the binding for
            // the whole list.
            String sceneNO = list.get(0).getSceneNO();
            JdSmartSceneBind jdSmartSceneBind = mMapBind.get(sceneNO);
            if(jdSmartSceneBind!=null){
                List<JdSmartCtrlCmd> listCmd = jdSmartSceneBind.getCmdList();
                for (JdSmartCtrlCmd cmd :listCmd) {
                    for(JdSmartCtrlCmd cmdNew : list) {
                        // Each stored command is overwritten from every incoming command with the
                        // same device id, in list order; incoming commands for devices not already
                        // bound are ignored and not added.
                        if (cmd.getDeviceId().equals(cmdNew.getDeviceId())) {
                            cmd.setCtrlCmd(cmdNew);
                        }
                    }
                }
                callback.onResult(0, "success", "");
            }
            else{
                callback.onResult(-1, "failed", "");
            }
        }
        else{
            callback.onResult(-1, "failed", "");
        }
    }

    @Override
    public void getSceneBind(JdSmartScene jdsmartScene, JdbaseCallback callback) {
        Log.d(TAG, "debug getSceneBind jdsmartScene=" + jdsmartScene);
        // The reply is always code 0 with the JSON as the message, so an unknown scene yields a
        // device list that is empty apart from the "custom" vendor.
        JdSmartDevices retJdsmartDevices = new JdSmartDevices();
        retJdsmartDevices.setVendor("custom");

        JdSmartSceneBind jdSmartSceneBind = mMapBind.get(jdsmartScene.getSceneNo());
        if(jdSmartSceneBind !=null) {
            for(JdSmartCtrlCmd ctrlCmd : jdSmartSceneBind.getCmdList()) {
                // findDevice returns null when the bound device is no longer in the shared
                // collection, and that null is passed on as is to the new device entry.
                JdSmartDevice device = findDevice(ctrlCmd.getDeviceId());
                JdSmartDevice newJdSmartDevice = new JdSmartDevice();
                newJdSmartDevice.setJdSmartDevice(device);
                newJdSmartDevice.setJdSmartCtrlCmd(ctrlCmd);
                retJdsmartDevices.addDevice(newJdSmartDevice);
            }
        }
        callback.onResult(0, new Gson().toJson(retJdsmartDevices), "");
    }

    @Override
    public void getAllDevices(JdbaseCallback callback) {
        // For each connected center a room sync is sent before the device sync, each with its own
        // request id, and both share the caller's callback; with no connected center the callback
        // is not called.
        mLastSyncDeviceTime = System.currentTimeMillis();
        HomeCenterManager mgr = HomeCenterManager.instance();
        for (HomeCenterManager.HomeCenter hc : mgr.gHomeCenters) {
            if (hc.connected == 1 && hc.connection != null) {
                Protocol.GetEntityRequest reqForRoom = new Protocol.GetEntityRequest();
                reqForRoom.intent = "sync";
                reqForRoom.type = "room";
                reqForRoom.reqId = Protocol.randomID();
                Log.d(TAG, "now send sync room:" + hc.id + hc.host + "  " + hc.connected + " " + hc.state);
                hc.connection.send(reqForRoom, reqForRoom.intent, reqForRoom.reqId, callback);

                Protocol.GetEntityRequest req = new Protocol.GetEntityRequest();
                req.intent = "sync";
                req.type = "device";
                req.reqId = Protocol.randomID();
                Log.d(TAG, "now send sync dev:" + hc.id + hc.host + "  " + hc.connected + " " + hc.state);
                hc.connection.send(req, req.intent, req.reqId, callback);
            }
        }
    }

    @Override
    public void getAllDeviceType(JdbaseCallback callback) {
        Log.d(TAG, "debug getAllDeviceType");
        List<String> list = new ArrayList<String>();
        // Collects distinct device types in first-seen order, for example types "2", "5", "2" give
        // ["2","5"], and returns them as a JSON array in the message argument.
        for (JdSmartDevice device : mJdsmartDevices.getDevices()) {
            if (!list.contains(device.getDeviceType())) {
                list.add(device.getDeviceType());
            }
        }
        callback.onResult(0, new Gson().toJson(list), "");
    }

    @Override
    public JdSmartDevices getDevicesByType(int type) {
        Log.d(TAG, "debug getDevicesByType");
        JdSmartDevices retJdsmartDevices = new JdSmartDevices();
        // The int is turned into its decimal text and compared as a string, so 2 matches devices
        // of type "2" but not "02".
        String typeText = type + "";
        for (JdSmartDevice device : mJdsmartDevices.getDevices()) {
            if (typeText.equals(device.getDeviceType())) {
                retJdsmartDevices.addDevice(device);
            }
        }
        return retJdsmartDevices;
    }

    @Override
    public void getDeviceDetail(String id, JdbaseCallback callback) {
        Log.d(TAG, "debug getDeviceDetail");
        // Success carries the whole device as JSON in the message argument; an id with no match
        // answers -1.
        JdSmartDevice device = findDevice(id);
        if (device != null) {
            Gson gson = new Gson();
            String json = gson.toJson(device);
            callback.onResult(0, json, "");
        } else {
            callback.onResult(-1, "failed", "");
        }
    }

    /**
     * Linear scan of the shared collection returning the first device whose id equals the
     * argument, or null when none does.
     */
    private JdSmartDevice findDevice(String id) {
        for (JdSmartDevice device : mJdsmartDevices.getDevices()) {
            if (device.getDeviceId().equals(id)) {
                return device;
            }
        }
        return null;
    }

    @Override
    public void controlDevice(JdSmartCtrlCmd cmd, JdbaseCallback callback) {
        Log.d(TAG, "debug controlDevice cmd=" + cmd);

        // Uses the same "centerId#entityId" split and center checks as controlScene; only the
        // attribute sent differs.
        String id = cmd.getDeviceId();
        String[] splits = id.split("#");
        if (splits.length != 2) {
            Log.e(TAG, "invalid id " + id);
            callback.onResult(-1, "invalid id", "");
            return;
        }
        HomeCenterManager.HomeCenter hc = HomeCenterManager.instance().findHomeCenter(splits[0]);
        if (hc != null && hc.connected == 1 && hc.connection != null) {
            Protocol.ExecuteRequest req = new Protocol.ExecuteRequest();
            req.intent = "execute";
            req.reqId = Protocol.randomID();
            Protocol.ExecuteEntity entity = new Protocol.ExecuteEntity();
            entity.id = splits[1];
            // This attribute starts as "on" = 1 and each order below overwrites part of it; an
            // order not listed, such as "on", keeps orderEnum at -1, logs a warning, and the
            // request is still sent with on = 1.
            Protocol.Attribute a = new Protocol.Attribute();
            a.attr = "on";
            a.value = 1;

            int orderEnum = -1;
            // Order strings are first mapped to small codes and the second switch turns each code
            // into the attribute and value to send.
            switch (cmd.getOrder()) {
                case "off":
                    orderEnum = 0;
                    break;
                case "move to level":
                    orderEnum = 3;
                    break;
                case "open":
                    orderEnum = 1;
                    break;
                case "close":
                    orderEnum = 2;
                    break;
                case "stop":
                    orderEnum = 4;
                    break;
                case "set":
                    orderEnum = 5;
                    break;
            }

            switch (orderEnum) {
                case 1:
                    // For "open", device type "2" gets curtainPercent 100 and every other type
                    // gets acRunning 1; "close" below mirrors this with 0.
                    if (hc.connection.getDeviceType(cmd.getDeviceId()).equals("2")) {
                        a.attr = "curtainPercent";
                        a.value = 100;
                    } else
                    {
                        a.attr = "acRunning";
                        a.value = 1;
                    }

                    break;
                // "off" keeps the attribute name "on" and only sets the value to 0.
                case 0:
                    a.value = 0;
                    break;
                case 4:
                    a.attr = "curtainMotorStatus";
                    a.value = 0;
                    break;
                case 2:
                {
                    String deviceType = hc.connection.getDeviceType(cmd.getDeviceId());
                    Log.e(TAG, "deviceType is " + deviceType);
                    if (deviceType.equals("2")) {
                        a.attr = "curtainPercent";
                        a.value = 0;
                    } else
                    {
                        a.attr = "acRunning";
                        a.value = 0;
                    }
                }
                    break;
                case 3: {
                    String deviceType = hc.connection.getDeviceType(cmd.getDeviceId());
                    if (deviceType.equals("2")) {
                        a.attr = "curtainPercent";
                        // value1 is parsed as an integer for types "2", "5" and "25"; a
                        // non-numeric value throws NumberFormatException out of this method and no
                        // request is sent.
                        a.value = Integer.parseInt(cmd.getValue1());
                    } else if (deviceType.equals("5")) {
                        a.attr = "acTargetTemperature";
                        a.value = Integer.parseInt(cmd.getValue1());
                    } else if (deviceType.equals("25")) {
                        a.attr = "fanSpeed";
                        a.value = Integer.parseInt(cmd.getValue1());
                    }
                    else {
                        // scale 0..255 brightness to a percentage
                        a.attr = "brightness";
                        // value2, not value1, feeds this path, and the cast truncates: "128" gives
                        // 128 / 255 * 100 = 50.19, sent as 50, while "255" gives 100.
                        a.value = (int) ((double) Integer.parseInt(cmd.getValue2()) / 255 * 100);
                    }
                }
                    break;
                case 5:
                    // For "set", value1 names the setting and value2 carries its level.
                    switch(cmd.getValue1()) {
                        case "air_condition_mode_level": {
                            Log.w(TAG, "set air condition mode: " + cmd.getValue2());
                            a.attr = "acMode";
                            int modeInt=-1;
                            // Modes map heating to 8, cooling to 1, dehumidify to 2 and winding to
                            // 4; an unrecognized mode leaves the starting value 1, so it is sent
                            // as acMode = 1, the same as cooling.
                            switch(cmd.getValue2()) {
                                case "heating":modeInt=0;break;
                                case "cooling":modeInt=1;break;
                                case "dehumidify":modeInt=2;break;
                                case "winding":modeInt=3;break;
                            }
                            switch(modeInt) {
                                case 0:a.value = 8;break;
                                case 1:a.value = 1;break;
                                case 2:a.value = 2;break;
                                case 3:a.value = 4;break;
                            }
                            break;
                        }
                        case "air_condition_wind_rate_level": {
                            Log.w(TAG, "set air condition wind: " + cmd.getValue2());
                            a.attr = "acFanSpeed";
                            int windInt = -1;
                            // High, middle and low wind map to 1, 2 and 4; any other text leaves
                            // the starting value 1, as for high wind.
                            switch(cmd.getValue2()) {
                                case "high_wind": windInt=0;break;
                                case "middle_wind": windInt=1;break;
                                case "low_wind": windInt=2;break;
                            }
                            switch(windInt) {
                                case 0: a.value = 1; break;
                                case 1: a.value = 2; break;
                                case 2: a.value = 4; break;
                            }
                            break;
                        }
                        // Color temperature is parsed from value2 as an integer and sent
                        // unchanged.
                        case "color_lamp_mode_cw":
                            a.attr = "colorTemperature";
                            a.value = Integer.parseInt(cmd.getValue2());
                            break;
                    }
                    break;
                default:
                    Log.w(TAG, "unsupported command : " + cmd.getOrder());
                    break;
            }
            entity.attributes = new Protocol.Attribute[]{a};
            req.entities = new Protocol.ExecuteEntity[]{entity};
            hc.connection.send(req, req.intent, req.reqId, callback);
        } else {
            Log.e(TAG, "home center not available for control ");
            callback.onResult(-3, "家庭中心访问失败", "");
        }
    }

    @Override
    public void getSensorRecord(String deviceid, int pageIndex, int pageSize, JdbaseCallback callback) {
        // Only logs the paging arguments; the callback is not called.
        Log.d(TAG, "debug getSensorRecord deviceid=" + deviceid + ",pageIndex=" + pageIndex + ",pageSize=" + pageSize);
    }

    @Override
    public void registerDeviceChange(JdbaseCallback callback) {
        Log.d(TAG, "debug registerDeviceChange");
        mUpdateDeviceCallback = callback;
    }

    @Override
    public void setVoiceText(String data, IAidlCallback cb) {
        Log.d(TAG, "ACTION_SET_VOICE_TEXT data=" + data);
        // Only these two exact phrases are accepted, answered with code 0 and the phrase appended
        // to the reply; any other text gets -1.
        switch (data) {
            case "播放刘德华的歌曲":
            case "打开客厅灯":
                try {
                    cb.onResult(0, "我能够处理" + data, null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            default:
                try {
                    cb.onResult(-1, "我不能处理", null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void refreshDevice() {
        // Only logs; nothing is refreshed or reported.
        Log.d(TAG, "refeshDevice");
    }

    /**
     * Runs on the thread started in init; no message code has its own case, so every message
     * reaches default and is logged as unknown.
     */
    private class UpdateDeviceHandler extends Handler {

        UpdateDeviceHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                default:
                    Log.e(TAG, "unknown msg=" + msg.what);
                    break;
            }
        }
    }
}
