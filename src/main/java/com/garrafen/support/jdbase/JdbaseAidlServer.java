/*
 * An abstract Android Service that publishes one IAidlCtrl binder. Subclasses handle requests by
 * implementing doAidlAction, and getVersion reports the version passed to the constructor. Clients
 * register callbacks by client id. Each callback is linked to a shared death recipient that prunes
 * dead entries, and notifyCallbackToAllClient pushes a result to every callback that is still
 * alive.
 */
package com.garrafen.support.jdbase;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.garrafen.support.jdbase.aidl.IAidlCallback;
import com.garrafen.support.jdbase.aidl.IAidlCtrl;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class JdbaseAidlServer extends Service {

    private static final String TAG = "JdbaseAidlServer";
    /**
     * Returned by getVersion(); it is 1 unless the constructor with an argument sets it.
     */
    private int mVersion = 1;
    /**
     * Keyed by client id, so registering the same id again replaces the earlier callback. The
     * concurrent map lets binder threads add entries while other code iterates and removes.
     */
    private ConcurrentHashMap<String,IAidlCallback> callBacks = new ConcurrentHashMap<>();

    public JdbaseAidlServer(){

    }

    public JdbaseAidlServer(int _version){
        mVersion = _version;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG,"onUnbind intent=" + intent.getAction());
        return super.onUnbind(intent);
    }

    /**
     * 回调所有存活的客户端，并移除已失效的客户端
     */
    protected synchronized void notifyCallBackDataChange(int code, String data,String header) {
        Iterator<Map.Entry<String,IAidlCallback>> iter = callBacks.entrySet().iterator();
	    Log.d(TAG, "sync, notifyCallBackDataChange,callBacks size:" + callBacks.size());
        while(iter.hasNext()){
            Map.Entry<String,IAidlCallback> entry = iter.next();
            IAidlCallback callback = entry.getValue();
            if(callback != null){
                try {
                    if(callback.asBinder().isBinderAlive()){
	                    Log.d(TAG, "notifyCallBackDataChange,callback:" + callback);
                        callback.onResult(code,data,header);
                    }else{
                        // 对应的Client端已不存在
                        iter.remove();
                    }
                }catch (Exception e){
                    Log.d(TAG,"notifyCallBackDataChange: Exception ");
                    e.printStackTrace();
                }
            }
        }
    }

	/**
	 * 主动上报消息更新
	 * */
	public void notifyCallbackToAllClient(int code, String data, String header) {
		notifyCallBackDataChange(code, data, header);
	}

    /**
     * One recipient serves every callback, and binderDied does not say which one died. It
     * therefore scans the whole map, unlinking and removing each entry whose binder is no longer
     * alive.
     */
    IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {

        @Override
        public void binderDied() {
            Log.e(TAG, "callback is died, v6");

            Iterator<Map.Entry<String, IAidlCallback>> iter = callBacks.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, IAidlCallback> entry = iter.next();
                IAidlCallback callback = entry.getValue();
                if (callback != null) {
                        try {
                            if (!callback.asBinder().isBinderAlive()) {
                                Log.d(TAG, "remove die callback:" + callback + ", clientId=" + entry.getKey());
                                callback.asBinder().unlinkToDeath(mDeathRecipient, 0);
                                iter.remove();
                            }
                        } catch (Exception e) {
                            Log.d(TAG,	"client mDeathRecipient: Exception");
                            e.printStackTrace();
                        }
                }
            }
        }
    };

    // 需要被覆写
    public abstract String doAidlAction(int code, String data,String header,IAidlCallback callback);

    private IAidlCtrl.Stub mBinder = new IAidlCtrl.Stub() {

        @Override
        public String doAction(int code,String header,String data, IAidlCallback callback)
                throws RemoteException {
            // Values pass by position. The client's second argument (params) lands in the stub's
            // header slot and then in doAidlAction's data, so data and header still match what the
            // client sent.
            return doAidlAction(code,header,data,callback);
        }

        @Override
        public int getVersion() throws RemoteException {
            return mVersion;
        }

        @Override
        public synchronized void setCallback(String clientId,IAidlCallback callback) throws RemoteException {
			Log.d(TAG, ">>>>>>mBaseCallback callback:" + callback + "   clientId:" + clientId);
            callback.asBinder().linkToDeath(mDeathRecipient, 0);
            callBacks.put(clientId,callback);
			Log.d(TAG, ">>>>>>mBaseCallback callbacks size is :" +callBacks.size());
        }

    };
}
