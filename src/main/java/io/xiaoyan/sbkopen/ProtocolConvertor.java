/*
 * Translates JSON messages received from a box into updates of the shared device, scene and room
 * caches held by HomeCenterManager, and reports changes through a JdbaseCallback. processMessage
 * is the entry point: it parses the payload with Gson according to the intent and hands it to the
 * sync, execute or event handler, along with the request that produced the reply. Sync replies
 * create or refresh cache entries. Execute replies and event reports patch the cached control
 * command of one device and push the whole device as JSON in a status report. Lifecycle events
 * prune the caches and ask for full refreshes. Every cached id is the box name, a '#', then the
 * entity or service id, so entries from several boxes share one list.
 */
package io.xiaoyan.sbkopen;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.garrafen.jdsmart.common.JdSmartConstant;
import com.google.gson.Gson;
import com.garrafen.jdsmart.common.entity.JdSmartCtrlCmd;
import com.garrafen.jdsmart.common.entity.JdSmartDevice;
import com.garrafen.jdsmart.common.entity.JdSmartDevices;
import com.garrafen.jdsmart.common.entity.JdSmartScene;
import com.garrafen.jdsmart.common.entity.JdSmartScenes;
import com.garrafen.support.jdbase.JdbaseCallback;

import java.util.HashMap;
import java.util.List;

import okio.ByteString;

/**
 * Keeps no state of its own beyond references to the manager's caches, so several instances act on
 * the same lists and map. None of the methods here synchronize access to them.
 */
@SuppressWarnings("FallThrough")
public class ProtocolConvertor {


    private static final String TAG = "ProtocolConvertor";
    /**
     * Device cache shared with HomeCenterManager. Handlers look devices up by the full id
     * 'box#serviceId' and add, mutate or remove them in place.
     */
    public JdSmartDevices mDevices;
    /**
     * Scene cache shared with HomeCenterManager. Scene numbers use the same 'box#entityId' form as
     * device ids.
     */
    public JdSmartScenes mScenes;
    /**
     * Maps 'box#roomId' to a display name. Room entities in sync replies fill it, and device sync
     * reads it when assigning a room.
     */
    public HashMap<String, String> mRooms;

    /**
     * Outcome of handling one message. code is 0 on success and -1 when an execute reply reports
     * failure. json carries the serialized cache for sync replies and is empty or null otherwise.
     */
    public static class ConvertedResult {
        int code; //0:ok
        /**
         * Only ever assigned false, by sync handling; every other path keeps the default false.
         */
        boolean isNotification;
        String json;
    }

    /**
     * Takes the manager's current cache objects by reference, so changes made here are seen
     * through HomeCenterManager. If the manager later swaps in new objects, this instance keeps
     * the old ones.
     */
    public ProtocolConvertor(){
        mDevices = HomeCenterManager.instance().mDevices;
        mScenes = HomeCenterManager.instance().mScenes;
        mRooms = HomeCenterManager.instance().mRooms;
    }

    /**
     * Scans the device cache for an exact id match and returns the type of the first match.
     * Returns an empty string when no device has that id.
     */
    public String getDeviceType(String deviceId){
        String type = "";
        List<JdSmartDevice> devicesList = mDevices.getDevices();
        for (JdSmartDevice d : devicesList){
            if (d.getDeviceId().equals(deviceId)){
                type = d.getDeviceType();
                break;
            }
        }
        return type;
    }

