/*
 * Robolectric tests that drive JdSmartServiceProxy and JdSmartClient against an in-process
 * SpeakerServiceStandIn, reached by binding with JdSmartConstant.SERVER_ACTION_NAME. setUp gives
 * each test fresh singletons; most tests then call init so the bind completes, act on the proxy or
 * client, and check the request codes and data the service recorded plus the strings collected in
 * heard. They pin down behaviour before binding, MD5-based caching, control-request round trips,
 * routing of pushed codes to listeners, and RS485/UDP music routing.
 */
package com.garrafen.jdsmart.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.garrafen.jdsmart.common.entity.JdSmartCtrlCmd;
import com.garrafen.jdsmart.common.entity.JdSmartDevices;
import com.garrafen.jdsmart.common.entity.JdSmartDevicesPack;
import com.garrafen.jdsmart.common.entity.JdSmartHostInfo;
import com.garrafen.jdsmart.common.entity.JdSmartScenes;
import com.garrafen.jdsmart.common.entity.JdSmartScenesPack;
import com.garrafen.jdsmart.common.entity.v2.JdSmartControlRequest;
import com.garrafen.jdsmart.common.entity.v2.JdSmartConvert;
import com.garrafen.jdsmart.common.entity.v2.JdSmartDeviceCtrl;
import com.garrafen.jdsmart.common.entity.v2.JdSmartDeviceV2;
import com.garrafen.jdsmart.common.entity.v2.JdSmartExtension;
import com.garrafen.jdsmart.common.entity.v2.JdSmartProperty;
import com.garrafen.support.jdbase.JdbaseAidlClient;
import com.garrafen.support.jdbase.JdbaseCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.speaker.SpeakerServiceStandIn;

