/*
 * Connects to a server process over an Android local socket and turns that link into request/reply
 * calls. bindService resolves the action to exactly one service, starts it, connects the socket to
 * mServerUrl and wraps it in an IpcClient whose listener is this object; any failure schedules
 * another attempt through the main-looper handler two seconds later. doAction tags each request
 * with a nonzero sequence number and keeps its callback until a reply with the same sequence
 * arrives in onMessageArrived, while sequence 0 goes to the shared callback from setCallback. A
 * disconnect drops all pending callbacks, marks the service down and restarts the retry cycle.
 */
package com.garrafen.support.jdbase;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.garrafen.support.jdbase.datas.IpcPacket;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class JdbaseIpcClient implements IpcClient.IJSSSClientListener{

    private static final String TAG = "JdbaseIpcClient";
    private final static int TRY_CONNECT = 1;
    private Context mContext;
    private String mAction = "";
    private IpcClient mIpcClient;
    private int mServerVersion = 0;
    private boolean mService;
    private LocalSocket mLocalSocket;
    /**
     * Request counter; ids start at 1 because incrementAndGet runs before use, leaving 0 for
     * server broadcasts.
     */
    private AtomicInteger mSeq = new AtomicInteger(0);
    private JdbaseCallback mBaseCallback;
    /**
     * Pending per-request callbacks keyed by the sequence number as a string, e.g. "7"; entries
     * leave when their reply arrives or on disconnect.
     */
    private HashMap<String, JdbaseCallback> mCallbackHashMap = new HashMap<>();
    private String mServerUrl;
    private IJdbaseIpcClient mIJdbaseIpcClient;

    /**
     * Bound to the main looper, so retries scheduled from any thread run bindService on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == TRY_CONNECT){
                Log.v(TAG, "handleMessage");
                // Skips the retry when a connection came up in the meantime.
                if (mService == false) {
                    Log.d(TAG, "**** ipc server rebind()");
                    bindService();

                }
            }
        }
    };

    public JdbaseIpcClient(Context context, String action, String url) {
        mContext = context;
        mAction = action;
        mServerUrl = url;
    }

    public void setListener(IJdbaseIpcClient listener) {
        mIJdbaseIpcClient = listener;
    }

    private Intent getExplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        // Zero matches and several matches both count as failure, so the caller gets null and
        // retries.
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }

    /**
     * Gatekeeper for doAction: when not connected it reports -1000 to the caller's callback (if
     * any) and queues a reconnect, so a caller never waits on a request that was not sent.
     */
    private boolean checkServiceAlive(JdbaseCallback callback) {
        if (mService == false) {
            if (callback != null) {
                Log.d(TAG, "服务未启动");
                callback.onResult(-1000, "服务未启动", "");
            }
            reBindService();
            Log.d(TAG, "checkServiceAlive fail");
            return false;
        }
        Log.d(TAG, "checkServiceAlive true");
        return true;
    }

    public void bindService() {
        Log.d(TAG, "bindService");
        Intent intent = new Intent(mAction);
        Intent eintent = getExplicitIntent(mContext, intent);
        if (eintent == null) {
            Log.w(TAG, "bindService action " + mAction + " fail. eintent is null");
            reBindService();
            return;
        }
        // The service is started before the socket connect is attempted; if nothing is listening
        // yet the connect throws and the retry path below takes over.
        mContext.startService(eintent);

        mLocalSocket = new LocalSocket();
        try {
            mLocalSocket.connect(new LocalSocketAddress(mServerUrl));
            Log.i(TAG, "=======连接服务成功:"+mServerUrl+ " uid="+mLocalSocket.getPeerCredentials().getUid());
            // The peer's uid, as a string, becomes the IpcClient id, the same way the server
            // labels accepted connections.
            mIpcClient = new IpcClient(mLocalSocket, mLocalSocket.getPeerCredentials().getUid()+"");
            mIpcClient.setListener(this);
            mIpcClient.start();
            mIpcClient.connect();
            // Reached only when the connect and IpcClient setup threw nothing; an IOException
            // leaves mService false and the socket closed.
            mService = true;
        } catch (IOException e) {
            e.printStackTrace();
            try {
                mLocalSocket.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        if (!mService){
            reBindService();
        }

    }

    private void reBindService() {
        Log.d(TAG, "reBindService");
        // Clears every pending message first, so repeated failures collapse into a single
        // TRY_CONNECT 2000 ms later instead of stacking retries.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(TRY_CONNECT, 2000);
    }

    public boolean doAction(int cmd, String param1, String param2, JdbaseCallback callback) {
        Log.d(TAG, "doAction action:" + cmd +"  format:"+param1+"   data:"+param2+"   callback:"+callback);
        if (!checkServiceAlive(callback)) {
            return false;
        }
        int seq = mSeq.incrementAndGet();
        // seq 0 is reserved for server broadcasts
        if (seq == 0) {
            seq = mSeq.incrementAndGet();
        }
        Log.d(TAG, "publish with seq " + seq);
        // Stored before publishing so a fast reply still finds it; a null callback stores null and
        // its reply is then ignored.
        mCallbackHashMap.put(seq + "", callback);
        mIpcClient.publish(seq, cmd, param1, param2);

        return true;
    }
    public void setCallback(JdbaseCallback baseCallback){
        mBaseCallback = baseCallback;
    }

    public int getServerVersion() {
        return mServerVersion;
    }

    public interface IJdbaseIpcClient {
        void onConnect(int version);

        void onConnectFail(String err);

        void onDisconnect();
    }

    @Override
    public void onConnect(IpcClient c, int version) {
        // Stored before notifying the listener so getServerVersion already returns the new value
        // inside its onConnect.
        mServerVersion = version;
        if (mIJdbaseIpcClient != null){
            mIJdbaseIpcClient.onConnect(version);
        }
        Log.d(TAG, "onConnect ServerVersion: " + mServerVersion);
    }

    @Override
    public void onConnectFail(IpcClient c, String err) {
        if (mIJdbaseIpcClient != null){
            mIJdbaseIpcClient.onConnectFail(err);
        }

        Log.d(TAG, "onConnectFail: " + err);
    }

    @Override
    public void onDisconnect(IpcClient c) {
        // Pending requests get no reply on this connection, so their callbacks are dropped without
        // being invoked.
        mCallbackHashMap.clear();
        if (mIJdbaseIpcClient != null){
            mIJdbaseIpcClient.onDisconnect();
        }
        mService = false;
        reBindService();
    }

    @Override
    public void onMessageArrived(IpcClient c, IpcPacket pack) {
        Log.d(TAG, "onMessageArrived: " + JSON.toJSONString(pack));

        int msgSeq = pack.getSeq();
        // Sequence 0 marks a message the server pushes to all clients via
        // notifyCallbackToAllClient.
        if (msgSeq == 0){
            if (mBaseCallback != null){
                mBaseCallback.onResult(pack.getI0(), pack.getS0(), pack.getS1());
            }
        }else {
            JdbaseCallback callback =  mCallbackHashMap.get(msgSeq+"");
            if (callback != null){
                callback.onResult(pack.getI0(), pack.getS0(), pack.getS1());
                // Removed after delivery, so a second reply with the same sequence is ignored.
                mCallbackHashMap.remove(msgSeq + "");
            }
        }

    }
}