    /**
     * Handles the reply to a control command. Success is judged only from the first attribute of
     * the first returned entity. The new state is taken from the first attribute of the original
     * request, not from the reply, so request and reply must describe the same entity. Each
     * matching cached device gets its control command patched and a status report carrying the
     * whole device as JSON.
     */
    private ConvertedResult processExecuteResult(String box, Protocol.ExecuteResponse rsp, final JdbaseCallback updateCallback, Protocol.ExecuteRequest request) {
        ConvertedResult cr = new ConvertedResult();

        // Codes 0 and 113 both count as success. Any other code, or an empty entity or attribute
        // list, yields code -1 with no cache change.
        if (rsp.entities.length > 0 &&
            rsp.entities[0].attributes.length > 0 &&
            (rsp.entities[0].attributes[0].code == 0 || rsp.entities[0].attributes[0].code == 113 )
        ) {
            cr.code = 0;
            cr.json = "";
            // Cache ids are box-qualified; for example, box 'hc1' and entity 'dev-0001' give
            // 'hc1#dev-0001'. The loop does not stop at a match, so every cached device with this
            // id is updated.
            String id = box + "#" + rsp.entities[0].id;
            List<JdSmartDevice> devices = mDevices.getDevices();
            for (JdSmartDevice dev : devices) {
                if (id.equals(dev.getDeviceId())) {
                    //found match, update
                    JdSmartCtrlCmd cmd = dev.getJdSmartCtrlCmd();
                    // Devices cached without a control command are matched but neither updated nor
                    // reported.
                    if (cmd != null) {
                        // Only the first requested attribute is applied; any further attributes in
                        // the same request are not looked at here.
                        Protocol.Attribute at = request.entities[0].attributes[0];
                        // value1 '0' marks on and '-1' marks off, the same encoding sync writes.
                        // Only exactly 1 counts as on.
                        if (at.attr.equals("on")) {
                            int value = (int) at.value;
                            if (value == 1) {
                                cmd.setValue1("0");
                            } else {
                                cmd.setValue1("-1");
                            }
                            Gson gson = new Gson();
                            final String updateStr = gson.toJson(dev);
                            Log.i(TAG, "send update str to " + updateStr);
                            updateCallback.onResult(JdSmartConstant.ACTION_REPORT_DEVICE_STATUS, updateStr, "");
                        }
                        if (at.attr.equals("acRunning")) {
                            int value = (int) at.value;
                            if (value == 1) {
                                cmd.setValue1("0");
                            } else {
                                cmd.setValue1("-1");
                            }
                            Gson gson = new Gson();
                            final String updateStr = gson.toJson(dev);
                            Log.i(TAG, "send update str to " + updateStr);
                            updateCallback.onResult(JdSmartConstant.ACTION_REPORT_DEVICE_STATUS, updateStr, "");

                        }
                        // Air conditioner state lives in groupData as a JSON string. It is parsed,
                        // one key is replaced, and the object is written back, so the other keys
                        // survive.
                        if (at.attr.equals("acMode")) {
                            String gd = cmd.getGroupData();
                            Log.w(TAG, gd);
                            JSONObject jobj = (JSONObject) JSONObject.parse(gd);
                            // Both Integer and Double values are read, and a Double is truncated.
                            // Any other type leaves 0, which matches no case and keeps the stored
                            // mode.
                            int value = 0;
                            if (at.value.getClass() == Integer.class) {
                                value = (int) at.value;
                            }
                            if (at.value.getClass() == Double.class) {
                                value = (int) (double) at.value;
                            }
                            // Mode codes are single bits: 1 cooling, 2 dehumidify, 4 winding, 8
                            // heating. A combined or unknown code changes nothing in groupData,
                            // but a report is still sent.
                            switch (value) {
                                case 1:
                                    jobj.put("air_condition_mode_level", "cooling");
                                    break;
                                case 2:
                                    jobj.put("air_condition_mode_level", "dehumidify");
                                    break;
                                case 4:
                                    jobj.put("air_condition_mode_level", "winding");
                                    break;
                                case 8:
                                    jobj.put("air_condition_mode_level", "heating");
                                    break;
                                default: {
                                }
                            }
                            // The edited object replaces groupData before the device is
                            // serialized, so the report below carries the new mode.
                            cmd.setGroupData(jobj.toJSONString());
                            Log.w(TAG, jobj.toJSONString());
                            Gson gson = new Gson();
                            final String updateStr = gson.toJson(dev);
                            Log.i(TAG, "send update str to " + updateStr);
                            updateCallback.onResult(JdSmartConstant.ACTION_REPORT_DEVICE_STATUS, updateStr, "");

                        }
                        if (at.attr.equals("acFanSpeed")) {
                            String gd = cmd.getGroupData();
                            Log.w(TAG, gd);
                            JSONObject jobj = (JSONObject) JSONObject.parse(gd);
                            int value = 0;
                            if (at.value.getClass() == Integer.class) {
                                value = (int) at.value;
                            }
                            if (at.value.getClass() == Double.class) {
                                value = (int) (double) at.value;
                            }
                            // Fan speed codes 1, 2 and 4 map to high, middle and low. Other codes
                            // keep the stored level but still trigger a report.
                            switch (value) {
                                case 1:
                                    jobj.put("air_condition_wind_rate_level", "high_wind");
                                    break;
                                case 2:
                                    jobj.put("air_condition_wind_rate_level", "middle_wind");
                                    break;
                                case 4:
                                    jobj.put("air_condition_wind_rate_level", "low_wind");
                                    break;
                                default: {
                                }
                            }
                            cmd.setGroupData(jobj.toJSONString());
                            Log.w(TAG, jobj.toJSONString());
                            Gson gson = new Gson();
                            final String updateStr = gson.toJson(dev);
                            Log.i(TAG, "send update str to " + updateStr);
                            updateCallback.onResult(JdSmartConstant.ACTION_REPORT_DEVICE_STATUS, updateStr, "");

                        }

                        if (at.attr.equals("acTargetTemperature")) {
                            String gd = cmd.getGroupData();
                            Log.w(TAG, gd);
                            Log.w(TAG, at.value.getClass().toString());
                            JSONObject jobj = (JSONObject) JSONObject.parse(gd);
                            // 24 is the fallback when the value is neither Integer nor Double. A
                            // Double such as 25.7 is truncated to 25.
                            int value = 24;
                            if (at.value.getClass() == Integer.class) {
                                value = (int) at.value;
                            }
                            if (at.value.getClass() == Double.class) {
                                value = (int) (double) at.value;
                            }
                            // The temperature is stored as a decimal string, for example '25'.
                            jobj.put("temperature", String.valueOf(value));
                            cmd.setGroupData(jobj.toJSONString());
                            Log.w(TAG, jobj.toJSONString());
                            Gson gson = new Gson();
                            final String updateStr = gson.toJson(dev);
                            Log.i(TAG, "send update str to " + updateStr);
                            updateCallback.onResult(JdSmartConstant.ACTION_REPORT_DEVICE_STATUS, updateStr, "");
                        }

                        if (at.attr.equals("brightness")) {
                            int value = (int) at.value;
                            // Scales a 0-100 percentage to 0-255 and truncates. For example, 50
                            // gives 127 (127.5 truncated) and 100 gives 255.
                            int b = (int) (value / 100.0 * 255.0);
                            cmd.setValue2(String.valueOf(b));
                            Gson gson = new Gson();
                            final String updateStr = gson.toJson(dev);
                            Log.i(TAG, "send update str to " + updateStr);
                            updateCallback.onResult(JdSmartConstant.ACTION_REPORT_DEVICE_STATUS, updateStr, "");
                        }
                        if (at.attr.equals("colorTemperature")) {
                            // Colour temperature is stored unchanged in value1, with no scaling.
                            cmd.setValue1(String.valueOf((int) at.value));
                            Gson gson = new Gson();
                            final String updateStr = gson.toJson(dev);
                            Log.i(TAG, "send update str to " + updateStr);
                            updateCallback.onResult(JdSmartConstant.ACTION_REPORT_DEVICE_STATUS, updateStr, "");
                        }
                        if (at.attr.equals("curtainPercent")) {
                            // The requested percentage goes straight into value1, unlike sync,
                            // which stores only '0' or '100' for curtains.
                            cmd.setValue1(String.valueOf((int) at.value));
                            Gson gson = new Gson();
                            final String updateStr = gson.toJson(dev);
                            Log.i(TAG, "send update str to " + updateStr);
                            updateCallback.onResult(JdSmartConstant.ACTION_REPORT_DEVICE_STATUS, updateStr, "");
                        }

                    }
                }
            }

        } else {
            // On failure every cache entry stays untouched and no report is sent.
            cr.code = -1;
            cr.json = "";
        }

        return cr;
    }

