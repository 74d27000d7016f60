package io.xiaoyan.sbkopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.garrafen.support.jdbase.aidl.IAidlCallback;
import com.github.druk.rx2dnssd.BonjourService;
import com.github.druk.rx2dnssd.Rx2Dnssd;
import com.github.druk.rx2dnssd.Rx2DnssdBindable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.disposables.Disposable;

import okhttp3.WebSocket;

@RunWith(RobolectricTestRunner.class)
public class HomeCenterTest extends AppHarness {

    @Test
    public void discoveredHomeCenterIsListedAndGoesOfflineWhenLost() throws Exception {
        discover("v2.8.0");
        View row = row();
        assertEquals("测试家庭中心", text(row, R.id.homecenter_name));
        assertEquals("在线  /127.0.0.1    未连接", text(row, R.id.homecenter_online));
        assertEquals("v2.8.0", text(row, R.id.homecenter_version));
        assertTrue(row.findViewById(R.id.btn_request_token).isEnabled());
        // The query button stays hidden until a request has been made.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.btn_query_token).getVisibility());

        standIn.withdraw();
        waitFor("offline", () -> homeCenter().online == 0);
        // row() is called again because the status must be read from a freshly rendered row after
        // the change.
        assertEquals("离线", text(row(), R.id.homecenter_online));
    }

    @Test
    public void oldVersionShowsUpgradeHintAndDisabledButton() throws Exception {
        // v2.7.9 is just below the 2.8.0 floor named in the hint, so the request button is
        // disabled.
        discover("v2.7.9");
        View row = row();
        assertEquals("v2.7.9    (请升级至2.8.0或更新版本)", text(row, R.id.homecenter_version));
        assertFalse(row.findViewById(R.id.btn_request_token).isEnabled());
    }

    @Test
    public void grantedRequestConnects() throws Exception {
        discover("v2.8.0");
        // With grant-at-once set, the click goes straight to the release label. The pending flow
        // below needs approve and a query click instead.
        standIn.setGrantAtOnce(true);
        View row = row();
        row.findViewById(R.id.btn_request_token).performClick();
        waitFor("解除", () -> text(row, R.id.btn_request_token).equals("解除"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_query_token).getVisibility());
        waitFor("WebSocket", () -> homeCenter().connection != null);
        // The row is re-rendered so the status reflects the live connection.
        assertTrue(text(row(), R.id.homecenter_online).endsWith("已连接"));
    }

    @Test
    public void pendingRequestThenApprovedQueryConnects() throws Exception {
        discover("v2.8.0");
        View row = row();
        row.findViewById(R.id.btn_request_token).performClick();
        // Without grant-at-once the request stays pending: state is 1, the button turns into a
        // cancel button, and no socket is opened yet.
        waitFor("取消", () -> text(row, R.id.btn_request_token).equals("取消"));
        assertEquals(1, homeCenter().state);
        assertTrue(standIn.sockets.isEmpty());

        standIn.approve();
        row.findViewById(R.id.btn_query_token).performClick();
        waitFor("解除", () -> text(row, R.id.btn_request_token).equals("解除"));
        assertEquals("请求状态为: 已连接", ShadowToast.getTextOfLatestToast());
        assertEquals(3, homeCenter().state);
        waitFor("WebSocket", () -> homeCenter().connection != null);
    }

    @Test
    public void secondRequestShowsConflictToast() throws Exception {
        discover("v2.8.0");
        row().findViewById(R.id.btn_request_token).performClick();
        waitFor("pending", () -> homeCenter().state == 1);
        homeCenter().state = 0;
        row().findViewById(R.id.btn_request_token).performClick();
        waitFor("409 toast", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("已请求过连接"));
    }

    @Test
    public void queryOfUnknownTokenResetsRow() throws Exception {
        discover("v2.8.0");
        View row = row();
        row.findViewById(R.id.btn_request_token).performClick();
        waitFor("pending", () -> text(row, R.id.btn_request_token).equals("取消"));
        standIn.tokens.clear();
        row.findViewById(R.id.btn_query_token).performClick();
        waitFor("请求连接", () -> text(row, R.id.btn_request_token).equals("请求连接"));
        assertEquals("连接请求已失效。请重新请求", ShadowToast.getTextOfLatestToast());
        assertEquals(0, homeCenter().state);
        assertEquals("", homeCenter().token);
    }

    @Test
    public void releaseDeletesTokenDropsCachesAndCloses() throws Exception {
        discover("v2.8.0");
        pair();
        // A callback that discards its results, because only the caches filled by actions 16 and
        // 11 are checked.
        IAidlCallback ignore = new IAidlCallback.Stub() {
            @Override
            public void onResult(int code, String result, String header) {
            }
        };
        binder().doAction(16, "", "", ignore);
        binder().doAction(11, "", "", ignore);
        HomeCenterManager mgr = HomeCenterManager.instance();
        // Both caches must be non-empty first; otherwise the emptiness checks after the release
        // would pass without proving anything.
        waitFor("devices and scenes", () -> !mgr.mDevices.getDevices().isEmpty()
                && !mgr.mScenes.getScenes().isEmpty());

        View row = row();
        // When paired, this button acts as release and first opens a confirmation dialog. The
        // dialog's positive button performs the release.
        row.findViewById(R.id.btn_request_token).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One idle is enough for the cache and state changes, which are asserted at once. The
        // close and the tokens:delete request are network work, so the test waits for them.
        idle();
        assertTrue(mgr.mDevices.getDevices().isEmpty());
        assertTrue(mgr.mScenes.getScenes().isEmpty());
        assertEquals(0, homeCenter().state);
        waitFor("closed", () -> homeCenter().connection == null && standIn.sockets.isEmpty());
        waitFor("tokens:delete", () -> standIn.httpRequests.contains("/v1/tokens:delete"));
        assertTrue(standIn.tokens.isEmpty());
        waitFor("请求连接", () -> text(row, R.id.btn_request_token).equals("请求连接"));
    }

