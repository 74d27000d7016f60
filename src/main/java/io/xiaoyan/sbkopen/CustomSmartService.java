/*
 * Finds home centers on the local network over DNS-SD service type "_websocket._tcp" and answers
 * AIDL action requests by handing them to a CustomSmartHost. onCreate sets up the whole flow: an
 * RxJava error handler, a local broadcast receiver, a keep-alive thread whose intents restart
 * browsing and recheck connections, the shared device-change callback, and a first browse on a
 * background thread. Each discovery result creates or refreshes a HomeCenter in the shared
 * HomeCenterManager cache, keyed by service name, and marks it online or offline. It then
 * broadcasts UPDATE_HOMECENTER_INTENT so the UI can refresh. doAidlAction either returns a string
 * at once or passes the host's later result to the caller's IAidlCallback.
 */
package io.xiaoyan.sbkopen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.druk.rx2dnssd.Rx2Dnssd;
import com.github.druk.rx2dnssd.Rx2DnssdBindable;
import com.garrafen.jdsmart.common.entity.JdSmartAccount;
import com.garrafen.jdsmart.common.entity.JdSmartCtrlCmd;
import com.garrafen.jdsmart.common.entity.JdSmartDevices;
import com.garrafen.jdsmart.common.entity.JdSmartScene;
import com.garrafen.jdsmart.common.virtualhost.JdSmartHostActionConstant;
import com.garrafen.support.jdbase.JdbaseAidlServer;
import com.garrafen.support.jdbase.JdbaseCallback;
import com.garrafen.support.jdbase.aidl.IAidlCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.SocketException;

public class CustomSmartService extends JdbaseAidlServer {
    private static final String TAG = "CustomSmartService";
   
    /**
     * Application context, set in onCreate; the NsdManager discovery path reads it, so that path
     * needs onCreate to have run first.
     */
    private Context mContext;
    /**
     * Set only by startBrowseAndroid10; stopListening and onServiceFound both use it, so neither
     * may run before that method.
     */
    private NsdManager mNsdManager;
    /**
     * Replaced on each startBrowseAndroid10 call; stopListening must pass the same instance
     * discovery was started with, so it stops the latest discovery.
     */
    private NsdManager.DiscoveryListener mDiscoveryListener;
    private NsdManager.ResolveListener mResolveListener;
    /**
     * Executes every AIDL action; created in onCreate, and while it is null doAidlAction answers
     * every request with an error.
     */
    private CustomSmartHost mCustomSmartHost;
    /**
     * Service type browsed by both discovery paths.
     */
    public  static final String NSD_SERVICE_TYPE = "_websocket._tcp";
    public  static final String NSD_SERVICE_NAME = "TerncyService";

    /**
     * Created lazily by startBrowse (after its wait) or by stopBrowse (without it), and dropped in
     * onDestroy.
     */
    private Rx2Dnssd mRX2DNSSD = null;
    /**
     * Also the keep-alive thread's run flag: its loop ends once onDestroy sets this to null.
     */
    private BroadcastReceiver receiver = null;
    /**
     * Subscription to the running Rx browse chain; null or disposed means no Rx browser is feeding
     * the cache.
     */
    private Disposable mBrowserService = null;

    /**
     * Sent by the keep-alive thread each cycle; the receiver answers it by reviving the browser
     * when a network is connected.
     */
    public static final String RESTART_MDNS_INTENT = "RestartMdnsIntent";
    /**
     * The receiver answers this by asking HomeCenterManager to check its connections.
     */
    public static final String RECONNECT_HOMECENTER_INTENT = "ReconnectHomeCenterIntent";
    /**
     * Sent after discovery changes so UI code can reload; the receiver in onCreate does not listen
     * for it.
     */
    public static final String UPDATE_HOMECENTER_INTENT = "UpdateHomeCenterIntent";

