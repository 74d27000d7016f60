/*
 * Robolectric tests running JdbaseIpcServer and JdbaseIpcClient over local sockets backed by the
 * ShadowLocalSocket and ShadowLocalServerSocket shadows, with real threads on both sides. setUp
 * registers EchoServer as a service for ACTION and starts it; the client binds, connects and
 * handshakes to version 1. Answers arrive on other threads, so assertions poll through waitFor and
 * heard is a copy-on-write list. Raw sockets also send handshake lines by hand and reach the
 * server's private client map.
 */
package com.garrafen.support.jdbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Looper;
import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.garrafen.support.jdbase.aidl.IAidlCallback;
import com.garrafen.support.jdbase.datas.IpcPacket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.localsocket.ShadowLocalServerSocket;
import stubs.localsocket.ShadowLocalSocket;

/** JdbaseIpcServer and JdbaseIpcClient over the local socket stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLocalSocket.class, ShadowLocalServerSocket.class})
public class IpcTest {
    private static final String ACTION = "com.garrafen.test.IPC";
    private static final AtomicInteger NAMES = new AtomicInteger();

    /** Answers cmd 1 with its return value and cmd 2 through the callback. */
    public static class EchoServer extends JdbaseIpcServer {
        /**
         * The package name is the server's socket address, as rawClient shows, so a new name per
         * instance keeps each test's server apart from earlier ones.
         */
        private final String name = "ipc-test-" + NAMES.incrementAndGet();

        @Override
        public String getPackageName() {
            return name;
        }

        /**
         * Command 1 answers with a return value; any other command answers through the callback
         * with code 5 and param2 as the object, and returns null.
         */
        @Override
        public String doAidlAction(int cmd, String param1, String param2, IAidlCallback callback) {
            if (cmd == 1) {
                return "sync:" + param1;
            }
            try {
                callback.onResult(5, "async:" + param1, param2);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
            return null;
        }
    }

    private EchoServer server;
    private JdbaseIpcClient client;
    private final List<String> heard = new CopyOnWriteArrayList<>();

    // The component and its intent filter let the client's bindService find EchoServer by ACTION;
    // startServer opens the socket the client then connects to.
    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app, EchoServer.class);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(ACTION));
        server = Robolectric.buildService(EchoServer.class).create().get();
        server.startServer();
    }

    @After
    public void tearDown() {
        server.stopServer();
    }

    // Polls every 20 ms and fails after 10 s, since server and client answer on their own threads.
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    private JdbaseCallback record(String name) {
        return (code, msg, object) -> heard.add(name + ":" + code + ":" + msg + ":" + object);
    }

    // The poll also advances the main looper 100 ms per round so the bind makes progress; heard is
    // cleared after connect:1 so tests see only their own events.
    private void connectClient() throws Exception {
        client = new JdbaseIpcClient(RuntimeEnvironment.getApplication(), ACTION, server.getPackageName());
        client.setListener(new JdbaseIpcClient.IJdbaseIpcClient() {
            @Override
            public void onConnect(int version) {
                heard.add("connect:" + version);
            }

            @Override
            public void onConnectFail(String err) {
                heard.add("fail:" + err);
            }

            @Override
            public void onDisconnect() {
                heard.add("disconnect");
            }
        });
        client.setCallback(record("base"));
        client.bindService();
        waitFor("connect", () -> {
            // a bind that finds no server yet is retried from the main looper
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return heard.contains("connect:1");
        });
        heard.clear();
    }

    @Test
    public void clientConnectsWithServerVersion() throws Exception {
        connectClient();
        assertEquals(1, client.getServerVersion());
    }

    // Command 2 goes out before command 1 and answer order is not asserted; each answer still
    // reaches its own request's callback. A return value arrives as code 0 with a null object, a
    // callback answer with its own code and object.
    @Test
    public void requestsAreAnsweredBySeq() throws Exception {
        connectClient();
        client.doAction(2, "b", "extra", record("second"));
        client.doAction(1, "a", null, record("first"));
        waitFor("answers " + heard, () -> heard.size() == 2);
        assertTrue(heard.contains("first:0:sync:a:null"));
        assertTrue(heard.contains("second:5:async:b:extra"));
    }

    @Test
    public void broadcastReachesBaseCallback() throws Exception {
        connectClient();
        server.notifyCallbackToAllClient(9, "item", "data");
        waitFor("broadcast", () -> !heard.isEmpty());
        assertEquals("base:9:item:data", heard.get(0));
    }

    // A hand-written hello of type 1 with i0 0 gets a type 2 answer with i1 -1 and "version
    // error"; readLine then returning null shows the server closed the connection.
    @Test
    public void versionZeroIsRefusedAndDropped() throws Exception {
        LocalSocket socket = rawClient();
        Writer out = new OutputStreamWriter(socket.getOutputStream());
        out.write("{\"type\":1,\"i0\":0,\"i1\":240}\n");
        out.flush();
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        IpcPacket ack = JSON.parseObject(in.readLine(), IpcPacket.class);
        assertEquals(2, ack.getType());
        assertEquals(-1, ack.getI1());
        assertEquals("version error", ack.getS0());
        assertNull(in.readLine());
    }

    // Retries connect until the server socket accepts it or 10 s pass, as the server may not yet
    // be listening.
    private LocalSocket rawClient() throws Exception {
        LocalSocket socket = new LocalSocket();
        waitFor("server socket", () -> {
            try {
                socket.connect(new LocalSocketAddress(server.getPackageName()));
                return true;
            } catch (java.io.IOException e) {
                return false;
            }
        });
        return socket;
    }

    // After one connection and stopServer, a connect 1.5 s later must still fail, so the server
    // does not reopen its socket.
    @Test
    public void stoppedServerStaysDown() throws Exception {
        rawClient().close();
        server.stopServer();
        Thread.sleep(1500);
        try {
            new LocalSocket().connect(new LocalSocketAddress(server.getPackageName()));
            fail("the server listens again");
        } catch (java.io.IOException expected) {
        }
    }

    // A raw client handshakes first and its server-side thread is read from the private
    // mClientMap, which holds one entry then. A real client from the same application then
    // connects, the raw one closes and its thread ends, and a broadcast must still reach the new
    // client's base callback.
    @Test
    public void reconnectFromTheSameAppKeepsBroadcasts() throws Exception {
        LocalSocket old = rawClient();
        Writer out = new OutputStreamWriter(old.getOutputStream());
        out.write("{\"type\":1,\"i0\":240}\n");
        out.flush();
        new BufferedReader(new InputStreamReader(old.getInputStream())).readLine();
        Field map = JdbaseIpcServer.class.getDeclaredField("mClientMap");
        map.setAccessible(true);
        Thread oldOnServer = (Thread) ((Map<?, ?>) map.get(server)).values().iterator().next();

        connectClient();
        old.close();
        waitFor("old client gone", () -> !oldOnServer.isAlive());
        server.notifyCallbackToAllClient(9, "item", "data");
        waitFor("broadcast", () -> !heard.isEmpty());
    }
}
