/*
 * Keeps one websocket link to a home center, sends JSON requests over it and routes what comes
 * back. connect builds the URL from the center's host and token, closes any connection the
 * HomeCenter already holds, and installs a listener. send serializes a request with Gson and
 * records it by request id. Each binary reply whose rspId matches a recorded request is handed to
 * ProtocolConvertor and then to that request's callback; pings get a pong and selected events are
 * forwarded. On close or failure the HomeCenter is marked disconnected, the socket is dropped, and
 * after a 10 second wait a local reconnect broadcast is sent.
 */
package io.xiaoyan.sbkopen;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.garrafen.jdsmart.common.JdSmartConstant;
import com.garrafen.support.jdbase.JdbaseCallback;

import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class HomeCenterConnection {

    private static final String TAG = "HomeCenterConnection";

    private String mHost;
    private String mDevicesCache;
    private String mName;
    private WebSocket mWSClient;
    private ProtocolConvertor mConvertor;
    /**
     * Pending requests keyed by request id. An entry is removed when a reply with the same rspId
     * arrives, and all entries are cleared on connect, so an entry whose reply never comes stays
     * until the next connect.
     */
    private ConcurrentHashMap<String, RequestDescriptor> mSentRequests = new ConcurrentHashMap<>();
    /**
     * Gets the refresh notifications on open and is passed to the convertor for every processed
     * message; it may be null.
     */
    private JdbaseCallback mUpdateCallback;


    public HomeCenterConnection(JdbaseCallback c) {
        mUpdateCallback = c;
        mConvertor = new ProtocolConvertor();
    }

    /**
     * Keeps the original request and its intent so the reply can be read in context; callback may
     * be null.
     */
    static class RequestDescriptor {
        Object request;
        String intent;
        String reqId;
        JdbaseCallback callback;

        public RequestDescriptor(Object req, String i, String id, JdbaseCallback c) {
            request = req;
            intent = i;
            reqId = id;
            callback = c;
        }
    }

    /**
     * Does nothing before connect or after close or failure, so the callback is then never called.
     * A repeated reqID replaces the earlier descriptor.
     */
    public void send(Object req, String intent, String reqID, JdbaseCallback callback) {
        if (mWSClient == null) {
            Log.i(TAG, "skip send because wsclient is null");
            return;
        }
        Gson gson = new Gson();
        String reqStr = gson.toJson(req);
        Log.i(TAG, "send request: " + mHost + "   " + reqStr);
        // Recorded before the write so that a fast reply already finds its entry.
        mSentRequests.put(reqID, new RequestDescriptor(req, intent, reqID, callback));
        mWSClient.send(reqStr);
    }

    /**
     * Code 1000 is a normal closure. Because mWSClient is null afterwards, later sends are skipped
     * and this connection's onClosed does not return early.
     */
    public void close() {
        Log.i(TAG, "close connection " + hashCode());
        if (mWSClient != null) {
            mWSClient.close(1000, "close");
        }
        mWSClient = null;
    }

    // Synchronized with the socket listeners' check, so an old socket that closes while the new one
    // is being set up sees the new one.
    public synchronized void connect(String clientId, String userName, HomeCenterManager.HomeCenter hc) {
        // Set before the socket opens, so checkConnectionStatus does not start a second connection
        // while this one is pending.
        hc.connected = 1;
        if (hc.connection != null) {
            Log.i(TAG, "close existing connection for " + hc.id);
            hc.connection.close();
            hc.connection = null;
        }
        mHost = hc.host;
        mName = hc.name;

        // Replies meant for an earlier socket can no longer match a request.
        mSentRequests.clear();
        // Plain concatenation: host "h", clientId "c", user "u" and token "t" give
        // "wss:/h/ws/json?clientId=c&username=u&token=t".
        String url = "wss:/" + hc.host + "/ws/json?clientId=" + clientId +
                "&username=" + userName + "&token=" + hc.token;
        Request request = new Request.Builder().url(url).build();

        OkHttpClient client = OkHttpHelper.getUnsafeOkHttpClient();
        mWSClient = client.newWebSocket(request, new WebSocketListener() {

            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                Log.i(TAG, "connection to " + hc.host + " established");
                super.onOpen(webSocket, response);
                // hc.connection is set only once the socket is open, so between connect and open
                // hc.connected is 1 while hc.connection is null.
                hc.connection = HomeCenterConnection.this;
                if (mUpdateCallback != null) {
                    Log.i(TAG, "notify refresh all devices: " + hc.host);
                    // Fires the scene-name-change and all-device-info-change actions with empty
                    // payloads.
                    mUpdateCallback.onResult(JdSmartConstant.ACTION_SCENE_NAME_CHANGE, "", "");
                    mUpdateCallback.onResult(JdSmartConstant.ACTION_ALL_DEVICE_INFO_CHANGE, "", "");
                }
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                Log.i(TAG, "connection to " + hc.host + " closed " + reason);
                synchronized (HomeCenterConnection.this) {
                    if (mWSClient != null && webSocket != mWSClient) {
                        return; // an earlier socket of this connection; the new one stays
                    }
                }
                // Clearing these lets checkConnectionStatus open a fresh connection for this
                // center later.
                hc.connected = 0;
                hc.connection = null;

                //change socket to null so we do not continue send data to a dead connection
                mWSClient = null;
                super.onClosed(webSocket, code, reason);

                // Holds the listener thread for 10 seconds before the reconnect broadcast, which
                // spaces out reconnect attempts.
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "send reconnect broadcast intent");
                Intent localIntent = new Intent(CustomSmartService.RECONNECT_HOMECENTER_INTENT);
                LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(localIntent);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                Log.i(TAG, "connection to " + hc.host + " failed "
                        + response + " error: " + t);
                synchronized (HomeCenterConnection.this) {
                    if (mWSClient != null && webSocket != mWSClient) {
                        return; // an earlier socket of this connection; the new one stays
                    }
                }
                if (t != null) {
                    for (StackTraceElement e : t.getStackTrace()) {
                        Log.w(TAG, "        " + e.toString());
                    }
                }
                // A 401 response discards the token: state 0, empty token and tokenId 0 are set,
                // then persisted so the stored copy carries the cleared token.
                if (response != null && response.code() == 401) {
                    Log.i(TAG, "token invalid, save");
                    hc.state = 0;
                    hc.token = "";
                    hc.tokenId = 0;
                    HomeCenterManager.instance().saveToPreference(MyApplication.getAppContext());
                }
                hc.connected = 0;
                hc.connection = null;

                //change socket to null so we do not continue send data to a dead connection
                mWSClient = null;
                super.onFailure(webSocket, t, response);
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "send reconnect broadcast intent");
                Intent localIntent = new Intent(CustomSmartService.RECONNECT_HOMECENTER_INTENT);
                LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(localIntent);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                super.onMessage(webSocket, bytes);
                Log.i(TAG, hc.host + " got bytes msg: " + bytes.utf8());
                Gson gson = new Gson();
                // The payload is decoded as UTF-8. A payload that is not a JSON object makes
                // getAsJsonObject throw.
                JsonElement ele = gson.fromJson(bytes.utf8(), JsonElement.class);
                JsonObject obj = ele.getAsJsonObject();
                // A missing rspId or intent defaults to "", so the equals checks below never see
                // null.
                String rspId = "";
                if (obj.has("rspId")) {
                    rspId = obj.get("rspId").getAsString();
                }
                String intent = "";
                if (obj.has("intent")) {
                    intent = obj.get("intent").getAsString();
                }
                // Matching a reply takes precedence over the intent. The entry is removed, so a
                // second reply with the same rspId falls through to intent handling.
                if (mSentRequests.containsKey(rspId)) {
                    RequestDescriptor rd = mSentRequests.get(rspId);
                    mSentRequests.remove(rspId);
                    ProtocolConvertor.ConvertedResult cr = mConvertor.processMessage(hc.id,
                            bytes, rd.intent, mUpdateCallback, rd.request);
                    if (rd.callback != null) {
                        rd.callback.onResult(cr.code, cr.json, "");
                    }
                } else if (intent.equals("ping")) {
                    Log.i(TAG, "got ping, send pong  " + mHost);
                    // Answers on the socket the ping arrived on, not on mWSClient.
                    webSocket.send("{\"intent\":\"pong\"}");
                } else if (intent.equals("event")) {
                    String type = "";
                    if (obj.has("type")) {
                        type = obj.get("type").getAsString();
                    }
                    if (type.equals("report")
                            || type.equals("entityDeleted")
                            || type.equals("entityAvailable")
                            || type.equals("entityCreated")) {
                        // Only these four event types are forwarded, with no request object.
                        mConvertor.processMessage(hc.id, bytes, intent, mUpdateCallback, null);
                    } else {
                        Log.i(TAG, "unsupported event type: " + type);
                    }
                } else {
                    Log.i(TAG, "unsupported intent: " + intent);
                }

            }
        });
        client.dispatcher().executorService().shutdown();
    }

    /**
     * Answered from the convertor's state.
     */
    public String getDeviceType(String id) {
        return mConvertor.getDeviceType(id);
    }
}
