/*
 * Service base class that listens on a local socket named after the app's package and runs each
 * request through a subclass's doAidlAction. startServer's background thread accepts connections,
 * wraps each in an IpcClient keyed by the peer uid and registers this object as its listener; if
 * the socket fails it waits a second and reopens it until stopServer sets mStopped. Each request
 * is answered through replyPubAck with its own sequence number, either at once from doAidlAction's
 * return value or later through the callback. notifyCallbackToAllClient pushes sequence-0 messages
 * to every registered client.
 */
package com.garrafen.support.jdbase;

import android.app.Service;
import android.content.Intent;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.garrafen.support.jdbase.aidl.IAidlCallback;
import com.garrafen.support.jdbase.datas.IpcPacket;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class JdbaseIpcServer extends Service implements IpcClient.IJSSSClientListener {
    private static final String TAG = "JdbaseIpcServer";
    private int mVersion = 1;
    private LocalServerSocket mServerSocket = null;
    /**
     * Connected clients keyed by peer uid; a new connection from the same uid replaces the earlier
     * entry. Guarded by synchronized(this).
     */
    private HashMap<String, IpcClient> mClientMap = new HashMap<>();
    /**
     * volatile so the accept thread sees the write from stopServer.
     */
    private volatile boolean mStopped = false;

    @Override
    public IBinder onBind(Intent intent) {
        // No Binder interface is offered; clients reach the service only through the local socket.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public void startServer() {
        final String url = getPackageName();
        final JdbaseIpcServer server = this;
        mStopped = false;
        new Thread() {
            public void run() {
                while (!mStopped) {
                    try {
                        LocalSocket client;
                        Log.d(TAG, "startServer: " + url);
                        // Named with the package name, so a client's server url must equal that
                        // package name to connect.
                        mServerSocket = new LocalServerSocket(url);
                        Log.d(TAG, "accept url: " + url);
                        // Left only by an IOException, e.g. when stopServer closes the socket; the
                        // outer loop then checks mStopped.
                        while (true) {
                            client = mServerSocket.accept();
                            String id = client.getPeerCredentials().getUid() + "";
                            Log.d(TAG, "new request=" + client.toString() + " id=" + id);
                            IpcClient c = new IpcClient(client, id);
                            c.setTag("IpcServerClient");
                            c.setListener(server);
                            addClient(id, c);
                            c.start();
                        }
                    } catch (IOException e) {
                        Log.d(TAG, "ServerThread: Exception=" + e.getMessage());
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    public void stopServer() {
        Log.d(TAG, "stopServerSocket");
        mStopped = true;
        try {
            // Closing unblocks accept() in the server thread with an IOException, ending its loop
            // since mStopped is already true.
            mServerSocket.close();
            synchronized (this) {
                mClientMap.clear();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void notifyCallbackToAllClient(int cmd, String item, String data) {
        synchronized (this) {
            Iterator<Map.Entry<String, IpcClient>> iter = mClientMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, IpcClient> entry = iter.next();
                // Sequence 0 makes the client route this to its shared callback rather than a
                // pending request.
                entry.getValue().publish(0, cmd, item, data);
            }
        }
    }

    private void addClient(String id, IpcClient c) {
        synchronized (this) {
            mClientMap.put(id, c);
        }
    }

    private void removeClient(String id, IpcClient c) {
        synchronized (this) {
            // Two-argument remove deletes only if the uid still maps to this exact client, so a
            // replaced connection's disconnect leaves the newer one registered.
            mClientMap.remove(id, c);
        }
    }

    @Override
    public void onConnect(IpcClient c, int version) {

    }

    @Override
    public void onConnectFail(IpcClient c, String err) {

    }

    @Override
    public void onDisconnect(IpcClient c) {
        removeClient(c.getClientId(), c);
    }

    @Override
    public void onMessageArrived(final IpcClient c, final IpcPacket pack) {

        // The packet is read in the IpcPublish layout: i0 command, s0 and s1 parameters.
        String ret = doAidlAction(pack.getI0(), pack.getS0(), pack.getS1(), new IAidlCallback() {
            @Override
            public IBinder asBinder() {
                return null;
            }

            @Override
            public void onResult(int errCode, String param1, String param2) throws RemoteException {
                // Deferred reply: the result code goes into i0, which the client passes as the
                // first onResult argument, tagged with the original sequence.
                c.replyPubAck(pack.getSeq(), errCode, 0, param1, param2);
            }
        });
        // A non-null return is sent straight back; returning null leaves the reply to the
        // callback.
        if (ret != null) {
            c.replyPubAck(pack.getSeq(), 0, ret);
        }
    }

    public abstract String doAidlAction(int cmd, String param1, String param2, IAidlCallback callback);
}
