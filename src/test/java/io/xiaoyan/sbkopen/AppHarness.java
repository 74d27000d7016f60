package io.xiaoyan.sbkopen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrafen.support.jdbase.aidl.IAidlCtrl;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubs.homecenter.HomeCenterStandIn;

/**
 * Starts the app as a device would (CustomSmartService, then MainActivity) against a home center
 * stand-in, and drives the main looper while waiting for results.
 */
public abstract class AppHarness {
    protected static final String HC_ID = "hc-test-001";
    protected HomeCenterStandIn standIn;
    protected ServiceController<CustomSmartService> service;
    protected ActivityController<MainActivity> activity;

    protected HomeCenterStandIn startStandIn(String version) throws Exception {
        standIn = new HomeCenterStandIn(HC_ID, "测试家庭中心", version);
        standIn.start();
        return standIn;
    }

    protected void startApp() throws Exception {
        // Setting the showlog system property sends Robolectric's captured log output to standard
        // out.
        if (System.getProperty("showlog") != null) {
            ShadowLog.stream = System.out;
        }
        // Cleared before the service is created, so the service does not pick up a manager left
        // over from an earlier test.
        resetManager();
        service = Robolectric.buildService(CustomSmartService.class).create();
        activity = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void stopAll() throws Exception {
        if (activity != null) {
            activity.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        for (HomeCenterManager.HomeCenter hc : HomeCenterManager.instance().gHomeCenters) {
            if (hc.connection != null) {
                hc.connection.close();
            }
        }
        if (standIn != null) {
            standIn.stop();
        }
        resetManager();
    }

    /**
     * Nulls the private static gInstance field by reflection, because the manager has no reset of
     * its own.
     */
    protected static void resetManager() throws Exception {
        Field f = HomeCenterManager.class.getDeclaredField("gInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 30 seconds and fails the test with the given label on timeout. The main
     * looper is idled before each check so main-thread work the condition depends on can run. Work
     * on other threads moves on during the 50 ms sleeps.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** Starts the stand-in and the app, and waits until the app lists the home center. */
    protected void discover(String version) throws Exception {
        startStandIn(version);
        startApp();
        waitForHomeCenter();
    }

    protected HomeCenterManager.HomeCenter homeCenter() {
        return HomeCenterManager.instance().findHomeCenter(HC_ID);
    }

    protected void waitForHomeCenter() throws Exception {
        // Checks three things: a rendered row, a manager record for HC_ID, and that record marked
        // online with 1.
        waitFor("home center in the list", () -> list().getAdapter().getCount() > 0 && homeCenter() != null
                && homeCenter().online == 1);
    }

    protected ListView list() {
        return activity.get().findViewById(R.id.listHomeCenter);
    }

    /** Row 0 as the screen renders it now. */
    protected View row() {
        return list().getAdapter().getView(0, null, list());
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Pairs with the stand-in (granted at once) and waits until the WebSocket is up. */
    protected void pair() throws Exception {
        standIn.setGrantAtOnce(true);
        View row = row();
        row.findViewById(R.id.btn_request_token).performClick();
        waitFor("connection", () -> homeCenter().connection != null && !standIn.sockets.isEmpty());
    }

    protected IAidlCtrl binder() {
        // Calls onBind directly on the created service and wraps the binder as IAidlCtrl. After a
        // test rebuilds the service, this reaches the new instance.
        return IAidlCtrl.Stub.asInterface(service.get().onBind(new Intent()));
    }
}