/** The SDK through JdSmartServiceProxy.init, JdbaseAidlClient and the speaker service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    private SpeakerServiceStandIn speaker;
    private JdSmartServiceProxy proxy;
    /**
     * Events as name:code:msg strings in arrival order; tests compare against ordered lists.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Both singletons are cleared before getInstance, otherwise a proxy from an earlier test would
     * be reused with its old binding. The service is registered in the shadow package manager with
     * a SERVER_ACTION_NAME filter and its binder is handed to bindService, so the proxy's bind
     * resolves to this speaker instance.
     */
    @Before
    public void setUp() throws Exception {
        reset(JdSmartServiceProxy.class);
        reset(JdSmartClient.class);
        Application app = RuntimeEnvironment.getApplication();
        speaker = Robolectric.buildService(SpeakerServiceStandIn.class).create().get();
        ComponentName name = new ComponentName(app, SpeakerServiceStandIn.class);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name,
                new IntentFilter(JdSmartConstant.SERVER_ACTION_NAME));
        shadowOf(app).setComponentNameAndServiceForBindService(name, speaker.onBind(null));
        proxy = JdSmartServiceProxy.getInstance();
    }

    /**
     * Idling the main looper lets work the bind posts there, such as the connection callback, run
     * before the test goes on.
     */
    private void init() {
        proxy.init(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Nulls the private static mInstance field; a null target is accepted because the field is
     * static, and a class lacking it fails setUp with NoSuchFieldException.
     */
    private static void reset(Class<?> singleton) throws Exception {
        Field f = singleton.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * The payload object is dropped; only code and message are recorded.
     */
    private JdbaseCallback listener(String name) {
        return (code, msg, object) -> heard.add(name + ":" + code + ":" + msg);
    }

    /**
     * Without init, getHostInfo and getLoginState give null and getAllScenes fails at once through
     * the callback with -1000, sending nothing to the service.
     */
    @Test
    public void requestsBeforeInitReturnAtOnce() {
        assertNull(proxy.getHostInfo());
        assertNull(proxy.getLoginState());
        proxy.getAllScenes("empty", listener("scenes"));
        assertEquals(Arrays.asList("scenes:-1000:aidl service unbind"), heard);
        assertTrue(speaker.requests.isEmpty());
    }

    /**
     * Host info and login state come back directly, not through a callback. Once the host info's
     * version is set to 0, getLoginState yields an empty string instead of the service's login
     * JSON.
     */
    @Test
    public void hostInfoAndLoginStateAreAnsweredSynchronously() {
        JdSmartHostInfo info = new JdSmartHostInfo();
        info.setVersion(1);
        info.setFilterVoiceMode("room");
        speaker.hostInfo = info;
        speaker.loginState = "{\"ret\":3}";
        init();
        assertEquals(1, proxy.getHostInfo().getVersion());
        assertEquals("room", proxy.getFilterVoiceMode());
        assertEquals("{\"ret\":3}", proxy.getLoginState());
        info.setVersion(0);
        assertEquals("", proxy.getLoginState());
    }

    /**
     * Request code 2 carries the scenes MD5 and code 1 the devices MD5. The first round sends
     * "empty" and fires each listener once; the second sends the cached s1 and d1 and fires none.
     * With no scenes on the service, requestScenes empties the cache, fires the scenes listener,
     * and only then calls back with -1 and an empty message.
     */
    @Test
    public void clientCachesPacksByMd5() {
        JdSmartScenesPack scenes = new JdSmartScenesPack();
        scenes.setMd5("s1");
        scenes.getScenesList().add(new JdSmartScenes());
        speaker.scenes = scenes;
        JdSmartDevicesPack devices = new JdSmartDevicesPack();
        devices.setMd5("d1");
        devices.getDevicesList().add(new JdSmartDevices());
        speaker.devices = devices;
        init();
        JdSmartClient client = JdSmartClient.getInstance();
        client.addListener(new JdSmartClient.JdSmartManagerListener() {
            @Override
            public void onScenesDataSetChanged() {
                heard.add("scenes");
            }

            @Override
            public void onDevicesDataSetChanged() {
                heard.add("devices");
            }
        });

        client.requestScenesAndDevices();
        assertEquals("empty", speaker.requests(2).get(0).data);
        assertEquals("empty", speaker.requests(1).get(0).data);
        assertEquals(1, client.getScenes().size());
        assertEquals(1, client.getDevices().size());
        assertEquals(Arrays.asList("scenes", "devices"), heard);

        client.requestScenesAndDevices();
        assertEquals("s1", speaker.requests(2).get(1).data);
        assertEquals("d1", speaker.requests(1).get(1).data);
        assertEquals(1, client.getScenes().size());
        assertEquals(2, heard.size());

        speaker.scenes = null;
        client.requestScenes(listener("cb"));
        assertTrue(client.getScenes().isEmpty());
        assertEquals(Arrays.asList("scenes", "devices", "scenes", "cb:-1:"), heard);
    }

    /**
     * setBrightness sends request code 311 holding a JSON JdSmartControlRequest and calls back
     * with 0 at once. Converting it back yields a set command in RGB mode where the stored color
     * (value2) and saturation (value4) survive and the new brightness 60 lands in value3.
     */
    @Test
    public void deviceCtrlSendsRequestThatConvertsBack() {
        init();
        JdSmartDeviceV2 light = new JdSmartDeviceV2();
        light.setDeviceId("light-1");
        light.setDeviceType("light");
        JdSmartExtension extension = new JdSmartExtension();
        extension.setSubType("rgb");
        light.setExtensions(extension);
        light.setProperties(Arrays.asList(new JdSmartProperty("color", "#ff0000"),
                new JdSmartProperty("saturation", "80"), new JdSmartProperty("brightness", "10")));

        JdSmartDeviceCtrl.setBrightness(light, "brightness", "60", listener("ctrl"));
        assertEquals(Arrays.asList("ctrl:0:"), heard);
        SpeakerServiceStandIn.Request sent = speaker.requests(311).get(0);
        JdSmartControlRequest request = JSON.parseObject(sent.data, JdSmartControlRequest.class);
        assertEquals(JdSmartConstant.NAMESPACE_CONTROL, request.getHeader().getNamespace());
        assertEquals("SetBrightness", request.getHeader().getName());
        JdSmartCtrlCmd cmd = JdSmartConvert.ctrlReqToCmd(request);
        assertEquals("light-1", cmd.getDeviceId());
        assertEquals("set", cmd.getOrder());
        assertEquals("COLOR_LAMP_MODE_RGB", cmd.getValue1());
        assertEquals("#ff0000", cmd.getValue2());
        assertEquals("60", cmd.getValue3());
        assertEquals("80", cmd.getValue4());
    }

    /**
     * Each code is pushed with data "d"+code. 7 and 307 reach the property listener as code 0 with
     * the data; 50, 62, 63, 101, 1064 and 1065 reach the data listener with their code and an
     * empty message; 100 goes to login, 402 to the message callback as 0, 999 to the general
     * callback, all before push returns and in push order.
     */
    @Test
    public void notificationsReachTheirListeners() {
        init();
        proxy.registerDevicePropertyListener(listener("property"));
        proxy.registerDeviceDataListener(listener("data"));
        proxy.registerLoginStateListener(listener("login"));
        proxy.registerMsgReceiveCallBackList(listener("msg"));
        proxy.registerCallback(listener("other"));
        for (int code : new int[]{7, 307, 50, 62, 63, 101, 1064, 1065, 100, 402, 999}) {
            speaker.push(code, "d" + code, "");
        }
        assertEquals(Arrays.asList("property:0:d7", "property:0:d307", "data:50:", "data:62:", "data:63:",
                "data:101:", "data:1064:", "data:1065:", "login:100:d100", "msg:0:d402", "other:999:d999"), heard);
    }

    /**
     * Code 45 reaches the RS485 receiver only when the third push argument matches its id ("1");
     * "2" reaches nobody, not even the UDP receiver with id 2. Code 64 with an empty third
     * argument reaches both. RS485SendBytes puts the Base64.DEFAULT text of the bytes, trailing
     * line break included, in the header of requests 17 and 65.
     */
    @Test
    public void rs485AndUdpMusicRouting() {
        init();
        proxy.registerRS485Receiver(1, listener("rs485"));
        proxy.registerUDPMusicReceiver(2, listener("udp"));
        speaker.push(45, "a", "1");
        speaker.push(45, "b", "2");
        assertEquals(Arrays.asList("rs485:45:a"), heard);
        heard.clear();
        speaker.push(64, "c", "");
        assertEquals(2, heard.size());
        assertTrue(heard.contains("rs485:64:c") && heard.contains("udp:64:c"));

        proxy.RS485SendBytes(new byte[]{1, 2, 3});
        String base64 = Base64.encodeToString(new byte[]{1, 2, 3}, Base64.DEFAULT);
        assertEquals(base64, speaker.requests(17).get(0).header);
        assertEquals(base64, speaker.requests(65).get(0).header);
    }

    /**
     * The action matches no registered service, so the bind finds nothing; with the shadow
     * throwing IllegalArgumentException on unbind, the test passes only if unbindService lets no
     * such exception escape.
     */
    @Test
    public void unbindOfAClientThatFoundNoServiceDoesNotThrow() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        JdbaseAidlClient client = new JdbaseAidlClient(app, "com.garrafen.test.NOBODY");
        client.bindService();
        client.unbindService();
    }
}