    @Test
    public void pairedHomeCenterSurvivesServiceRestart() throws Exception {
        discover("v2.8.0");
        pair();
        String token = homeCenter().token;
        homeCenter().connection.close();
        service.destroy();
        resetManager();

        service = Robolectric.buildService(CustomSmartService.class).create();
        assertEquals(3, homeCenter().state);
        assertEquals(token, homeCenter().token);
        assertEquals(0, homeCenter().online);
        waitFor("reconnect after discovery", () -> homeCenter().connection != null);
    }

    @Test
    public void linkAnswersPingAndReconnectsAfterDrop() throws Exception {
        discover("v2.8.0");
        pair();
        standIn.sendPing();
        waitFor("pong", () -> !standIn.received("pong").isEmpty());
        // The reference is kept to prove that answering the ping did not replace the connection.
        HomeCenterConnection first = homeCenter().connection;
        HostActionsTest.Collector sync = new HostActionsTest.Collector();
        binder().doAction(16, "", "", sync);
        // Action 16 answers twice. Two results show the link still carries requests after the
        // pong.
        waitFor("device sync after the pong", () -> sync.results.size() == 2);
        assertTrue(homeCenter().connection == first);

        // After the drop, a connection object different from the first must appear.
        standIn.dropConnections();
        waitFor("reconnect", () -> homeCenter().connection != null && homeCenter().connection != first
                && !standIn.sockets.isEmpty());
    }

    @Test
    public void rejectedReconnectDropsToken() throws Exception {
        discover("v2.8.0");
        pair();
        standIn.tokens.clear();
        standIn.dropConnections();
        waitFor("token dropped", () -> homeCenter().state == 0);
        assertEquals("", homeCenter().token);
        assertTrue(standIn.wsRejected > 0);
    }

    @Test
    public void reconnectOnTheSameConnectionKeepsTheNewLink() throws Exception {
        discover("v2.8.0");
        pair();
        HomeCenterConnection conn = homeCenter().connection;
        WebSocket old = standIn.sockets.get(0);
        conn.connect(Protocol.SBK_CLIENT_ID, HomeCenterManager.instance().LocalUserName, homeCenter());
        waitFor("new link", () -> !standIn.sockets.contains(old) && standIn.sockets.size() == 1);
        Thread.sleep(500); // the old link's close handshake ends
        HostActionsTest.Collector sync = new HostActionsTest.Collector();
        binder().doAction(16, "", "", sync);
        waitFor("device sync over the new link", () -> sync.results.size() == 2);
        // The same connection object is kept and still reports connected, so the old socket's
        // close did not tear down the new link.
        assertTrue(homeCenter().connection == conn && homeCenter().connected == 1);
    }

    @Test
    public void browseStartsAgainAfterTheStreamFailed() throws Exception {
        startStandIn("v2.8.0");
        resetManager();
        // The service is built but not yet created, so mRX2DNSSD can be swapped before create
        // starts browsing.
        service = Robolectric.buildService(CustomSmartService.class);
        Rx2Dnssd daemon = new Rx2DnssdBindable(null);
        AtomicInteger browses = new AtomicInteger();
        Field dnssd = CustomSmartService.class.getDeclaredField("mRX2DNSSD");
        dnssd.setAccessible(true);
        // The first browse fails with an IOException. Later browses, and all resolve and IP
        // queries, go to a real Rx2DnssdBindable.
        dnssd.set(service.get(), new Rx2Dnssd() {
            @Override
            public Observable<BonjourService> browse(String regType, String domain) {
                return browses.getAndIncrement() == 0 ? Observable.error(new IOException("daemon restarted"))
                        : daemon.browse(regType, domain);
            }

            @Override
            public ObservableTransformer<BonjourService, BonjourService> resolve() {
                return daemon.resolve();
            }

            @Override
            public ObservableTransformer<BonjourService, BonjourService> queryIPRecords() {
                return daemon.queryIPRecords();
            }
        });
        service.create();
        Field browser = CustomSmartService.class.getDeclaredField("mBrowserService");
        browser.setAccessible(true);
        // mBrowserService being set and disposed shows that the failed stream ended the
        // subscription.
        waitFor("browse failed", () -> browser.get(service.get()) != null
                && ((Disposable) browser.get(service.get())).isDisposed());
        activity = Robolectric.buildActivity(MainActivity.class).setup(); // sends RestartMdnsIntent
        // A count of 2 means a second, working browse ran. After it, the home center is found as
        // usual.
        waitFor("browse started again", () -> browses.get() == 2);
        waitForHomeCenter();
    }
}