    /**
     * Handles unsolicited reports from a box. Lifecycle reports (deleted, available, created)
     * update the caches, request refreshes and always return null, so the caller gets no result
     * object. All other report types patch one cached device from the first attribute of the first
     * entity, as execute replies do, but take the value from the report itself.
     */
    private ConvertedResult processEventReport(String box, Protocol.EventReport rpt, final JdbaseCallback updateCallback) {
        ConvertedResult cr = new ConvertedResult();

        // Only these three type strings are lifecycle events. Any other type skips to the
        // attribute update below.
        if (rpt.type.equals("entityDeleted") ||
            rpt.type.equals("entityAvailable") ||
            rpt.type.equals("entityCreated")) {

            boolean refreshScene = false;
            boolean refreshDevice = false;

            // First pass classifies ids by prefix. 'scene' ids request a scene refresh. The token,
            // user, mediafile, lockkey and automation prefixes request nothing. Any other id is
            // treated as a device.
            for (Protocol.ExecuteEntity e : rpt.entities){
                // An empty id aborts the whole report before anything is removed or refreshed,
                // even if earlier entities in the list were valid.
                if (e.id.equals("")){
                    Log.i(TAG, "empty entity id, ignore");
                    return null; //returns null, do not notify
                } else if (e.id.startsWith("scene")){
                    Log.i(TAG, "set refreshScene to true due to entity " + e.id);
                    refreshScene = true;
                } else if (e.id.startsWith("token") ||
                        e.id.startsWith("user")
                        || e.id.startsWith("mediafile")
                        || e.id.startsWith("lockkey")
                        || e.id.startsWith("auto") || e.id.startsWith("auto-set")){
                    //ignore
                } else {
                    Log.i(TAG, "set refreshDevice to true due to entity " + e.id);
                    refreshDevice = true;
                }
            }

            // Second pass, for deletions only, prunes the caches entity by entity.
            if (rpt.type.equals("entityDeleted")){
                for (Protocol.ExecuteEntity e : rpt.entities){
                    String did = box + "#" + e.id;
                    // The box record is looked up again for each deleted entity. A box the manager
                    // does not know skips the token check and goes straight to pruning.
                    HomeCenterManager.HomeCenter hc = HomeCenterManager.instance().findHomeCenter(box);
                    // The box's own token entity id is 'token-' plus the token id padded to eight
                    // digits; for example, tokenId 42 gives 'token-00000042'.
                    String tokenUUID = hc != null ? String.format("token-%08d", hc.tokenId) : "";
                    Log.i(TAG, "entity deleted " + did);
                    //token deleted?
                    if (hc != null && e.id.equals(tokenUUID)) {
                        Log.i(TAG, "my token is deleted, close now " + tokenUUID);
                        // Clears the box's session fields before its cached entries are dropped.
                        hc.state = 0;
                        hc.connected = 0;
                        hc.tokenId = 0;
                        hc.token = "";
                        List<JdSmartDevice> devicesList = mDevices.getDevices();
                        // Iterates backwards so removing index j does not shift entries not yet
                        // visited. Matching uses contains, so any device id that includes the box
                        // name anywhere is removed.
                        for (int j = devicesList.size() - 1; j >= 0; j--) {
                            JdSmartDevice d = devicesList.get(j);
                            if (d.getDeviceId().contains(box)) {
                                devicesList.remove(j);
                                Log.i(TAG, "removed entity from device cache: " + d.getDeviceId());
                            }
                        }
                        List<JdSmartScene> scenesList = mScenes.getScenes();
                        // Same backwards removal for scenes, again matching any scene number that
                        // contains the box name.
                        for (int j = scenesList.size() - 1; j >= 0 ; j--) {
                            JdSmartScene s = scenesList.get(j);
                            if (s.getSceneNo().contains(box)) {
                                scenesList.remove(j);
                                Log.i(TAG, "removed entity from scene cache: " + s.getSceneNo());
                            }
                        }
                        // Both refreshes are sent here because the return below skips the flag
                        // checks at the end of the method.
                        updateCallback.onResult(JdSmartConstant.ACTION_SCENE_NAME_CHANGE, "", "");
                        updateCallback.onResult(JdSmartConstant.ACTION_ALL_DEVICE_INFO_CHANGE, "", "");
                        // The link closes, and nothing after this runs for the report, including
                        // the refresh flags below.
                        if (hc.connection != null) {
                            hc.connection.close();
                        }
                        return null;
                    } else {
                        List<JdSmartDevice> devicesList = mDevices.getDevices();
                        Log.i(TAG, "to compare device: " + devicesList.size());
                        // Cuts the id at its last '-00' so that all services of one physical
                        // device go together. For example, 'hc1#lamp-0001' becomes 'hc1#lamp',
                        // which then also matches 'hc1#lamp-0002'. An id without '-00' is matched
                        // as it stands.
                        int physicalIndex = did.lastIndexOf("-00");
                        if (physicalIndex >= 0){
                            did = did.substring(0, physicalIndex);
                        }
                        // Backwards loop lets every device that contains the shortened id be
                        // removed in one pass.
                        for (int j = devicesList.size() - 1; j >= 0 ; j--) {
                            JdSmartDevice d = devicesList.get(j);
                            Log.i(TAG, "compare device: " + did + "  " + d.getDeviceId());
                            if (d.getDeviceId().contains(did)) {
                                devicesList.remove(j);
                                Log.i(TAG, "removed entity from device cache " + d.getDeviceId());
                                // no break: more than one device may match
                            }
                        }
                        // Scene removal uses the full, uncut id and exact equality. The break
                        // right after remove keeps the for-each loop from touching the list after
                        // it changed.
                        List<JdSmartScene> scenesList = mScenes.getScenes();
                        for(JdSmartScene s: scenesList){
                            if (s.getSceneNo().equals(box + "#" + e.id)){
                                scenesList.remove(s);
                                Log.i(TAG, "removed entity from scene cache");
                                break;
                            }
                        }
                    }
                }
            }
            // Each refresh is sent at most once per report, however many entities set its flag.
            if (refreshScene){
                updateCallback.onResult(JdSmartConstant.ACTION_SCENE_NAME_CHANGE, "", "");
            }
            if (refreshDevice){
                updateCallback.onResult(JdSmartConstant.ACTION_ALL_DEVICE_INFO_CHANGE, "", "");
            }
            // Lifecycle reports never produce a result object.
            return null;
        }

        // With no entities or no attributes, the result comes back with code 0 and a null json,
        // and nothing is updated.
        if (rpt.entities.length > 0 &&
            rpt.entities[0].attributes.length > 0) {
            cr.code = 0;
            cr.json = "";
            // Same box-qualified lookup as for execute replies; every cached device with this id
            // is updated.
            String id = box + "#" + rpt.entities[0].id;
            List<JdSmartDevice> devices = mDevices.getDevices();
            for (JdSmartDevice dev : devices) {
                if (id.equals(dev.getDeviceId())) {
                    //found match, update
                    JdSmartCtrlCmd cmd = dev.getJdSmartCtrlCmd();
                    if (cmd != null) {
                        Protocol.Attribute at = rpt.entities[0].attributes[0];
                        if (at.attr.equals("on")) {
                            // Accepts integer, float and double values, truncating fractions. Any
                            // other type, such as a Boolean or String, leaves value at 0, and the
                            // device is then recorded as off.
                            int value = 0;
                            if (at.value.getClass() == Integer.class) {
                                value = (int)at.value;
                            } else if (at.value.getClass() == int.class) {
                                value = (int)at.value;
                            } else if (at.value.getClass() == Float.class) {
                                value = (int)(float)at.value;
                            } else if (at.value.getClass() == Double.class) {
                                value = (int)(double)at.value;
                            } else if (at.value.getClass() == double.class) {
                                value = (int)(double)at.value;
                            }
                            Log.i(TAG, "on value is " + value + " class: " + at.value.getClass());
                            // Only exactly 1 counts as on; value1 uses the same '0' on, '-1' off
                            // encoding as sync.
                            if (value == 1) {
                                cmd.setValue1("0");
                            } else {
                                cmd.setValue1("-1");
                            }
                            Gson gson = new Gson();
                            final String updateStr = gson.toJson(dev);
                            Log.i(TAG, "send update str to " + updateStr);
                            updateCallback.onResult(JdSmartConstant.ACTION_REPORT_DEVICE_STATUS, updateStr, "");
                        }
                        // Unlike the sync path, the percentage itself is stored: 35 stays '35',
                        // and a value of an unlisted type stores '0'.
                        if (at.attr.equals("curtainPercent")) {
                            int value = 0;
                            if (at.value.getClass() == Integer.class) {
                                value = (int)at.value;
                            } else if (at.value.getClass() == int.class) {
                                value = (int)at.value;
                            } else if (at.value.getClass() == Float.class) {
                                value = (int)(float)at.value;
                            } else if (at.value.getClass() == Double.class) {
                                value = (int)(double)at.value;
                            } else if (at.value.getClass() == double.class) {
                                value = (int)(double)at.value;
                            }
                            cmd.setValue1(String.valueOf(value));
                            Gson gson = new Gson();
                            final String updateStr = gson.toJson(dev);
                            Log.i(TAG, "send update str to " + updateStr);
                            updateCallback.onResult(JdSmartConstant.ACTION_REPORT_DEVICE_STATUS, updateStr, "");
                        }

                        if (at.attr.equals("brightness")) {
                            int value = 0;
                            if (at.value.getClass() == Integer.class) {
                                value = (int)at.value;
                            } else if (at.value.getClass() == int.class) {
                                value = (int)at.value;
                            } else if (at.value.getClass() == Float.class) {
                                value = (int)(float)at.value;
                            } else if (at.value.getClass() == Double.class) {
                                value = (int)(double)at.value;
                            } else if (at.value.getClass() == double.class) {
                                value = (int)(double)at.value;
                            }
                            // A negative brightness leaves value2 as it was, but an update is
                            // still sent. The scaled value goes to value2, where sync and execute
                            // keep brightness.
                            if (value >= 0) {
                                // Same 0-100 to 0-255 scaling as sync, so a reported 100 gives
                                // '255'.
                                cmd.setValue2(String.valueOf((int) (value / 100.0 * 255.0)));
                            }
                            Gson gson = new Gson();
                            final String updateStr = gson.toJson(dev);
                            Log.i(TAG, "send update str to " + updateStr);
                            updateCallback.onResult(JdSmartConstant.ACTION_REPORT_DEVICE_STATUS, updateStr, "");
                        }

                        // Any positive value counts as running, unlike the 'on' branch above,
                        // which needs exactly 1.
                        if (at.attr.equals("acRunning")) {
                            int value = 0;
                            if (at.value.getClass() == Integer.class) {
                                value = (Integer) at.value;
                            }
                            if (at.value.getClass() == Double.class) {
                                value = (int) (double) at.value;
                            }
                            if (value > 0) {
                                cmd.setValue1("0");
                            } else {
                                cmd.setValue1("-1");
                            }
                            Gson gson = new Gson();
                            final String updateStr = gson.toJson(dev);
                            Log.i(TAG, "send update str to " + updateStr);
                            updateCallback.onResult(JdSmartConstant.ACTION_REPORT_DEVICE_STATUS, updateStr, "");

                        }
                        // Same mode-bit mapping into groupData as for execute replies. Codes other
                        // than 1, 2, 4 and 8 leave the stored mode as it was.
                        if (at.attr.equals("acMode")) {
                            String gd = cmd.getGroupData();
                            Log.w(TAG, gd);
                            JSONObject jobj = (JSONObject) JSONObject.parse(gd);
                            int value = 0;
                            if (at.value.getClass() == Integer.class) {
                                value = (Integer) at.value;
                            }
                            if (at.value.getClass() == Double.class) {
                                value = (int) (double) at.value;
                            }
                            switch (value) {
                                case 1:
                                    jobj.put("air_condition_mode_level", "cooling");
                                    break;
                                case 2:
                                    jobj.put("air_condition_mode_level", "dehumidify");
                                    break;
                                case 4:
                                    jobj.put("air_condition_mode_level", "winding");
                                    break;
                                case 8:
                                    jobj.put("air_condition_mode_level", "heating");
                                    break;
                                default: {
                                }
                            }
                            cmd.setGroupData(jobj.toJSONString());
                            Log.w(TAG, jobj.toJSONString());
                            Gson gson = new Gson();
                            final String updateStr = gson.toJson(dev);
                            Log.i(TAG, "send update str to " + updateStr);
                            updateCallback.onResult(JdSmartConstant.ACTION_REPORT_DEVICE_STATUS, updateStr, "");

                        }
                        // Same fan-speed mapping as for execute replies. Codes other than 1, 2 and
                        // 4 keep the stored level.
                        if (at.attr.equals("acFanSpeed")) {
                            String gd = cmd.getGroupData();
                            Log.w(TAG, gd);
                            JSONObject jobj = (JSONObject) JSONObject.parse(gd);
                            int value = 0;
                            if (at.value.getClass() == Integer.class) {
                                value = (int) at.value;
                            }
                            if (at.value.getClass() == Double.class) {
                                value = (int) (double) at.value;
                            }
                            switch (value) {
                                case 1:
                                    jobj.put("air_condition_wind_rate_level", "high_wind");
                                    break;
                                case 2:
                                    jobj.put("air_condition_wind_rate_level", "middle_wind");
                                    break;
                                case 4:
                                    jobj.put("air_condition_wind_rate_level", "low_wind");
                                    break;
                                default: {
                                }
                            }
                            cmd.setGroupData(jobj.toJSONString());
                            Log.w(TAG, jobj.toJSONString());
                            Gson gson = new Gson();
                            final String updateStr = gson.toJson(dev);
                            Log.i(TAG, "send update str to " + updateStr);
                            updateCallback.onResult(JdSmartConstant.ACTION_REPORT_DEVICE_STATUS, updateStr, "");

                        }

                        if (at.attr.equals("acTargetTemperature")) {
                            String gd = cmd.getGroupData();
                            Log.w(TAG, gd);
                            Log.w(TAG, at.value.getClass().toString());
                            JSONObject jobj = (JSONObject) JSONObject.parse(gd);
                            // Falls back to 24 only when the value is neither Integer nor Double.
                            int value = 24;
                            if (at.value.getClass() == Integer.class) {
                                value = (int) at.value;
                            }
                            if (at.value.getClass() == Double.class) {
                                value = (int) (double) at.value;
                            }
                            jobj.put("temperature", String.valueOf(value));
                            cmd.setGroupData(jobj.toJSONString());
                            Log.w(TAG, jobj.toJSONString());
                            Gson gson = new Gson();
                            final String updateStr = gson.toJson(dev);
                            Log.i(TAG, "send update str to " + updateStr);
                            updateCallback.onResult(JdSmartConstant.ACTION_REPORT_DEVICE_STATUS, updateStr, "");
                        }
                        if (at.attr.equals("colorTemperature")) {
                            int value = 0;
                            if (at.value.getClass() == Integer.class) {
                                value = (int)at.value;
                            } else if (at.value.getClass() == int.class) {
                                value = (int)at.value;
                            } else if (at.value.getClass() == Float.class) {
                                value = (int)(float)at.value;
                            } else if (at.value.getClass() == Double.class) {
                                value = (int)(double)at.value;
                            } else if (at.value.getClass() == double.class) {
                                value = (int)(double)at.value;
                            }
                            // Negative values are not stored, but the device is still reported, as
                            // with brightness above.
                            if (value >= 0) {
                                cmd.setValue1(String.valueOf(value));
                            }
                            Gson gson = new Gson();
                            final String updateStr = gson.toJson(dev);
                            Log.i(TAG, "send update str to " + updateStr);
                            updateCallback.onResult(JdSmartConstant.ACTION_REPORT_DEVICE_STATUS, updateStr, "");
                        }

                    }
                }
            }
        }

        // For attribute reports the result has code 0 even when no cached device matched the id.
        return cr;
    }

