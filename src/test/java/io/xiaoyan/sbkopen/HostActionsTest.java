package io.xiaoyan.sbkopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garrafen.jdsmart.common.entity.JdSmartCtrlCmd;
import com.garrafen.jdsmart.common.entity.JdSmartDevice;
import com.garrafen.support.jdbase.aidl.IAidlCallback;
import com.garrafen.support.jdbase.aidl.IAidlCtrl;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okio.ByteString;

/** Every AIDL action of CustomSmartService, through its binder, against the home center stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HostActionsTest extends AppHarness {

    /**
     * Keeps the code and result string of one callback; the header argument is dropped.
     */
    static class Result {
        final int code;
        final String msg;

        Result(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    static class Collector extends IAidlCallback.Stub {
        /**
         * Copy-on-write, so the test thread can iterate while callbacks add results from other
         * threads.
         */
        final List<Result> results = new CopyOnWriteArrayList<>();

        @Override
        public void onResult(int code, String result, String header) {
            results.add(new Result(code, result));
        }

        /**
         * Lets a test wait for a push by its code regardless of what else arrived.
         */
        boolean has(int code) {
            for (Result r : results) {
                if (r.code == code) {
                    return true;
                }
            }
            return false;
        }
    }

    private IAidlCtrl ctrl;
    private final Collector client = new Collector();

    private void startPaired() throws Exception {
        startStandIn("v2.8.0");
        startApp();
        ctrl = binder();
        // Registered under the name speaker. The pushes with codes 7, 50 and 62 checked below
        // arrive here.
        ctrl.setCallback("speaker", client);
        ctrl.doAction(7, "", "", null);
        waitForHomeCenter();
        pair();
    }

    private Result call(int code, String header, String data) throws Exception {
        Collector c = new Collector();
        ctrl.doAction(code, header, data, c);
        // Returns only the first result. Action 16 answers twice, so its callers keep their own
        // Collector.
        waitFor("answer to " + code, () -> !c.results.isEmpty());
        return c.results.get(0);
    }

    private void syncDevices() throws Exception {
        Collector c = new Collector();
        ctrl.doAction(16, "", "", c);
        // Callers read the manager's mDevices right after this, so the second answer marks the
        // sync as done.
        waitFor("device sync", () -> c.results.size() == 2);
    }

    /**
     * Linear search of the manager's device cache by full id; returns null when absent.
     */
    private JdSmartDevice cached(String id) {
        for (JdSmartDevice d : HomeCenterManager.instance().mDevices.getDevices()) {
            if (d.getDeviceId().equals(id)) {
                return d;
            }
        }
        return null;
    }

    private static String cmd(String id, String order, String value1, String value2) {
        JdSmartCtrlCmd c = new JdSmartCtrlCmd(HC_ID + "#" + id, order, value1, value2, null, null);
        return JSON.toJSONString(c);
    }

    /** Sends action 20 and returns the attribute the stand-in received. */
    private JsonObject control(String id, String order, String value1, String value2) throws Exception {
        // Counting execute messages beforehand puts the new message at index before, even when
        // earlier ones exist.
        int before = standIn.received("execute").size();
        assertEquals(0, call(20, cmd(id, order, value1, value2), "").code);
        List<JsonObject> sent = standIn.received("execute");
        assertEquals(before + 1, sent.size());
        // Only the first entity and its first attribute are returned; each control here maps to
        // one attribute.
        JsonObject entity = sent.get(before).getAsJsonArray("entities").get(0).getAsJsonObject();
        assertEquals(id, entity.get("id").getAsString());
        return entity.getAsJsonArray("attributes").get(0).getAsJsonObject();
    }

    private static void assertAttr(JsonObject a, String attr, int value) {
        assertEquals(attr, a.get("attr").getAsString());
        assertEquals(value, a.get("value").getAsInt());
    }

    @Test
    public void accountLoginAndHostInfo() throws Exception {
        startApp();
        ctrl = binder();
        // Action 7 answers null synchronously, without a callback.
        assertNull(ctrl.doAction(7, "", "", null));
        JSONObject info = JSON.parseObject(ctrl.doAction(22, "", "", null));
        assertEquals("示例公司", info.getString("loginPrompt"));
        assertEquals("direct", info.getString("loginType"));
        assertEquals(1, info.getIntValue("version"));

        assertEquals("success", call(2, "user", "pwd").msg);
        // Action 25 reports a status that action 3 changes from 3 to 1.
        assertEquals(3, JSON.parseObject(ctrl.doAction(25, "", "", null)).getIntValue("ret"));
        assertEquals(0, call(3, "", "").code);
        assertEquals(1, JSON.parseObject(ctrl.doAction(25, "", "", null)).getIntValue("ret"));
        assertEquals("custom", JSON.parseObject(ctrl.doAction(1, "", "", null)).getString("vendor"));
        assertEquals(-1, call(5, "true", "").code);
        assertEquals(-1, call(6, "", "").code);
    }

    @Test
    public void devicesAndScenesOfHomeCenter() throws Exception {
        startPaired();
        Collector c = new Collector();
        ctrl.doAction(16, "", "", c);
        waitFor("device sync", () -> c.results.size() == 2);
        JSONArray devices = JSON.parseObject(c.results.get(1).msg).getJSONArray("devices");
        // Six devices match the ids used across these tests: lamp, blind, aircon, fan, plug-0001
        // and ctlamp. No plug-0002 is cached.
        assertEquals(6, devices.size());
        JdSmartDevice lamp = cached(HC_ID + "#lamp-0001");
        assertEquals("7", lamp.getDeviceType());
        assertEquals("客厅", lamp.getRoomId());
        assertEquals("204", lamp.getJdSmartCtrlCmd().getValue2());
        assertEquals("2", cached(HC_ID + "#blind-0001").getDeviceType());
        assertEquals("5", cached(HC_ID + "#aircon-0001").getDeviceType());
        assertEquals("25", cached(HC_ID + "#fan-0001").getDeviceType());
        assertEquals("书房", cached(HC_ID + "#fan-0001").getRoomId());
        JdSmartDevice plug = cached(HC_ID + "#plug-0001");
        assertEquals("3", plug.getDeviceType());
        assertEquals("1", plug.getRoomId());
        assertEquals(0, plug.getOnline());
        assertNull(cached(HC_ID + "#plug-0002"));

        Result scenes = call(11, "", "");
        JSONArray list = JSON.parseObject(scenes.msg).getJSONArray("scenes");
        // Names are compared by position, so the order of the answer matters.
        assertEquals("回家001", list.getJSONObject(0).getString("sceneName"));
        assertEquals("观影", list.getJSONObject(1).getString("sceneName"));
        assertEquals("场景3 001", list.getJSONObject(2).getString("sceneName"));
    }

    @Test
    public void controlDeviceAndScene() throws Exception {
        startPaired();
        syncDevices();
        JdSmartDevice lamp = cached(HC_ID + "#lamp-0001");

        assertAttr(control("lamp-0001", "off", "", ""), "on", 0);
        // Each control also updates the cached command: off stores -1 in value1, on stores 0. A
        // push with code 7 naming the device reaches the client.
        assertEquals("-1", lamp.getJdSmartCtrlCmd().getValue1());
        waitFor("push 7", () -> client.has(7));
        assertTrue(client.results.get(client.results.size() - 1).msg.contains("lamp-0001"));
        assertAttr(control("lamp-0001", "on", "", ""), "on", 1);
        assertEquals("0", lamp.getJdSmartCtrlCmd().getValue1());
        // Level 128 in value2 goes out as brightness 50 and is cached as 127, so the value does
        // not round-trip exactly.
        assertAttr(control("lamp-0001", "move to level", "", "128"), "brightness", 50);
        assertEquals("127", lamp.getJdSmartCtrlCmd().getValue2());
        assertEquals(50, standIn.attribute("lamp-0001", "brightness").getAsInt());

        // Blind open, close and stop map to curtainPercent 100, curtainPercent 0 and
        // curtainMotorStatus 0. Move to level takes its percent from value1.
        assertAttr(control("blind-0001", "open", "", ""), "curtainPercent", 100);
        assertEquals("100", cached(HC_ID + "#blind-0001").getJdSmartCtrlCmd().getValue1());
        assertAttr(control("blind-0001", "close", "", ""), "curtainPercent", 0);
        assertAttr(control("blind-0001", "stop", "", ""), "curtainMotorStatus", 0);
        assertAttr(control("blind-0001", "move to level", "40", ""), "curtainPercent", 40);

        // The aircon command is fetched once and re-read after each control, so the cache must
        // update that object's groupData in place.
        JdSmartCtrlCmd ac = cached(HC_ID + "#aircon-0001").getJdSmartCtrlCmd();
        assertAttr(control("aircon-0001", "close", "", ""), "acRunning", 0);
        assertAttr(control("aircon-0001", "move to level", "22", ""), "acTargetTemperature", 22);
        assertEquals("22", JSON.parseObject(ac.getGroupData()).getString("temperature"));
        assertAttr(control("aircon-0001", "set", "air_condition_mode_level", "heating"), "acMode", 8);
        assertEquals("heating", JSON.parseObject(ac.getGroupData()).getString("air_condition_mode_level"));
        assertAttr(control("aircon-0001", "set", "air_condition_wind_rate_level", "low_wind"), "acFanSpeed", 4);
        assertEquals("low_wind", JSON.parseObject(ac.getGroupData()).getString("air_condition_wind_rate_level"));

        assertAttr(control("fan-0001", "move to level", "3", ""), "fanSpeed", 3);
        // Colour temperature arrives in value2 but is cached in value1.
        assertAttr(control("ctlamp-0001", "set", "color_lamp_mode_cw", "3000"), "colorTemperature", 3000);
        assertEquals("3000", cached(HC_ID + "#ctlamp-0001").getJdSmartCtrlCmd().getValue1());

        // Action 21 takes the scene id in a sceneNo JSON header. It is sent as an execute of that
        // scene with on set to 1.
        assertEquals(0, call(21, "{\"sceneNo\":\"" + HC_ID + "#scene-0005\"}", "").code);
        JsonObject scene = standIn.received("execute").get(standIn.received("execute").size() - 1)
                .getAsJsonArray("entities").get(0).getAsJsonObject();
        assertEquals("scene-0005", scene.get("id").getAsString());
        assertAttr(scene.getAsJsonArray("attributes").get(0).getAsJsonObject(), "on", 1);
    }

    @Test
    public void badRequestsAreRefused() throws Exception {
        startStandIn("v2.8.0");
        startApp();
        ctrl = binder();
        ctrl.doAction(7, "", "", null);
        waitForHomeCenter();
        // Nothing is paired, so any id in home#device form gets -3, even one naming an unknown
        // home center. Ids with no # or with two get -1.
        assertEquals(-3, call(20, cmd("lamp-0001", "on", "", ""), "").code);
        assertEquals(-3, call(20, JSON.toJSONString(new JdSmartCtrlCmd("other#lamp", "on", "", "", null, null)), "").code);
        assertEquals(-1, call(20, JSON.toJSONString(new JdSmartCtrlCmd("lamp", "on", "", "", null, null)), "").code);
        assertEquals(-3, call(21, "{\"sceneNo\":\"" + HC_ID + "#scene-0001\"}", "").code);
        assertEquals(-1, call(21, "{\"sceneNo\":\"a#b#c\"}", "").code);
        assertEquals(-1, call(12, "[]", "").code);
        assertEquals(-1, call(13, "[" + cmd("lamp-0001", "on", "", "") + "]", "").code);
        assertEquals(-1, call(14, "[" + cmd("lamp-0001", "on", "", "") + "]", "").code);
        assertEquals(-1, call(23, HC_ID + "#none", "").code);
        // Action 60 takes text in the data argument. A known phrase gives code 0, and another
        // phrase comes back quoted in the message. The first phrase with a space inserted gives
        // -1.
        assertEquals(0, call(60, "", "打开客厅灯").code);
        assertEquals("我能够处理播放刘德华的歌曲", call(60, "", "播放刘德华的歌曲").msg);
        assertEquals(-1, call(60, "", "打开 客厅灯").code);
    }

    @Test
    public void sceneBinds() throws Exception {
        startPaired();
        syncDevices();
        String scene = HC_ID + "#scene-0005";
        JdSmartCtrlCmd on = new JdSmartCtrlCmd(HC_ID + "#lamp-0001", "on", "0", "", null, null);
        on.setSceneNO(scene);
        JdSmartCtrlCmd open = new JdSmartCtrlCmd(HC_ID + "#blind-0001", "open", "100", "", null, null);
        open.setSceneNO(scene);
        // The two calls add the lamp and the blind to one scene. The second does not replace the
        // first, as the list of two shows.
        assertEquals(0, call(12, JSON.toJSONString(Arrays.asList(on)), "").code);
        assertEquals(0, call(12, JSON.toJSONString(Arrays.asList(open)), "").code);

        on.setOrder("off");
        on.setValue1("-1");
        // Action 14 changes the lamp's bound command to off, and the bind listing from action 15
        // shows it.
        assertEquals(0, call(14, JSON.toJSONString(Arrays.asList(on)), "").code);
        Result bind = call(15, "{\"sceneNo\":\"" + scene + "\"}", "");
        JSONArray devices = JSON.parseObject(bind.msg).getJSONArray("devices");
        assertEquals(2, devices.size());
        assertEquals("客厅灯", devices.getJSONObject(0).getString("deviceName"));
        assertEquals("off", devices.getJSONObject(0).getJSONObject("jdSmartCtrlCmd").getString("order"));
        assertEquals("窗帘", devices.getJSONObject(1).getString("deviceName"));

        // Action 13 removes the lamp's bind, leaving only the blind.
        assertEquals(0, call(13, JSON.toJSONString(Arrays.asList(on)), "").code);
        devices = JSON.parseObject(call(15, "{\"sceneNo\":\"" + scene + "\"}", "").msg).getJSONArray("devices");
        assertEquals(1, devices.size());
        assertEquals(HC_ID + "#blind-0001", devices.getJSONObject(0).getString("deviceId"));
    }

    @Test
    public void queriesOverSyncedDevices() throws Exception {
        startPaired();
        syncDevices();
        // Action 17 answers synchronously with the devices whose type is given in the header.
        JSONArray lights = JSON.parseObject(ctrl.doAction(17, "7", "", null)).getJSONArray("devices");
        assertEquals(2, lights.size());
        List<String> types = JSON.parseArray(call(18, "", "").msg, String.class);
        // Six devices give five types, so each type is listed once.
        assertEquals(Arrays.asList("7", "2", "5", "25", "3"), types);
        Result detail = call(23, HC_ID + "#fan-0001", "");
        assertEquals(0, detail.code);
        assertEquals("风扇", JSON.parseObject(detail.msg).getString("deviceName"));
    }

    @Test
    public void homeCenterEventsUpdateCachesAndClients() throws Exception {
        startPaired();
        syncDevices();
        // Action 11 fills the scene cache first, so the scene events below have something to
        // change.
        call(11, "", "");
        client.results.clear();

        // A report of on=0 sets value1 to -1. The later brightness report sets value2 (40 becomes
        // 102) and leaves value1 as it was.
        standIn.report("lamp-0001", "on", 0);
        waitFor("report pushed", () -> client.has(7));
        assertEquals("-1", cached(HC_ID + "#lamp-0001").getJdSmartCtrlCmd().getValue1());
        client.results.clear();
        standIn.report("lamp-0001", "brightness", 40);
        waitFor("brightness pushed", () -> client.has(7));
        assertEquals("102", cached(HC_ID + "#lamp-0001").getJdSmartCtrlCmd().getValue2());
        assertEquals("-1", cached(HC_ID + "#lamp-0001").getJdSmartCtrlCmd().getValue1());

        // The event names fan rather than fan-0001. The app still pushes a device refresh (50),
        // and fan-0001 leaves the cache.
        standIn.sendEvent("entityDeleted", "fan", null);
        waitFor("device refresh", () -> client.has(50));
        assertNull(cached(HC_ID + "#fan-0001"));
        standIn.sendEvent("entityCreated", "scene-0010", null);
        waitFor("scene refresh", () -> client.has(62));
        client.results.clear();
        // Cleared first, so the wait sees the 62 pushed for the delete rather than the one for the
        // create.
        standIn.sendEvent("entityDeleted", "scene-0005", null);
        waitFor("scene refresh after delete", () -> client.has(62));
        // The scene cache is checked through its Gson form, so the test finds ids without walking
        // its structure.
        String scenes = new Gson().toJson(HomeCenterManager.instance().mScenes);
        assertTrue(scenes.contains(HC_ID + "#scene-0001"));
        assertFalse(scenes.contains(HC_ID + "#scene-0005"));

        client.results.clear();
        standIn.deleteToken(homeCenter().tokenId);
        waitFor("own token dropped", () -> homeCenter().state == 0);
        assertTrue(HomeCenterManager.instance().mDevices.getDevices().isEmpty());
        assertTrue(HomeCenterManager.instance().mScenes.getScenes().isEmpty());
        waitFor("refresh after token", () -> client.has(50) && client.has(62));
    }

    @Test
    public void ownTokenDeletedEventClosesTheLink() throws Exception {
        startPaired();
        // The event id is token- followed by the token id padded to eight digits. Fed straight to
        // ProtocolConvertor with a no-op callback, it must return null, reset state and close the
        // link on its own.
        String event = String.format("{\"intent\":\"event\",\"type\":\"entityDeleted\",\"entities\":"
                + "[{\"id\":\"token-%08d\",\"attributes\":[]}]}", homeCenter().tokenId);
        assertNull(new ProtocolConvertor().processMessage(HC_ID, ByteString.encodeUtf8(event), "event",
                (code, msg, object) -> { }, null));
        assertEquals(0, homeCenter().state);
        waitFor("link closed", () -> standIn.sockets.isEmpty());
    }
}
