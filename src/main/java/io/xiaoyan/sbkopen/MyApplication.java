/*
 * Saves the application context statically in onCreate for code lacking a Context; getAppContext
 * returns null before that.
 */
package io.xiaoyan.sbkopen;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return sContext;
    }
}