    /**
     * Makes sure a Rx2Dnssd instance exists and disposes the current browse subscription, leaving
     * mBrowserService null. startBrowse calls it before subscribing again, and the receiver calls
     * it when no network is connected.
     */
    private void stopBrowse() {
        if (mRX2DNSSD == null) {
            Log.i(TAG, "create new dnssd instance");
            mRX2DNSSD = new Rx2DnssdBindable(getApplicationContext());
        }

        if (mBrowserService != null) {
            Log.i(TAG, "dispose existing dnssd browser");
            mBrowserService.dispose();
            mBrowserService = null;
        }
    }

    /**
     * NsdManager-based discovery path; forceRestart is only logged, and each call builds a new
     * listener and starts a new discovery.
     */
    private void startBrowseAndroid10(boolean forceRestart) {
        Log.i(TAG, "start mdns browser new, forceRestart " + forceRestart);
        // The listener has to exist before discoverServices receives it on the next lines.
        initializeDiscoveryListener();
        mNsdManager = (NsdManager) mContext.getSystemService(Context.NSD_SERVICE);
        mNsdManager.discoverServices(
         NSD_SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
    }

    /**
     * Stops the discovery started with the current mDiscoveryListener.
     */
    public void stopListening() {
        mNsdManager.stopServiceDiscovery(mDiscoveryListener);
    }

    /**
     * Returns a new listener on each call, so every found service is resolved with its own
     * listener.
     */
    private NsdManager.ResolveListener initializeResolveListener() {
        return new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Log.d("NSDService test","Resolve " + serviceInfo.getServiceName() + " failed, error: "+errorCode);
            }
            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                Log.d("NSDService", "Resolve " + serviceInfo.getServiceName() + " ok");
                String hostname = serviceInfo.getServiceName();
                // hostname and serviceName both hold the service name; serviceName is the key used
                // for the cache.
                String serviceName = serviceInfo.getServiceName();
                String address = serviceInfo.getHost().toString();
                // TXT attributes arrive as byte arrays and are turned into strings with the
                // platform default charset; "dn" becomes the display name and "sv" the version.
                String name = new String(serviceInfo.getAttributes().get("dn"));
                String version = new String(serviceInfo.getAttributes().get("sv"));
                int port = serviceInfo.getPort();
                Log.i(TAG, "home center appeared " + hostname + serviceInfo.getHost().toString());
                HomeCenterManager homecenterMgr = HomeCenterManager.instance();
                HomeCenterManager.HomeCenter hc;
                // Locks the shared manager so the find-then-add below is one step against the
                // other discovery path; without it two results for one name could add two entries.
                synchronized (homecenterMgr) {
                    hc = homecenterMgr.findHomeCenter(serviceName);
                    Log.i(TAG, "find hc with key: " + serviceName + " result: " + hc);
                    // A new entry is made only when no entry has this service name; its id is
                    // fixed here and never changed on later updates.
                    if (hc == null) {
                        hc = new HomeCenterManager.HomeCenter();
                        hc.id = serviceName;
                        hc.host = address;
                        Log.i(TAG, "set " + hc.id + " " + hc.hashCode() + " host to " + hc.host + "  servicename:" + serviceName);
                        homecenterMgr.gHomeCenters.add(hc);
                        Log.i(TAG, "add homecenter to cache id:" + hc.id + " count: " + homecenterMgr.gHomeCenters.size());
                    }
                }
                // Done outside the lock on every resolve, so a known center that comes back at a
                // new address or port is updated and marked online again.
                hc.host = address;
                hc.name = name;
                hc.port = port;
                hc.version = version;
                hc.online = 1;
                // Runs after the fields are set, so the connection check sees the new host and
                // port.
                homecenterMgr.checkConnectionStatus();
                Intent localIntent = new Intent(UPDATE_HOMECENTER_INTENT);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);
            }
        };
    }

    private void initializeDiscoveryListener() {
        mDiscoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Log.d("NSDService test", "Discovery failed");
            }
            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Log.d("NSDService test", "Stopping discovery failed");
            }
            @Override
            public void onDiscoveryStarted(String serviceType) {
                Log.d("NSDService test", "Discovery started");
            }
            @Override
            public void onDiscoveryStopped(String serviceType) {
                Log.d("NSDService test", "Discovery stopped");
            }
            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo) {
                Log.i("NSDService", "Service found: " + serviceInfo.getServiceName());
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                mNsdManager.resolveService(serviceInfo, initializeResolveListener());
            }
            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
                Log.d("NSDService test", "Service lost: " + serviceInfo.getServiceName());
                String serviceName = serviceInfo.getServiceName();
                Log.i(TAG, "home center offline " + serviceName);
                HomeCenterManager homecenterMgr = HomeCenterManager.instance();
                HomeCenterManager.HomeCenter hc = homecenterMgr.findHomeCenter(serviceName);
                if (hc != null) {
                    Log.i(TAG, "home center offline " + serviceName + " " + hc.hashCode() + hc.online + "  " + hc.connection + " " + hc.connected);
                    hc.online = 0;
                    hc.connected = 0;
                    if (hc.connection != null) {
                        hc.connection.close();
                    }
                    Intent localIntent = new Intent(UPDATE_HOMECENTER_INTENT);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);
                }
            }
        };
    }

    /**
     * The first call blocks this thread for 3 seconds before creating the Rx2Dnssd instance, so it
     * must never run on the main thread; every caller here starts it on a new thread. With
     * forceRestart false and a live subscription held this returns at once, so a running browser
     * is kept rather than restarted; one that ended with an error is replaced.
     */
    private void startBrowse(boolean forceRestart) {
        Log.i(TAG, "start mdns browser, forceRestart " + forceRestart);

        if (mRX2DNSSD == null) {
            Log.i(TAG, "create new dnssd instance, wait 3 seconds then start");
            try {
                Thread.sleep(3000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            Log.i(TAG, "wait ok, start now");
            // Later calls skip the wait because the instance stays set; only onDestroy clears it.
            mRX2DNSSD = new Rx2DnssdBindable(getApplicationContext());
        }

        if (!forceRestart && mBrowserService != null && !mBrowserService.isDisposed()) {
            return;
        }

        // Disposes the old subscription first so two browsers never feed the cache at once.
        stopBrowse();

        Log.i(TAG, "start dnssd browser");
        // browse finds services, resolve adds port and TXT records, queryIPRecords adds addresses;
        // the work runs on the io scheduler and results arrive on the main thread, so the cache
        // updates below run there.
        mBrowserService = mRX2DNSSD.browse(NSD_SERVICE_TYPE, "local.")
                .compose(mRX2DNSSD.resolve())
                .compose(mRX2DNSSD.queryIPRecords())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bs -> {
                    String hostname = bs.getHostname();
                    String serviceName = bs.getServiceName();

                    // Lost events use the same offline rules as onServiceLost, but the UI
                    // broadcast at the end is sent even when no entry matched.
                    if (bs.isLost()) {
                        Log.i(TAG, "home center offline " + serviceName);
                        HomeCenterManager homecenterMgr = HomeCenterManager.instance();
                        HomeCenterManager.HomeCenter hc = homecenterMgr.findHomeCenter(serviceName);
                        if (hc != null) {
                            Log.i(TAG, "home center offline " + serviceName + " " + hc.hashCode() + hc.online + "  " + hc.connection + " " + hc.connected);
                            hc.online = 0;
                            hc.connected = 0;
                            if (hc.connection != null) {
                                hc.connection.close();
                            }
                        }
                    } else {
                        // A found service with no IPv4 address is dropped; the return also skips
                        // the UI broadcast.
                        if (bs == null || bs.getInet4Address() == null) {
                            Log.i(TAG, "ignore discovery result which is null");
                            return;
                        }

                        String address = bs.getInet4Address().toString();
                        // TXT values are read as strings; a missing "dn" or "sv" key leaves name
                        // or version null.
                        String name = bs.getTxtRecords().get("dn");
                        String version = bs.getTxtRecords().get("sv");
                        int port = bs.getPort();
                        Log.i(TAG, "home center appeared " + hostname + bs.getInet4Address().toString());
                        HomeCenterManager homecenterMgr = HomeCenterManager.instance();
                        HomeCenterManager.HomeCenter hc;
                        // Same lock as the NsdManager path, so entries from both paths are matched
                        // by one rule.
                        synchronized (homecenterMgr) {
                            hc = homecenterMgr.findHomeCenter(serviceName);
                            Log.i(TAG, "find hc with key: " + serviceName + " result: " + hc);
                            if (hc == null) {
                                hc = new HomeCenterManager.HomeCenter();
                                hc.id = serviceName;
                                hc.host = address;
                                Log.i(TAG, "set " + hc.id + " " + hc.hashCode() + " host to " + hc.host + "  servicename:" + serviceName);
                                homecenterMgr.gHomeCenters.add(hc);
                                Log.i(TAG, "add homecenter to cache id:" + hc.id + " count: " + homecenterMgr.gHomeCenters.size());
                            }
                        }
                        // Refreshed on every found event, as in onServiceResolved.
                        hc.host = address;
                        hc.name = name;
                        hc.port = port;
                        hc.version = version;
                        hc.online = 1;
                        homecenterMgr.checkConnectionStatus();
                    }
                    // update ui
                    Intent localIntent = new Intent(UPDATE_HOMECENTER_INTENT);
                    // Reached for every lost event and for every found event that has an IPv4
                    // address.
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(localIntent);
                },  throwable -> Log.e(TAG, "got bounjourservice error, "+throwable.toString(), throwable));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate()");
        // Must be set before anything reads mContext.
        mContext = getApplicationContext();

        // Installs a process-wide RxJava handler. Without one, RxJava's default passes
        // undeliverable errors to the thread's uncaught-exception handler, which usually ends the
        // app. The wrapper is unwrapped one level; I/O errors and interrupts are dropped silently,
        // and anything else is only logged.
        RxJavaPlugins.setErrorHandler(e -> {
           if (e instanceof UndeliverableException) {
               e = e.getCause();
           }

           if ((e instanceof IOException) || (e instanceof SocketException)) {
               return;
           }

           if (e instanceof InterruptedException) {
               return;
           }

           Log.w(TAG, "Undeliverable exception received, not sure what to do", e);
        });

        // Runs on the main thread for the two actions in the filter below.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.i(TAG, "got broadcast " + intent);
                // A reconnect request only rechecks connections; browsing is not touched.
                if(action.equals(RECONNECT_HOMECENTER_INTENT)) {
                    Log.i(TAG, "check connection status");
                    HomeCenterManager.instance().checkConnectionStatus();
                }
                // With any network connected, browsing starts on a new thread because a first
                // startBrowse sleeps 3 s. Passing false keeps a live browser and rebuilds only a
                // missing or failed one. With no network, the browser is disposed so the next
                // restart after reconnecting builds a fresh one.
                if(action.equals(RESTART_MDNS_INTENT)) {
                    if (isConnectingToInternet(getApplicationContext())) {
                        Log.i(TAG, "force restart mdns");
                        // create/restart bonjour service.
                        new Thread(new Runnable() {
                            public void run() {
                                startBrowse(false);
                            }
                        }).start();
                    } else {
                        stopBrowse();
                        Log.i(TAG, "ignore restart mdns intent, it's not connected");
                    }
                }
            }
        };

        // Only these two actions reach the receiver; UPDATE_HOMECENTER_INTENT is not included.
        IntentFilter filter = new IntentFilter();
        filter.addAction(RECONNECT_HOMECENTER_INTENT);
        filter.addAction(RESTART_MDNS_INTENT);
        // Registered with LocalBroadcastManager, so only senders in this process can reach it.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, filter);

        // Keep-alive loop that ends once onDestroy has dropped the receiver. One cycle is about
        // 125 s: 2 * 60 * 1000 = 120000 ms, then RESTART_MDNS_INTENT, then 5000 ms, then
        // RECONNECT_HOMECENTER_INTENT. An interrupt only cuts a wait short, and any other
        // exception is logged so the loop keeps running.
        new Thread(new Runnable() {
            public void run() {
                while (receiver != null) {
                    try {
                        try {
                            Thread.sleep(2 * 60 * 1000);
                        } catch (InterruptedException e) {
                            Log.e(TAG, "got exception in keep alive sleep: " + e);
                        }
                        //send restart mdns service
                        Log.i(TAG, "send reconnect broadcast intent");
                        Intent localIntent = new Intent(RESTART_MDNS_INTENT);
                        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(localIntent);

                        try {
                            Thread.sleep(5 * 1000);
                        } catch (InterruptedException e) {
                            Log.e(TAG, "got exception in keep alive sleep: " + e);
                        }

                        //send check connection status intent
                        localIntent = new Intent(RECONNECT_HOMECENTER_INTENT);
                        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(localIntent);
                    } catch (Exception e){
                        Log.e(TAG, "got exception in keep alive thread: " + e);
                    }
                }
            }
        }).start();

        // Cached state is loaded before the browse thread is started at the end of onCreate.
        HomeCenterManager.instance().loadFromPreference(getApplicationContext());

        // Stores the device's Settings.Secure.ANDROID_ID string as the local user name.
        HomeCenterManager.instance().LocalUserName = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        // Until this line runs, doAidlAction answers every request with "Virtual host is null".
        mCustomSmartHost = new CustomSmartHost();

        // One callback serves both the host's device changes and HomeCenterManager; each passes
        // code, msg and object unchanged to notifyCallBackDataChange.
        JdbaseCallback updateCallback = new JdbaseCallback() {
            @Override
            public void onResult(int code, String msg, String object) {
                Log.i(TAG,"notify data change");
                notifyCallBackDataChange(code, msg, object);
            }
        };

        mCustomSmartHost.registerDeviceChange(updateCallback);
        HomeCenterManager.instance().mUpdateCallback = updateCallback;

        // The first browse runs off the main thread because startBrowse sleeps 3 s before creating
        // the Rx2Dnssd instance.
        new Thread(new Runnable() {
            public void run() {
                startBrowse(false);
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        // Setting receiver to null also stops the keep-alive loop, but only when it next checks
        // the flag, which can take up to about 125 s.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(MyApplication.getAppContext()).unregisterReceiver(receiver);
            receiver = null;
        }

        // Disposing ends the Rx browse chain so no more results update the cache.
        if (mBrowserService != null) {
            mBrowserService.dispose();
            mBrowserService = null;
        }

        // A later startBrowse will create a new instance and wait 3 s again.
        mRX2DNSSD = null;
        super.onDestroy();
    }

    @Override
    public String doAidlAction(int action, String format, String data, IAidlCallback callback) {
        Log.d(TAG, "doAidlAction=" + action + ", format=" + format + ", data=" + data);
        String ret = null;
        if (mCustomSmartHost == null) {
            if (callback != null) {
                try {
                    callback.onResult(-1, "Virtual host is null", "");
                } catch (RemoteException e) {
                    Log.e(TAG, e.toString());
                }
            }
            return "Virtual host is null";
        }
        switch (action) {
            case JdSmartHostActionConstant.ACTION_SEARCH_AND_BIND_DEVICE:
                // The flag is true whenever the format text contains "true" anywhere; for example
                // "true" and "{\"force\":true}" both give true, and "false" gives false.
                mCustomSmartHost.searchAndBindHost(format.contains("true"), new JdbaseCallback() {
                    @Override
                    public void onResult(int i, String s, String s1) {
                        try {
                            callback.onResult(i, s, s1);
                        } catch (RemoteException e) {
                            Log.e(TAG, e.toString());
                        }

                    }
                });
                break;
            case JdSmartHostActionConstant.ACTION_GET_ACCOUNT:
                // The vendor is always set to "custom". When the host has no account, an
                // empty-named account is returned instead, so the caller always gets an account
                // JSON object.
                JdSmartAccount account = mCustomSmartHost.getAccount();
                if (null != account) {
                    account.setVendor("custom");
                    ret = JSON.toJSONString(account);
                } else {
                    account = new JdSmartAccount();
                    account.setVendor("custom");
                    account.setName("");
                    ret = JSON.toJSONString(account);
                }
                break;
            case JdSmartHostActionConstant.ACTION_UNBIND_FROM_HOST:
                mCustomSmartHost.unbindHost(new JdbaseCallback() {
                    @Override
                    public void onResult(int i, String s, String s1) {
                        try {
                            callback.onResult(i, s, s1);
                        } catch (RemoteException e) {
                            Log.e(TAG, e.toString());
                        }

                    }
                });
                break;
            case JdSmartHostActionConstant.ACTION_CREATE_SCENE:
                // format must hold a JdSmartScene as JSON; the same rule applies to the delete,
                // update, get-bind and control scene actions.
                mCustomSmartHost.createScene(JSON.parseObject(format, JdSmartScene.class), new JdbaseCallback() {
                    @Override
                    public void onResult(int i, String s, String s1) {
                        try {
                            callback.onResult(i, s, s1);
                        } catch (RemoteException e) {
                            Log.e(TAG, e.toString());
                        }

                    }
                });
                break;
            case JdSmartHostActionConstant.ACTION_DELETE_SCENE:
                mCustomSmartHost.deleteScene(JSON.parseObject(format, JdSmartScene.class), new JdbaseCallback() {
                    @Override
                    public void onResult(int i, String s, String s1) {
                        try {
                            callback.onResult(i, s, s1);
                        } catch (RemoteException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                });
                break;
            case JdSmartHostActionConstant.ACTION_UPDATE_SCENE:
                mCustomSmartHost.updateScene(JSON.parseObject(format, JdSmartScene.class), new JdbaseCallback() {
                    @Override
                    public void onResult(int i, String s, String s1) {
                        try {
                            callback.onResult(i, s, s1);
                        } catch (RemoteException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                });
                break;
                case JdSmartHostActionConstant.ACTION_GET_SCENES:
                    Log.i(TAG,"get action req ACTION_GET_SCENES");
                    mCustomSmartHost.getScenes(new JdbaseCallback() {
                        @Override
                        public void onResult(int i, String s, String s1) {
                            try {
                                Log.d(TAG, "send get scene result ACTION_GET_SCENES string="+s);
                                callback.onResult(i, s, s1);
                            } catch (RemoteException e) {
                                Log.e(TAG, e.toString());
                            }
                        }
                    });
                    break;
            case JdSmartHostActionConstant.ACTION_CREATE_SCENE_BIND:
                // Here format must hold a JSON array of JdSmartCtrlCmd, and so must the delete and
                // update bind actions.
                mCustomSmartHost.createSceneBind(JSON.parseArray(format, JdSmartCtrlCmd.class), new JdbaseCallback() {
                    @Override
                    public void onResult(int i, String s, String s1) {
                        try {
                            callback.onResult(i, s, s1);
                        } catch (RemoteException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                });
                break;
            case JdSmartHostActionConstant.ACTION_DELETE_SCENE_BIND:
                mCustomSmartHost.deleteSceneBind(JSON.parseArray(format, JdSmartCtrlCmd.class), new JdbaseCallback() {
                    @Override
                    public void onResult(int i, String s, String s1) {
                        try {
                            callback.onResult(i, s, s1);
                        } catch (RemoteException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                });
                break;
            case JdSmartHostActionConstant.ACTION_UPDATE_SCENE_BIND:
                mCustomSmartHost.updateSceneBind(JSON.parseArray(format, JdSmartCtrlCmd.class), new JdbaseCallback() {
                    @Override
                    public void onResult(int i, String s, String s1) {
                        try {
                            callback.onResult(i, s, s1);
                        } catch (RemoteException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                });
                break;
            case JdSmartHostActionConstant.ACTION_GET_SCENE_BIND:
                mCustomSmartHost.getSceneBind(JSON.parseObject(format, JdSmartScene.class), new JdbaseCallback() {
                    @Override
                    public void onResult(int i, String s, String s1) {
                        try {
                            callback.onResult(i, s, s1);
                        } catch (RemoteException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                });
                break;
            case JdSmartHostActionConstant.ACTION_GET_ALL_DEVICE:
                Log.i(TAG,"get action req ACTION_GET_ALL_DEVICE");
                mCustomSmartHost.getAllDevices(new JdbaseCallback() {
                    @Override
                    public void onResult(int i, String s, String s1) {
                        try {
                            Log.d(TAG, "send get device result ACTION_GET_ALL_DEVICE string="+s);
                            callback.onResult(i, s, s1);
                        } catch (RemoteException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                });
                break;
            case JdSmartHostActionConstant.ACTION_CONTROL_DEVICE:
                mCustomSmartHost.controlDevice(JSON.parseObject(format, JdSmartCtrlCmd.class), new JdbaseCallback() {
                    @Override
                    public void onResult(int i, String s, String s1) {
                        try {
                            callback.onResult(i, s, s1);
                        } catch (RemoteException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                });
                break;
            case JdSmartHostActionConstant.ACTION_CONTROL_SCENE:
                mCustomSmartHost.controlScene(JSON.parseObject(format, JdSmartScene.class), new JdbaseCallback() {
                    @Override
                    public void onResult(int i, String s, String s1) {
                        try {
                            callback.onResult(i, s, s1);
                        } catch (RemoteException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                });
                break;
            case JdSmartHostActionConstant.ACTION_GET_SENSOR_RECORD:
                try {
                    JSONObject jobj = JSON.parseObject(format);
                    // fastjson's getString gives null for a missing "deviceid" key, and the null
                    // is passed on to the host as is.
                    final String deviceid = jobj.getString("deviceid");
                    // pageindex and pagesize arrive as strings and must be decimal integers. A
                    // missing key or bad number is caught and logged, and the caller gets -1.
                    final int pageIndex = Integer.parseInt(jobj.getString("pageindex"));
                    final int pageSize = Integer.parseInt(jobj.getString("pagesize"));
                    mCustomSmartHost.getSensorRecord(deviceid, pageIndex, pageSize, new JdbaseCallback() {
                        @Override
                        public void onResult(int i, String s, String s1) {
                            try {
                                callback.onResult(i, s, s1);
                            } catch (RemoteException e) {
                                Log.e(TAG, e.toString());
                            }
                        }
                    });
                } catch (Exception e){
                    Log.e(TAG, "sensor record execption="+e.toString());
                    try {
                        callback.onResult(-1, "failed", "");
                    } catch (RemoteException re) {
                        Log.e(TAG, re.toString());
                    }
                }
                 break;
            case JdSmartHostActionConstant.ACTION_INIT_HOST:
                // The host gets this service itself, not a callback; nothing is returned to the
                // caller.
                mCustomSmartHost.init(this);
                break;
            case JdSmartHostActionConstant.ACTION_LOGIN:
                // format and data go to the host unparsed.
                mCustomSmartHost.login(format, data, new JdbaseCallback() {
                    @Override
                    public void onResult(int i, String s, String s1) {
                        try {
                            callback.onResult(i, s, s1);
                        } catch (RemoteException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                });
                break;
            case JdSmartHostActionConstant.ACTION_LOGOUT:
                mCustomSmartHost.logout(new JdbaseCallback() {
                    @Override
                    public void onResult(int i, String s, String s1) {
                        try {
                            callback.onResult(i, s, s1);
                        } catch (RemoteException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                });
                break;
            case JdSmartHostActionConstant.ACTION_GET_ALL_DEVICE_BY_TYPE:
                // format holds the device type as a decimal string, e.g. "3" becomes 3; if the
                // host returns null, the caller gets null.
                JdSmartDevices devices = mCustomSmartHost.getDevicesByType(Integer.parseInt(format));
                if (devices != null) {
                    ret = JSON.toJSONString(devices);
                }
                break;
            case JdSmartHostActionConstant.ACTION_GET_ALL_DEVICE_TYPE:
                mCustomSmartHost.getAllDeviceType(new JdbaseCallback() {
                            @Override
                            public void onResult(int code, String msg, String object) {
                                try {
                                    callback.onResult(code, msg, object);
                                } catch (RemoteException e) {
                                    Log.e(TAG, e.toString());
                                }
                            }
                        }
                );
                break;
            case JdSmartHostActionConstant.ACTION_GET_HOST_INFORMATION:
                // Host information is returned serialized as JSON.
                ret = JSON.toJSONString(mCustomSmartHost.getHostInfo());
                break;
            case JdSmartHostActionConstant.ACTION_GET_LOGIN_STATE:
                // The host's login state string is returned unchanged.
                ret = mCustomSmartHost.getLoginState();
                break;
            case JdSmartHostActionConstant.ACTION_GET_DEVICE_DETAIL:
                mCustomSmartHost.getDeviceDetail(format, new JdbaseCallback() {
                            @Override
                            public void onResult(int code, String msg, String object) {
                                try {
                                    callback.onResult(code, msg, object);
                                } catch (RemoteException e) {
                                    Log.e(TAG, e.toString());
                                }
                            }
                        }
                );
                break;
            case JdSmartHostActionConstant.ACTION_OTHER_API_SUB_CMD_REFRESH_DEVICE:
                // Only triggers a refresh; the caller gets null and no callback.
                mCustomSmartHost.refreshDevice();
                break;
            case JdSmartHostActionConstant.ACTION_RESPONSE_DATA_FROM_SYS:
                // accepted, nothing to do
                break;
            case JdSmartHostActionConstant.ACTION_SET_VOICE_TEXT:
                // The caller's IAidlCallback is passed on directly, not wrapped, so
                // RemoteException handling is left to the host.
                mCustomSmartHost.setVoiceText(data, callback);
                break;
            default:
                // Unknown actions are logged and the method returns null.
                Log.e(TAG, "Unsupport action!!!!");
                break;
        }
        return ret;
    }

    /**
     * True when any network interface reports CONNECTED; this checks the local link, not whether
     * the internet can be reached. Any exception, such as a missing permission, gives false.
     */
    public static boolean isConnectingToInternet(Context context) {
        boolean connected = false;
        try {
            if (getConnectNetworkInfo(context) != null) {
                connected = true;
            }
        } catch (Exception exp){
            Log.e(TAG, "got exception "+exp);
            return false;
        }
        return connected ;
    }

    /**
     * Scans ConnectivityManager.getAllNetworkInfo in array order and returns the first entry in
     * the CONNECTED state. For example, with Wi-Fi disconnected and mobile connected it returns
     * the mobile entry. It returns null when nothing is connected or no connectivity service
     * exists.
     */
    public static NetworkInfo getConnectNetworkInfo (Context context){
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        //network available
                        return info[i];
                    }
                }
        }
        return null;
    }
}
