/*
 * Writes an Android system property by reflectively calling the static
 * SystemProperties.set(String, String); any exception from the lookup or the call is logged rather
 * than thrown.
 */
package com.garrafen.jdsmart.common.customconfig;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * 系统属性读写（android.os.SystemProperties 经反射调用）
 */
public class JdSystemProperty {
    private static final String TAG = "JdSystemProperty";

    public static void setString(String key, String value) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method set = c.getMethod("set", String.class, String.class);
            // The receiver is ignored when invoking a static method, so passing the Class object
            // works.
            set.invoke(c, key, value);
        } catch (Exception e) {
            Log.e(TAG, "setString " + key + " exception=" + e);
        }
    }
}
