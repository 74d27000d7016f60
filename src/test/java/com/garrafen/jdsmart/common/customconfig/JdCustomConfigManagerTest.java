/*
 * Robolectric tests of JdCustomConfigManager: setConfigProperty checks a package and a JSON
 * config, writes ten named fields to system properties and sends one change broadcast, and
 * copyAssetsToSdcard copies boot pictures to external storage. Results are read back through
 * reflection on android.os.SystemProperties and by counting recorded broadcasts.
 */
package com.garrafen.jdsmart.common.customconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JdCustomConfigManagerTest {
    private Application app;
    private JdCustomConfigManager manager;

    /**
     * Resets the singleton so each test gets a manager built for this test's application.
     */
    @Before
    public void setUp() throws Exception {
        Field f = JdCustomConfigManager.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
        app = RuntimeEnvironment.getApplication();
        manager = JdCustomConfigManager.getInstance(app);
    }

    /**
     * SystemProperties is not public API, so get(String) is reached by reflection; Robolectric
     * supplies its implementation.
     */
    private static String property(String key) throws Exception {
        Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
        return (String) get.invoke(null, key);
    }

    /**
     * Counts only the broadcasts with the change action among all intents the shadow application
     * recorded.
     */
    private int changeBroadcasts() {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("garrafen.intent.action.AISSYSPROPERTY_CHANGED".equals(i.getAction())) {
                n++;
            }
        }
        return n;
    }

    /**
     * JSONObject(true) keeps insertion order. An empty config and an uninstalled package are both
     * refused with nothing written and no broadcast. A valid config writes v0 to v9 under the ten
     * keys in matching order and broadcasts once. Sending the same config again after
     * KEY_DEVICE_NAME changed still returns true but keeps "changed" and sends no second
     * broadcast.
     */
    @Test
    public void newConfigIsWrittenOnce() throws Exception {
        JSONObject json = new JSONObject(true);
        String[] fields = {"deviceName", "manualQR", "downloadQR", "faqURL", "wakeupPinyin", "wakeupWord",
                "wakeupThreshold", "wakeupPinyin2", "wakeupWord2", "wakeupThreshold2"};
        String[] keys = {CustomConfigConstant.KEY_DEVICE_NAME, CustomConfigConstant.KEY_MANUAL_URL,
                CustomConfigConstant.KEY_DOWNLOAD_URL, CustomConfigConstant.KEY_FAQ_URL,
                CustomConfigConstant.KEY_WAKEUP_PINYIN, CustomConfigConstant.KEY_WAKEUP_WORD,
                CustomConfigConstant.KEY_WAKEUP_THRESHOLD, CustomConfigConstant.KEY_WAKEUP_PINYIN2,
                CustomConfigConstant.KEY_WAKEUP_WORD2, CustomConfigConstant.KEY_WAKEUP_THRESHOLD2};
        for (int i = 0; i < fields.length; i++) {
            json.put(fields[i], "v" + i);
        }
        assertFalse(manager.setConfigProperty(app.getPackageName(), ""));
        assertFalse(manager.setConfigProperty("com.example.not.installed", json.toJSONString()));
        assertEquals("", property(CustomConfigConstant.KEY_DEVICE_NAME));
        assertEquals(0, changeBroadcasts());

        assertTrue(manager.setConfigProperty(app.getPackageName(), json.toJSONString()));
        for (int i = 0; i < keys.length; i++) {
            assertEquals("v" + i, property(keys[i]));
        }
        assertEquals(1, changeBroadcasts());

        JdSystemProperty.setString(CustomConfigConstant.KEY_DEVICE_NAME, "changed");
        assertTrue(manager.setConfigProperty(app.getPackageName(), json.toJSONString()));
        assertEquals("changed", property(CustomConfigConstant.KEY_DEVICE_NAME));
        assertEquals(1, changeBroadcasts());
    }

    /**
     * A config is set first; copyAssetsToSdcard then puts logo.txt and anim/part0.txt, each with a
     * one-line content, under .jd-boot in external storage.
     */
    @Test
    public void bootPicturesAreCopiedToExternalStorage() throws Exception {
        assertTrue(manager.setConfigProperty(app.getPackageName(), "{\"deviceName\":\"x\"}"));
        manager.copyAssetsToSdcard();
        File dir = new File(Environment.getExternalStorageDirectory(), ".jd-boot");
        assertEquals(List.of("boot-logo"), Files.readAllLines(new File(dir, "logo.txt").toPath(), StandardCharsets.UTF_8));
        assertEquals(List.of("frame-1"), Files.readAllLines(new File(dir, "anim/part0.txt").toPath(), StandardCharsets.UTF_8));
    }
}
