/*
 * Singleton registry of known home centers, together with the shared device, scene and room
 * collections. loadFromPreference restores centers from JSON in SharedPreferences.
 * saveToPreference writes back only centers in the valid or requested token states, and drops
 * devices and scenes tied to any center that is not valid. checkConnectionStatus opens or closes
 * HomeCenterConnections from each center's state, online and connected fields. mUpdateCallback
 * should be set before connections start, because each new connection takes it at construction.
 */
package io.xiaoyan.sbkopen;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.garrafen.jdsmart.common.entity.JdSmartDevice;
import com.garrafen.jdsmart.common.entity.JdSmartDevices;
import com.garrafen.jdsmart.common.entity.JdSmartScene;
import com.garrafen.jdsmart.common.entity.JdSmartScenes;
import com.garrafen.support.jdbase.JdbaseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeCenterManager {

    public static class HomeCenter {
        public String id;
        public int state;
        public String token;
        public int tokenId;
        public String name;
        public String version;
        public String host;
        public int port;
        /**
         * Reset to 0 on load; checkConnectionStatus connects only when it is 1.
         */
        public int online;
        /**
         * Transient fields are skipped by Gson, so saved JSON omits them and loaded centers start
         * at 0 and null.
         */
        public transient int connected;
        public transient HomeCenterConnection connection;
    }

    private final String TAG = HomeCenterManager.class.getName();

    private static HomeCenterManager gInstance;
    public ArrayList<HomeCenter> gHomeCenters;
    public JdSmartDevices mDevices;
    public JdSmartScenes mScenes;
    public String LocalUserName = "";
    public HashMap<String, String> mRooms = new HashMap<>();


    //explicitly declared to prevent instantiation by other objects
    private HomeCenterManager() {
    }

    /**
     * Creates the lists and collections on first use, so callers never see them null.
     */
    public  static HomeCenterManager instance() {
        if (gInstance == null) {
            gInstance = new HomeCenterManager();
            gInstance.gHomeCenters = new ArrayList<>();
            gInstance.mDevices = new JdSmartDevices();
            gInstance.mScenes = new JdSmartScenes();
        }
        return gInstance;
    }

    public void loadFromPreference(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("HomeCenterManager", Context.MODE_PRIVATE);
        // The "[]" default yields an empty array on first run.
        String hcState = sp.getString("KnownHomeCenter", "[]");
        Log.i(TAG, "load state from preference: ");
        Gson gson = new Gson();
        synchronized (this) {
            HomeCenter[] knownHC = gson.fromJson(hcState, HomeCenter[].class);
            for (HomeCenter hc: knownHC) {
                Log.i(TAG, "add known home center: " + hc.id + " " + hc.state + " token len: " + (hc.token == null ? 0 : hc.token.length()));
                hc.online = 0;
                // A center whose id is already present is skipped, so repeated loads add no
                // duplicates and the in-memory entry is kept.
                if (findHomeCenter(hc.id) == null) {
                    gHomeCenters.add(hc);
                }
            }
        }
        Log.i(TAG, "loaded hc size: " + gHomeCenters.size());
    }

    /**
     * Removes every device or scene whose id contains hc.id anywhere. Iterating backwards keeps
     * indices still to be visited from shifting: with three devices, removing index 2 leaves 0 and
     * 1 untouched.
     */
    private void filterDevices(HomeCenter hc) {
        if (hc.state != Protocol.TOKEN_STATE_VALID) {
            Log.w(TAG, "get sync result from unknown hc, clear possible associated dev");
            List<JdSmartDevice> devices = mDevices.getDevices();
            for (int i = devices.size() - 1; i > -1; --i) {
                if (devices.get(i).getDeviceId().contains(hc.id)) {
                    Log.i(TAG, "remove " + devices.get(i).getDeviceId());
                    devices.remove(i);
                }
            }

            List<JdSmartScene> scenes = mScenes.getScenes();
            for (int i = scenes.size() - 1; i > -1; --i) {
                if (scenes.get(i).getSceneNo().contains(hc.id)) {
                    Log.i(TAG, "remove " + scenes.get(i).getSceneNo());
                    scenes.remove(i);
                }
            }
        }
    }

    public void saveToPreference(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("HomeCenterManager", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();

        ArrayList<HomeCenter> knownHC = new ArrayList<>();
        Log.i(TAG, "save to preference");
        for (HomeCenter hc : gHomeCenters) {
            if (hc.state == Protocol.TOKEN_STATE_VALID || hc.state == Protocol.TOKEN_STATE_REQUESTED) {
                Log.i(TAG, "add known home center: " + hc.id + " " + hc.state + " token len: " + (hc.token == null ? 0 : hc.token.length()));
                knownHC.add(hc);
            } else {
                Log.i(TAG, "ignore unknown home center: " + hc.id + " " + hc.state + " token len: " + (hc.token == null ? 0 : hc.token.length()));
            }
            // Called for every center, but it removes entries only when the center's state is not
            // valid.
            filterDevices(hc);
        }
        Gson gson = new Gson();
        String hcState = gson.toJson(knownHC);
        Log.i(TAG, "save state in preference ");
        ed.putString("KnownHomeCenter", hcState);

        // commit writes synchronously before returning.
        ed.commit();
    }

    /**
     * Returns the first center with an equal id, or null if none has it.
     */
    public HomeCenter findHomeCenter(String id) {
        for (HomeCenter hc : gHomeCenters) {
            if (hc.id.equals(id)) {
                return hc;
            }
        }
        return null;
    }

    public void checkConnectionStatus() {
        for (HomeCenter hc : gHomeCenters) {
            // A valid, online center without a connection gets a new one. A connected center whose
            // state is no longer valid is closed. A valid but offline center is left as it is.
            if (hc.state == Protocol.TOKEN_STATE_VALID && hc.online == 1) {
                if (hc.connected == 0) {
                    Log.i(TAG, "start connection to home center" + hc.id + " " + hc.host + "  " + hc.hashCode());
                    // A new connection object is made each time. connect sets connected to 1 at
                    // once, so calling this again does not start a duplicate.
                    HomeCenterConnection con = new HomeCenterConnection(mUpdateCallback);
                    con.connect(Protocol.SBK_CLIENT_ID, instance().LocalUserName, hc);
                }
            } else {
                if (hc.state != Protocol.TOKEN_STATE_VALID && hc.connected == 1) {
                    Log.i(TAG, "close connection to home center" + hc.id + hc.host);
                    hc.connected = 0;
                    if (hc.connection != null) {
                        hc.connection.close();
                        hc.connection = null;
                    }
                }
            }
        }
    }

    /**
     * Handed to each new connection; if null, no update notifications are sent.
     */
    public JdbaseCallback mUpdateCallback;
}
