/*
 * Applies a JSON config supplied with a package name to system properties, skipping unchanged
 * input. setConfigProperty resolves a context for the package, then compares the value's MD5 with
 * the one stored under "customConfig" in the default SharedPreferences. Only on a mismatch does
 * updateProperty parse the JSON, write ten properties and broadcast a change, after which the new
 * hash is saved. copyAssetsToSdcard reads assets through the package context kept by the last
 * setConfigProperty call, so that call must come first.
 */
package com.garrafen.jdsmart.common.customconfig;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 厂家定制属性
 */

public class JdCustomConfigManager {
    private static final String TAG = "JdCustomConfigManager";
    private static JdCustomConfigManager mInstance;
    private Context mContext;
    private Context mPackageContext;
    private SharedPreferences mSharePreferences;

    /**
     * 获得JdCustomConfigManager的单例对象
     */
    public static JdCustomConfigManager getInstance(Context context) {
        // Created on the first call only; later calls ignore their context and return the same
        // object.
        if (mInstance == null) {
            mInstance = new JdCustomConfigManager(context.getApplicationContext());
        }
        return mInstance;
    }

    private JdCustomConfigManager(Context context) {
        mContext = context;
        mSharePreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Boolean setConfigProperty(String packageName, String value) {
        try {
            Log.d(TAG, "setConfigProperty: packageName = " + packageName);
            // Kept for copyAssetsToSdcard; an unknown package throws NameNotFoundException, so
            // false comes back before any property is touched.
            mPackageContext = mContext.createPackageContext(packageName, 0);
            if (!TextUtils.isEmpty(value)) {
                // The empty default never equals an MD5 digest, so the first non-empty value is
                // always applied.
                String customCfg = mSharePreferences.getString("customConfig", "");
                String md5 = Util.md5(value);
                if (!customCfg.equals(md5)) {
                    Log.d(TAG, "setConfigProperty: new md5");
                    //有更新, 更新属性, 存贮md5值
                    updateProperty(value);
                    // Saved only after updateProperty succeeds, so if parsing or a write throws,
                    // the same value is applied again on the next call.
                    mSharePreferences.edit().putString("customConfig", md5).apply();
                }
                // True whether the value changed or not; false only for an empty or null value, or
                // an exception.
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void updateProperty(String value) {
        JSONObject jsonObj = JSON.parseObject(value);
        // A key absent from the JSON gives null from getString, which is passed to setString
        // unchanged.
        JdSystemProperty.setString(CustomConfigConstant.KEY_DEVICE_NAME, jsonObj.getString("deviceName"));
        JdSystemProperty.setString(CustomConfigConstant.KEY_MANUAL_URL, jsonObj.getString("manualQR"));
        JdSystemProperty.setString(CustomConfigConstant.KEY_DOWNLOAD_URL, jsonObj.getString("downloadQR"));
        JdSystemProperty.setString(CustomConfigConstant.KEY_FAQ_URL, jsonObj.getString("faqURL"));

        JdSystemProperty.setString(CustomConfigConstant.KEY_WAKEUP_PINYIN, jsonObj.getString("wakeupPinyin"));
        JdSystemProperty.setString(CustomConfigConstant.KEY_WAKEUP_WORD, jsonObj.getString("wakeupWord"));
        JdSystemProperty.setString(CustomConfigConstant.KEY_WAKEUP_THRESHOLD, jsonObj.getString("wakeupThreshold"));
        JdSystemProperty.setString(CustomConfigConstant.KEY_WAKEUP_PINYIN2, jsonObj.getString("wakeupPinyin2"));
        JdSystemProperty.setString(CustomConfigConstant.KEY_WAKEUP_WORD2, jsonObj.getString("wakeupWord2"));
        JdSystemProperty.setString(CustomConfigConstant.KEY_WAKEUP_THRESHOLD2, jsonObj.getString("wakeupThreshold2"));

        //广播通知属性修改
        Intent intent = new Intent();
        // Sent after all ten writes, so receivers see the complete new set.
        intent.setAction("garrafen.intent.action.AISSYSPROPERTY_CHANGED");
        mContext.sendBroadcast(intent);
    }

    public void copyAssetsToSdcard() {
        FileUtils.getInstance(mPackageContext).copyAssetsToSD("jdbootpic", ".jd-boot/");
    }
}