    /**
     * Returns the integer form of the first attribute with the given name: an Integer as is, a
     * Double truncated toward zero, a Boolean as 1 or 0. A missing attribute, or one of any other
     * type, yields -1, so callers compare against -1 to detect absence, and a real value of -1
     * reads the same as a missing one.
     */
    private int findAttrValue(Protocol.Attribute[] attributes, String name){
        for (Protocol.Attribute a: attributes
        ) {
            if (a.attr.equals(name)){
                if (a.value.getClass() == Integer.class) {
                    return (int)a.value;
                }
                if (a.value.getClass() == Double.class) {
                    return (int)(double) a.value;
                }
                if (a.value.getClass() == Boolean.class) {
                    return ((boolean) a.value) ? 1 : 0;
                }
                return -1;
            }
        }
        return -1;
    }

    /**
     * Merges a get-entity reply into the caches and returns the whole scene or device cache as
     * JSON, chosen by the request's type. Entities are handled in reply order. Rooms must arrive
     * before the devices that reference them, in this reply or an earlier one, or those devices
     * fall back to room '1'. Existing scenes and devices are updated in place; new ones are
     * appended.
     */
    private ConvertedResult processSyncResult(String box, Protocol.GetEntityResponse rsp, Protocol.GetEntityRequest request) {
        ConvertedResult cr = new ConvertedResult();
        cr.code = 0;

        // One counter is shared by scenes and devices. It is bumped for every scene and every
        // service that passes the relay check, so default names keep numbering across types: two
        // scenes followed by a nameless device give that device the suffix 3.
        int index = 0;
        for (Protocol.Entity ent : rsp.entities) {
            if (ent.type.equals("scene")) {
                String sceneNO = box + "#" + ent.id;
                JdSmartScene sce = null;
                List<JdSmartScene> scenesList = mScenes.getScenes();
                // No break, so if duplicates exist, the last matching scene is the one updated.
                for(JdSmartScene s: scenesList ) {
                    if (s.getSceneNo().equals(sceneNO)) {
                        sce = s;
                    }
                }
                if(sce == null) {
                    sce = new JdSmartScene();
                    mScenes.addScene(sce);
                }
                index++;
                sce.setSceneNo(box + "#" + ent.id);
                // The last three characters of the box name tag default names, so scenes from
                // different boxes stay distinct. The box name must be at least three characters
                // long.
                String postfix = box.substring(box.length()-3);
                // A non-empty name from the box wins. Otherwise a digit group in the id picks one
                // of four fixed names, tested from '0001' upward, and any other id gets a generic
                // name with the counter and box tag.
                if (ent.name != null && !ent.name.equals("")) {
                    sce.setSceneName(ent.name);
                }  else if (ent.id.contains("0001")){
                    sce.setSceneName("回家" + postfix);
                    Log.i(TAG, "to set sce name " + sce.getSceneName());
                } else if (ent.id.contains("0002")){
                    sce.setSceneName("离家" + postfix);
                } else if (ent.id.contains("0003")){
                    sce.setSceneName("起床" + postfix);
                } else if (ent.id.contains("0004")){
                    sce.setSceneName("睡觉" + postfix);
                } else {
                    sce.setSceneName("场景" + index +  " " + postfix);
                }
                // The vendor is the same fixed string for every scene and device written here.
                sce.setVendor("示例厂商");
            } else if (ent.type.equals("room")){
                String roomNO = box + "#" + ent.id;
                String roomName = ent.name;
                // A nameless room gets a fixed name chosen by which four-digit group its id
                // contains. Groups are checked from '0000' upward and the first hit wins; ids
                // matching none get a fixed fallback name.
                if (roomName == null || roomName.equals(""))
                {
                    if (ent.id.contains("0000")){
                        roomName = "默认房间";
                    } else if (ent.id.contains("0001")){
                        roomName = "客厅";
                    } else if (ent.id.contains("0002")){
                        roomName = "主卧";
                    } else if (ent.id.contains("0003")){
                        roomName = "次卧";
                    } else if (ent.id.contains("0004")){
                        roomName = "餐厅";
                    } else if (ent.id.contains("0005")){
                        roomName = "厨房";
                    } else if (ent.id.contains("0006")){
                        roomName = "阳台";
                    } else if (ent.id.contains("0007")){
                        roomName = "书房";
                    } else if (ent.id.contains("0008")){
                        roomName = "玄关";
                    } else if (ent.id.contains("0009")){
                        roomName = "洗手间";
                    } else {
                        roomName = "未知房间";
                    }
                }
                // A later sync reply overwrites the name stored for the same room key.
                mRooms.put(roomNO, roomName);
                Log.i(TAG, "add room to rooms: " + roomNO + "  " + roomName);
            } else if (ent.type.equals("device")) {
                // Each service of a device entity becomes its own cached device, keyed
                // 'box#serviceId'.
                if (ent.services != null) {
                    for (Protocol.Service svc : ent.services) {
                        // Services whose disableRelay reads 1 (including a Boolean true) are
                        // skipped entirely and do not advance the name counter.
                        int disableRelay = findAttrValue(svc.attributes, "disableRelay");
                        if (1 == disableRelay) {
                            Log.i(TAG, "relay disabled, skip it: " + svc.id);
                            continue;
                        }
                        JdSmartDevice device = null;
                        String did = box + "#" + svc.id;
                        List<JdSmartDevice> devicesList = mDevices.getDevices();
                        for (JdSmartDevice d : devicesList) {
                            if (d.getDeviceId().equals(did)) {
                                device = d;
                            }
                        }
                        // New devices enter the cache only at the end, after their profile is
                        // accepted, so an unsupported service never appears as a new entry.
                        boolean isNewDevice = false;
                        if (device == null) {
                            device = new JdSmartDevice();
                            isNewDevice = true;
                        }
                        device.setVendor("示例厂商");
                        device.setDeviceId(did);
                        index++;
                        // An empty service name falls back to the entity model plus the shared
                        // counter. svc.name must be non-null here.
                        device.setDeviceName(svc.name.length() > 0 ? svc.name : (ent.model + " " + index));

                        // A fresh command replaces the old one on every sync. groupData and values
                        // set by earlier execute replies or events are rebuilt only from the
                        // attributes in this reply.
                        JdSmartCtrlCmd cmd = new JdSmartCtrlCmd();
                        cmd.setVendor("示例厂商");
                        cmd.setDeviceId(device.getDeviceId());

                        // Maps each supported profile to the type code string stored on the
                        // device. Several light profiles share one code, and both thermostat
                        // profiles share the code of the unit machine.
                        switch (svc.profile) {
                            case Protocol.Profile_SmartPlug: {
                                device.setDeviceType("3");
                                break;
                            }
                            case Protocol.Profile_OnOffLight: {
                                device.setDeviceType("1");
                                break;
                            }
                            case Protocol.Profile_OnOffSwitch: {
                                device.setDeviceType("27");
                                break;
                            }
                            case Protocol.Profile_Curtain: {
                                device.setDeviceType("2");
                                break;
                            }
                            case Protocol.Profile_ZHHUnitMachine: {
                                device.setDeviceType("5");
                                break;
                            }
                            case Protocol.Profile_HAThermostat:
                            case Protocol.Profile_XY_SINGLE_AIR_COND: {
                                device.setDeviceType("5");
                                break;
                            }
                            case Protocol.Profile_ExtendedColorLight:
                            case Protocol.Profile_ColorTemperatureLight:
                            case Protocol.Profile_DimmableColorTempLight:
                            case Protocol.Profile_HADimmableLight:
                            case Protocol.Profile_ZLLDimmableLight:
                            case Protocol.Profile_HAColorDimmableLight:
                            case Protocol.Profile_HAExtendedColorLight: {
                                device.setDeviceType("7");
                                break;
                            }
                            case Protocol.Profile_Fan: {
                                device.setDeviceType("25");
                                break;
                            }
                            // Unsupported profiles skip the rest of this service. An existing
                            // cached device keeps its entry, but its vendor, id and name have
                            // already been rewritten above.
                            default: {
                                Log.i(TAG, "unsupported profile " + svc.profile + " " + svc.id);
                                continue;
                            }
                        }

                        // Each lookup yields -1 when the attribute is absent or of an unreadable
                        // type.
                        int curtainPercent = findAttrValue(svc.attributes, "curtainPercent");
                        int colorTemperature = findAttrValue(svc.attributes, "colorTemperature");
                        int brightness = findAttrValue(svc.attributes, "brightness");
                        int hue = findAttrValue(svc.attributes, "hue");
                        int saturation = findAttrValue(svc.attributes, "saturation");
                        int acMode = findAttrValue(svc.attributes, "acMode");
                        int acFanSpeed = findAttrValue(svc.attributes, "acFanSpeed");
                        int acCurrentTemperature = findAttrValue(svc.attributes, "acCurrentTemperature");
                        int acTargetTemperature = findAttrValue(svc.attributes, "acTargetTemperature");
                        int acRunning = findAttrValue(svc.attributes, "acRunning");
                        int fanSpeed = findAttrValue(svc.attributes, "fanSpeed");
                        int on = findAttrValue(svc.attributes, "on");

                        // The state branches are tried in priority order: on equal to 1, then a
                        // curtain position, then an air conditioner running flag, and otherwise
                        // off. Any service with on 1 is recorded as on regardless of its other
                        // attributes, while an air conditioner that reports on 0 still reaches the
                        // acRunning branch.
                        if (1 == on) {
                            cmd.setOrder("on");
                            cmd.setValue1("0");
                        } else if (curtainPercent != -1) {
                            // Positions collapse to two states. Above 10 is open with value1
                            // '100'; 10 or less is closed with '0'. For example, 35 gives open and
                            // 8 gives close.
                            if (curtainPercent > 10) {
                                cmd.setOrder("open");
                                cmd.setValue1("100");
                            } else {
                                cmd.setOrder("close");
                                cmd.setValue1("0");
                            }
                        } else if (acRunning != -1){
                            JSONObject jobj = new JSONObject();
                            jobj.put("temperature", String.valueOf(acTargetTemperature));
                            // acRunning 0 maps to order "close" with value1 "-1", and any other
                            // value maps to "open" with "0". A missing acTargetTemperature is
                            // stored as "-1".
                            if (acRunning == 0) {
                                cmd.setOrder("close");
                                cmd.setValue1("-1");
                            } else {
                                cmd.setOrder("open");
                                cmd.setValue1("0");
                            }
                            // Same mode and fan bit mappings as for execute replies. Because the
                            // JSON object is new, an unknown code simply leaves that key out of
                            // groupData.
                            switch (acMode) {
                                case 1: {
                                    jobj.put("air_condition_mode_level", "cooling");
                                }
                                break;
                                case 2: {
                                    jobj.put("air_condition_mode_level", "dehumidify");
                                }
                                break;
                                case 4: {
                                    jobj.put("air_condition_mode_level", "winding");
                                }
                                break;
                                case 8: {
                                    jobj.put("air_condition_mode_level", "heating");
                                }
                                break;
                                default: {
                                }
                            }
                            switch (acFanSpeed) {
                                case 1: {
                                    jobj.put("air_condition_wind_rate_level", "high_wind");
                                }
                                break;
                                case 2: {
                                    jobj.put("air_condition_wind_rate_level", "middle_wind");
                                }
                                break;
                                case 4: {
                                    jobj.put("air_condition_wind_rate_level", "low_wind");
                                }
                                break;
                                default: {
                                }
                            }
                            cmd.setGroupData(jobj.toJSONString());
                        } else {
                            cmd.setOrder("off");
                            cmd.setValue1("-1");
                        }
                        // For every profile except curtains, brightness goes to value2 scaled from
                        // 0-100 to 0-255; for example, 40 gives '102'. Absent brightness leaves
                        // value2 unset.
                        if (svc.profile != Protocol.Profile_Curtain) {
                            if (brightness != -1) {
                                int b = (int) (brightness / 100.0 * 255.0);
                                cmd.setValue2(String.valueOf(b));
                            }
                        }
                        device.setJdSmartCtrlCmd(cmd);
                        // The online flag comes from the parent entity, so all its services share
                        // it.
                        device.setOnline(ent.online ? 1 : 0);
                        String room = svc.room;
                        String roomNO = box + "#" + room;
                        // The device's room id is set to the looked-up room name, not the room
                        // key. A missing, empty or unknown room gives '1'.
                        if (room == null || room.equals("") || !mRooms.containsKey(roomNO)) {
                            Log.i(TAG, "device " + device.getDeviceId() + " room is " + room + " but name not found");
                            device.setRoomId("1");
                        } else {
                            Log.i(TAG, "set device " + device.getDeviceId() + " to room " + roomNO + " " +  mRooms.get(roomNO));
                            device.setRoomId(mRooms.get(roomNO));
                        }
                        // Zone is set to '1' for every device.
                        device.setZoneId("1");
                        if (isNewDevice){
                            mDevices.addDevice(device);
                        }
                    }
                }
            }
        }
        // Returns the whole cache, not just the entities in this reply. A request type of 'scene'
        // selects scenes; any other type, including null, selects devices.
        cr.isNotification = false;
        Gson gson = new Gson();
        if ("scene".equals(request.type)) {
            cr.json = gson.toJson(mScenes);
        }else {
            List<JdSmartDevice> devicesList = mDevices.getDevices();
            for (JdSmartDevice d : devicesList){
                Log.i(TAG, "device: " + d.getDeviceId() + " " + d.getDeviceName());
            }
            cr.json = gson.toJson(mDevices);
        }
        return cr;
    }

