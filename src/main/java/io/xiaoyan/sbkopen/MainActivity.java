/*
 * Lists the home centers kept by HomeCenterManager and lets the user request, query and release an
 * access token for each one, using HTTP POST calls with JSON bodies. onStart starts
 * CustomSmartService and sends it RESTART_MDNS_INTENT through a local broadcast. It also registers
 * a receiver that redraws the list whenever UPDATE_HOMECENTER_INTENT arrives, and onStop
 * unregisters that receiver. The adapter reads the manager's shared gHomeCenters list on every
 * call. The button handlers change HomeCenter objects in place, then save them with
 * saveToPreference and call checkConnectionStatus. OkHttp delivers replies on background threads,
 * so each view change in a callback is posted back with runOnUiThread.
 */
package io.xiaoyan.sbkopen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garrafen.jdsmart.common.JdSmartConstant;
import com.garrafen.jdsmart.common.entity.JdSmartDevice;
import com.garrafen.jdsmart.common.entity.JdSmartScene;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    /**
     * Holds no data of its own and rereads the manager's list whenever it is asked, so
     * notifyDataSetChanged is enough to show the latest state.
     */
    private HomeCenterAdapter adapter = new HomeCenterAdapter();
    /**
     * Non-null only between onStart and onStop, so onStop can tell whether there is a registration
     * to undo.
     */
    private BroadcastReceiver receiver = null;

    /**
     * Reads an Android system property by reflection, because SystemProperties is not part of the
     * public SDK. If the lookup throws, the exception is logged and the method returns the empty
     * string it started with.
     */
    private String getProperty(String key) {
        String value = "";
        try {
            Class<?> c = Class.forName ("android.os.SystemProperties"); //Obtain Android system properties class
            Method get = c.getMethod ("get", String.class); //Obtain a static function of a class (the parameter is String, and the return value is also String)
            value = (String)get.invoke(c, key); //Call the static function and pass in the parameter. Actually, it is the SystemProperties.get (key) function.
        } catch (Exception e) {
            Log.d (TAG, "getProperty====exception="+e);
        }
        return value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ListView lv = findViewById(R.id.listHomeCenter);
        lv.setAdapter(adapter);
        // The manager is only logged here; the list gets its rows through the adapter.
        HomeCenterManager mgr = HomeCenterManager.instance();
        Log.i(TAG, "known home centers: " + mgr.gHomeCenters);
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Appends the installed versionName to the title. The contains check keeps it from
            // being added a second time each time onStart runs again, for example when the user
            // comes back from another app.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            Log.i(TAG, info.versionName);
            String t = (String)getTitle();
            if (!t.contains(info.versionName)) {
                setTitle(t + " " + info.versionName);
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "failed to get package info");
        }

        // A new receiver is made on each start. It carries no data and only asks the adapter to
        // redraw; the adapter then rereads the manager's list.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "got broadcast " + intent);
                HomeCenterManager mgr = HomeCenterManager.instance();
                adapter.notifyDataSetChanged();
                Log.i(TAG, "known home centers in receiver: " + mgr.gHomeCenters.size());
            }
        };
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process, which is
        // where the service sends its updates.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                receiver,
                new IntentFilter(CustomSmartService.UPDATE_HOMECENTER_INTENT)
        );

        TextView tv = findViewById(R.id.getNewVersion);
        // Without LinkMovementMethod, the anchor in the HTML text is drawn but tapping it does
        // nothing.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        String text = "<a href='https://www.download.example/android/sbk_latest.apk'>获取最新版小燕服务程序安装包</a>";
        tv.setText(Html.fromHtml(text));

        // Starts the service on every onStart, then sends the restart intent to it by local
        // broadcast.
        Intent intent = new Intent(getApplicationContext(), CustomSmartService.class);
        getApplicationContext().startService(intent);

        Intent localIntent = new Intent(CustomSmartService.RESTART_MDNS_INTENT);
        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(localIntent);
    }

    @Override
    protected void onStop() {
        // The null check lets onStop run safely even when no receiver was registered. Clearing the
        // field afterwards pairs each registration with exactly one unregister call.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
        }
        receiver = null;
        super.onStop();
    }

    /**
     * Exposes gHomeCenters by position, and uses the position itself as the item id.
     */
    private class HomeCenterAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return HomeCenterManager.instance().gHomeCenters.size();
        }

        @Override
        public Object getItem(int i) {
            return HomeCenterManager.instance().gHomeCenters.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused as it is. Every text, listener and enabled or visible state
            // below is set on each call, so a reused row shows nothing left over from its previous
            // home center.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.homecenter_item, viewGroup, false);
            }
            final HomeCenterManager.HomeCenter hc = (HomeCenterManager.HomeCenter)getItem(i);
            Log.d(TAG, "render homecenter " + hc.name + " online: " + hc.online + " hash: " + hc.hashCode());

            // Stays true when the version is null or empty, which keeps the main button disabled
            // for that home center.
            boolean needUpgrade = true;
            if ( hc.version!=null && !hc.version.equals("")) {
                // Each dotted part becomes two decimal digits. "v2.8.0" gives ver =
                // ((2)*100+8)*100+0 = 20800, which passes. The number of parts matters: "2.8"
                // gives only 208 and still counts as needing an upgrade, and a part above 99
                // carries into the part before it. A part that is not a number makes parseInt
                // throw NumberFormatException.
                String[] vs = hc.version.replace("v", "").split("\\.");
                int ver = 0;
                for (int j = 0; j < vs.length; j++) {
                    ver *= 100;
                    ver += Integer.parseInt(vs[j]);
                }
                if (ver >= 20800) {
                    needUpgrade = false;
                }
            }

            TextView tv = view.findViewById(R.id.homecenter_name);
            tv.setText(hc.name);

            tv = view.findViewById(R.id.homecenter_online);
            // Shows "offline" when online is 0. Otherwise it shows "online", the host, and either
            // "connected" or "not connected" depending on whether connected is 1.
            tv.setText(hc.online == 0 ? "离线" :
                    ("在线  " + hc.host + (hc.connected == 1 ? "    已连接" : "    未连接")));

            tv = view.findViewById(R.id.homecenter_version);
            if (!needUpgrade) {
                tv.setText(hc.version);
            } else {
                tv.setText(hc.version + "    (请升级至2.8.0或更新版本)");
            }

            final Button btn = view.findViewById(R.id.btn_request_token);
            final Button btnQuery = view.findViewById(R.id.btn_query_token);

            // The label follows the token state: 1 (requested) shows cancel, 3 (valid) shows
            // release, and any other state shows request connection.
            if (hc.state == Protocol.TOKEN_STATE_REQUESTED) {
                btn.setText("取消");
            } else if (hc.state == Protocol.TOKEN_STATE_VALID) {
                btn.setText("解除");
            } else {
                btn.setText("请求连接");
            }
            // States 1 and 3 lead to a confirm dialog that deletes the token; every other state
            // sends a new token request.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i(TAG, hc.name + " is clicked");

                    if (hc.state == Protocol.TOKEN_STATE_REQUESTED || hc.state == Protocol.TOKEN_STATE_VALID) {
                        new AlertDialog.Builder(MainActivity.this).setTitle("确认")
                                .setMessage("确认解除该家庭中心(" + hc.name + ")吗？")
                                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        String url = "https:/" + hc.host + "/v1/tokens:delete";
                                        Log.i(TAG, "url is : " + url);

                                        // The delete body names the token by the tokenId and token
                                        // saved on the record from the earlier request reply.
                                        Protocol.DeleteTokenRequest reqBody = new Protocol.DeleteTokenRequest();
                                        reqBody.reqId = Protocol.randomID();
                                        reqBody.intent = "deleteToken";
                                        reqBody.clientId = Protocol.SBK_CLIENT_ID;
                                        reqBody.id = hc.tokenId;
                                        reqBody.token = hc.token;
                                        Gson gson = new Gson();
                                        String reqStr = gson.toJson(reqBody);

                                        OkHttpClient client = OkHttpHelper.getUnsafeOkHttpClient();
                                        Request req = new Request.Builder()
                                                .url(url)
                                                .method("POST", RequestBody.create(MediaType.parse("application/json"), reqStr))
                                                .build();
                                        // The delete call runs in the background, and both of its
                                        // outcomes only reset the button and hide the query
                                        // button. The local cleanup below does not wait for the
                                        // call, so the record is cleared whatever the server
                                        // answers.
                                        client.newCall(req).enqueue(new Callback() {
                                            @Override
                                            public void onFailure(Call call, IOException e) {
                                                Log.e(TAG, "failed to delete token " + call.request().url(), e);
                                                MainActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        btn.setText("请求连接");
                                                        btnQuery.setVisibility(View.INVISIBLE);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onResponse(Call call, Response response) throws IOException {
                                                // The body is read only so it can be logged; the
                                                // server's answer does not change what is shown.
                                                String rspStr = response.body().string();
                                                Log.i(TAG, "" + response.code());
                                                Log.i(TAG, rspStr);
                                                MainActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        btn.setText("请求连接");
                                                        btnQuery.setVisibility(View.INVISIBLE);
                                                    }
                                                });
                                            }
                                        });

                                        // Removes every cached device whose id contains this home
                                        // center's id. The loop walks from the end, so remove(j)
                                        // only shifts entries that have already been checked.
                                        HomeCenterManager mgr = HomeCenterManager.instance();
                                        List<JdSmartDevice> devices = mgr.mDevices.getDevices();
                                        for (int j = devices.size()-1; j >= 0; j--) {
                                            JdSmartDevice d = devices.get(j);
                                            if (d.getDeviceId().contains(hc.id)) {
                                                devices.remove(j);
                                                Log.i(TAG, "removed entity from device cache: " + d.getDeviceId());
                                            }
                                        }

                                        // Removes scenes the same way, matching on the scene
                                        // number.
                                        List<JdSmartScene> scenes = mgr.mScenes.getScenes();
                                        for (int j = scenes.size()-1; j>= 0; j--) {
                                            JdSmartScene s = scenes.get(j);
                                            if (s.getSceneNo().contains(hc.id)) {
                                                scenes.remove(j);
                                                Log.i(TAG, "removed entity from scene cache: " + s.getSceneNo());
                                            }
                                        }

                                        // Puts the record back in the no-token state. On the next
                                        // render, state 0 hides the query button and makes the
                                        // main button send a new request.
                                        hc.token = "";
                                        hc.state = 0;
                                        hc.tokenId = 0;
                                        hc.connected = 0;
                                        if (hc.connection != null) {
                                            hc.connection.close();
                                        }
                                        // Saves after the reset so the cleared token is still
                                        // cleared after a restart, then has the manager recheck
                                        // its connections.
                                        HomeCenterManager.instance().saveToPreference(getApplicationContext());
                                        HomeCenterManager.instance().checkConnectionStatus();
                                        // Reports scene and device changes so listeners drop the
                                        // removed entries. mUpdateCallback is called without a
                                        // null check, so it must already be set when this runs.
                                        mgr.mUpdateCallback.onResult(JdSmartConstant.ACTION_SCENE_NAME_CHANGE, "", "");
                                        mgr.mUpdateCallback.onResult(JdSmartConstant.ACTION_ALL_DEVICE_INFO_CHANGE, "", "");
                                    }
                                })
                                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                }).show();
                        // Returns here so that the request code below runs only for states other
                        // than 1 and 3.
                        return;
                    }

                    String url = "https:/" + hc.host + "/v1/tokens:request";
                    Log.i(TAG, "url is : " + url);

                    Protocol.RequestTokenRequest reqBody = new Protocol.RequestTokenRequest();
                    reqBody.reqId = Protocol.randomID();
                    reqBody.intent = "requestToken";
                    reqBody.role = 3;
                    reqBody.clientId = Protocol.SBK_CLIENT_ID;
                    reqBody.username = HomeCenterManager.instance().LocalUserName;
                    // Falls back to an empty name when the property lookup fails.
                    reqBody.name = MainActivity.this.getProperty("persist.sys.jd.name");
                    Log.i(TAG, "jd name: " + reqBody.name);
                    Gson gson = new Gson();
                    String reqStr = gson.toJson(reqBody);
                    Log.i(TAG, reqStr);

                    OkHttpClient client = OkHttpHelper.getUnsafeOkHttpClient();
                    Request req = new Request.Builder()
                            .url(url)
                            .method("POST", RequestBody.create(MediaType.parse("application/json"), reqStr))
                            .build();
                    client.newCall(req).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e(TAG, "failed to request token " + call.request().url(), e);
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MainActivity.this.getApplicationContext(),
                                            "请求连接失败，请检查小燕家庭中心版本是否>2.8.0。\n错误: 连接中断",
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Only a 200 reply is parsed. Its token, id and state replace the
                            // record's values and are saved before the button is updated on the UI
                            // thread.
                            if (response.code() == 200) {
                                String rspStr = response.body().string();
                                // Reuses the Gson instance that was created in the enclosing click
                                // handler.
                                Protocol.RequestTokenResponse rsp = gson.fromJson(rspStr, Protocol.RequestTokenResponse.class);
                                Log.i(TAG, "code:" + rsp.code);
                                Log.i(TAG, "state:" + rsp.state);
                                hc.token = rsp.token;
                                hc.state = rsp.state;
                                hc.tokenId = rsp.id;
                                HomeCenterManager.instance().saveToPreference(getApplicationContext());
                                HomeCenterManager.instance().checkConnectionStatus();
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Any state other than 1 or 3 leaves the button label
                                        // unchanged. Inside both branches the state-0 test is
                                        // false, so the query button becomes visible, and it is
                                        // enabled only while the home center is online.
                                        if (hc.state == Protocol.TOKEN_STATE_VALID) {
                                            btn.setText("解除");
                                            btnQuery.setVisibility(hc.state == 0 ? View.INVISIBLE : View.VISIBLE);
                                            btnQuery.setEnabled(hc.online != 0);
                                        } else if (hc.state == Protocol.TOKEN_STATE_REQUESTED) {
                                            btn.setText("取消");
                                            btnQuery.setVisibility(hc.state == 0 ? View.INVISIBLE : View.VISIBLE);
                                            btnQuery.setEnabled(hc.online != 0);
                                        }
                                    }
                                });
                            } else if (response.code() == 409) {
                                // A 409 reply means a request already exists; the toast asks the
                                // user to delete that request in the phone app and apply again.
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MainActivity.this.getApplicationContext(),
                                                "已请求过连接。请在手机上小燕在家App中删除已有请求后重新申请。 ",
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {
                                // Any other code is shown in a toast that asks the user to check
                                // that the home center version is above 2.8.0.
                                Log.i(TAG, "response code isn't ok" + response.code());
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MainActivity.this.getApplicationContext(),
                                                "请求连接失败，请检查小燕家庭中心版本是否>2.8.0。\n错误码: " + response.code(),
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                            // Closes the response on every branch, including the 200 branch whose
                            // body was already read.
                            response.close();
                        }
                    });
                }
            });
            // The main button works only when the home center is online and its version is at
            // least 2.8.0, that is, ver >= 20800.
            btn.setEnabled(!needUpgrade && hc.online != 0);

            // Asks the home center for the current state of the saved token, identified by tokenId
            // and token.
            btnQuery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = "https:/" + hc.host + "/v1/tokens:query";
                    Log.i(TAG, "url is : " + url);

                    Protocol.QueryTokenRequest reqBody = new Protocol.QueryTokenRequest();
                    reqBody.reqId = Protocol.randomID();
                    reqBody.intent = "queryToken";
                    reqBody.id = hc.tokenId;
                    reqBody.token = hc.token;
                    reqBody.clientId = Protocol.SBK_CLIENT_ID;
                    Gson gson = new Gson();
                    String reqStr = gson.toJson(reqBody);

                    OkHttpClient client = OkHttpHelper.getUnsafeOkHttpClient();
                    Request req = new Request.Builder()
                            .url(url)
                            .method("POST", RequestBody.create(MediaType.parse("application/json"), reqStr))
                            .build();
                    client.newCall(req).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e(TAG, "failed to request token " + call.request().url(), e);
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MainActivity.this.getApplicationContext(),
                                            "请求连接失败，请检查小燕家庭中心版本是否>2.8.0。\n错误: 连接中断",
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            Log.i(TAG, "query response: " + response.code() + "  " + response.message());
                            // A 401 reply means the token is no longer accepted. The record is
                            // reset to state 0 and saved, and the button goes back to request
                            // connection; the query button stays until the next render.
                            if (response.code() == 401) {
                                hc.state = 0;
                                hc.token = "";
                                hc.tokenId = 0;
                                HomeCenterManager.instance().saveToPreference(getApplicationContext());
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        btn.setText("请求连接");
                                        Toast.makeText(MainActivity.this.getApplicationContext(),
                                                "连接请求已失效。请重新请求",
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else if (response.code() == 200) {
                                String rspStr = response.body().string();
                                Log.i(TAG, rspStr);
                                Protocol.QueryTokenResponse rsp = gson.fromJson(rspStr, Protocol.QueryTokenResponse.class);
                                Log.i(TAG, "state:" + rsp.state);
                                // Saves only when the state actually changed, but rechecks
                                // connections every time.
                                if (hc.state != rsp.state) {
                                    hc.state = rsp.state;
                                    HomeCenterManager.instance().saveToPreference(getApplicationContext());
                                }
                                HomeCenterManager.instance().checkConnectionStatus();
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i(TAG,  "hc state is " + hc.state);
                                        // Shows the state as connected (3), awaiting approval (1)
                                        // or needing a new request (anything else), and sets the
                                        // button label to match.
                                        if (hc.state == Protocol.TOKEN_STATE_VALID) {
                                            Toast.makeText(MainActivity.this.getApplicationContext(),
                                                    "请求状态为: 已连接",
                                                    Toast.LENGTH_LONG).show();
                                            btn.setText("解除");
                                        } else if (hc.state == Protocol.TOKEN_STATE_REQUESTED) {
                                            Toast.makeText(MainActivity.this.getApplicationContext(),
                                                    "请求状态为: 待同意",
                                                    Toast.LENGTH_LONG).show();
                                            btn.setText("取消");
                                        } else {
                                            Toast.makeText(MainActivity.this.getApplicationContext(),
                                                    "请求状态为: 需重新申请",
                                                    Toast.LENGTH_LONG).show();
                                            btn.setText("请求连接");
                                        }
                                    }
                                });
                            } else {
                                // Any code other than 200 or 401 only produces a toast with that
                                // code; the record is left unchanged.
                                Log.i(TAG, "response code isn't ok" + response.code());
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(MainActivity.this.getApplicationContext(),
                                                "查询状态失败。\n错误码: " + response.code(),
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                            response.close();
                        }
                    });
                }
            });
            // The query button is shown whenever the record holds a non-zero state, and enabled
            // only while the home center is online.
            btnQuery.setEnabled(hc.online != 0);
            btnQuery.setVisibility(hc.state == 0 ? View.INVISIBLE : View.VISIBLE);
            return view;
        }
    }
}