    /**
     * Entry point for every message from a box: picks a parser by intent and returns whatever the
     * handler returns. The caller must pass the original request whose class matches the intent, a
     * GetEntityRequest for sync and an ExecuteRequest for execute, or the cast fails. The result
     * is null for lifecycle event reports. For query and unknown intents it is an empty result
     * with code 0 and null json.
     */
    public ConvertedResult processMessage(String box, ByteString bytes, String intent, final JdbaseCallback updateCallback, Object request) {
        ConvertedResult cr = new ConvertedResult();

        Gson gson= new Gson();
        switch (intent) {
            case "sync": {
                // The payload is decoded as UTF-8 text and mapped onto the protocol class for this
                // intent.
                Protocol.GetEntityResponse rspS = gson.fromJson(bytes.utf8(), Protocol.GetEntityResponse.class);
                cr = processSyncResult(box, rspS, (Protocol.GetEntityRequest) request);
                break;
            }
            case "execute": {
                Protocol.ExecuteResponse rspE = gson.fromJson(bytes.utf8(), Protocol.ExecuteResponse.class);
                cr = processExecuteResult(box, rspE, updateCallback, (Protocol.ExecuteRequest) request);
                break;
            }
            case "query": {
                // query results are not processed
                break;
            }
            // Event reports arrive without a request, so the request argument is not used on this
            // path.
            case "event":{
                Protocol.EventReport rpt = gson.fromJson(bytes.utf8(), Protocol.EventReport.class);
                cr = processEventReport(box, rpt, updateCallback);
                break;
            }
            default: {
                Log.i(TAG, "unknown intent: " + intent);
                break;
            }
        }

        return cr;
    }

}
