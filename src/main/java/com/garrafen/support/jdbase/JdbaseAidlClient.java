/*
 * Binds to the one service that answers a given intent action and forwards calls to it over
 * IAidlCtrl. doAction() sends each request with its own callback wrapper. Pushes from the service
 * reach one global stub, which passes them on to whatever JdbaseCallback is set. A missing
 * service, a failed intent lookup or a dead binder all lead to reBindService(), which posts a
 * retry to a main-looper handler two seconds later. bindService() must be called first, and
 * unbindService() cancels any retry still pending.
 */
package com.garrafen.support.jdbase;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.garrafen.support.jdbase.aidl.IAidlCallback;
import com.garrafen.support.jdbase.aidl.IAidlCtrl;

import java.util.List;

/**
 * 局点应用的支持管理类
 */
public class JdbaseAidlClient {

    private static final String TAG = "JdbaseAidlClient";

    /**
     * Message code for a delayed bind retry; it is the only code the handler acts on.
     */
    private static final int TRY_CONNECT = 1;

    /**
     * Null until onServiceConnected, and set back to null by deathRecipient. checkServiceAlive()
     * tests it before every remote call.
     */
    private IAidlCtrl mService;

    private Context mContext;
    private JdbaseCallback mBaseCallback;
    private int mInterfaceVersion;
    private String mAction;
	/**
	 * Records whether mGlobalCallback is registered with the service; clearing it on disconnect
	 * makes the next checkServiceAlive() register again.
	 */
	private boolean isSetCallback = false ;
	/**
	 * Guards unbindService() so it only unbinds after bindService() actually issued a bind.
	 */
	private boolean mBound = false;

    private ServiceConnectListener listener ;

    public interface ServiceConnectListener{
        void onServiceConnected();
        void onServiceDisconnected();
    }

    /**
     * Bound to the main looper, so retries run on the main thread whichever thread asked for them.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case TRY_CONNECT:
                    Log.d(TAG,"handleMessage");
                    // If the service connected while the retry was waiting, the retry is dropped.
                    if(mService==null){
                            Log.d(TAG,"service bind fail ,try again");
                            bindService();
                        }
                    break;
                default:
                    break;
            }
        }
    };

    public JdbaseAidlClient(Context ctx, String action) {
        Log.d(TAG,"JdbaseAidlClient action:" + action);
        mContext = ctx;
        mAction=action;
    }

    /**
     * Returns false when there is no service. In that case it reports code -1000 to the caller's
     * callback right away and schedules a rebind. Otherwise it registers the global callback once.
     * Here the key is the bare package name, while onServiceConnected uses a timestamped one, and
     * the server keys its map by that string.
     */
    private boolean checkServiceAlive(JdbaseCallback callback) {
        Log.d(TAG,"checkServiceAlive");
        if (mService == null) {
            if (callback != null) {
                Log.d(TAG, "服务未启动");
                callback.onResult(-1000, "服务未启动", "");
            }
			reBindService();
            return false ;
        }else{
        	// service 存在，第一次可能需要注册监听
			if(!isSetCallback) {
				try {
					mService.setCallback(mContext.getPackageName(), mGlobalCallback);
					isSetCallback = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
        return true;
    }

    /**
     * 绑定服务
     */
    public void bindService() {
        Log.d(TAG,"bindService");
        // bindService on current Android rejects implicit service intents, so the action is
        // resolved to an explicit component first.
        Intent intent = new Intent(mAction);
		intent = createExplicitFromImplicitIntent(mContext,intent) ;
		if(intent != null) {
			Log.d(TAG, "bindService packageName：" + mContext.getPackageName() + ", mAction:" + mAction);
			Bundle data = new Bundle();
			// The caller's package name travels as an extra in the bind intent.
			data.putString("packageName", mContext.getPackageName());
			intent.putExtras(data);
			mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
			mBound = true;
		}else{
			// No single match yet, for example because the service app is not installed, so a
			// retry is scheduled two seconds out; this repeats until a match appears.
			Log.e(TAG,"not find action intent, try bind again " + " mAction:" + mAction);
			reBindService();
		}
    }

	/**
	 * Turns an implicit service intent into an explicit one if exactly one service matches.
	 * */
	public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
		// Returns null unless exactly one service matches. For example, two installed apps
		// declaring the same action give a list of size 2, which yields null, and bindService then
		// keeps retrying.
		Log.d(TAG,"createExplicitFromImplicitIntent");

		// Retrieve all services that can match the given intent
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resInfo = pm.queryIntentServices(implicitIntent, 0);


		// Make sure only one match was found
		if (resInfo == null || resInfo.size() != 1) {
			return null;
		}

		// Get component info and create ComponentName
		ResolveInfo serviceInfo = resInfo.get(0);
		String packageName = serviceInfo.serviceInfo.packageName;
		String className = serviceInfo.serviceInfo.name;
		ComponentName component = new ComponentName(packageName, className);

		// Create a new intent. Use the old one for extras and such reuse
		Intent explicitIntent = new Intent(implicitIntent);

		// Set the component to be explicit
		explicitIntent.setComponent(component);

		return explicitIntent;
	}

    /**
     * 解绑服务
     */
    public void unbindService() {
        Log.d(TAG,"unbindService");
		if (mBound) {
			mContext.unbindService(mConnection);
			mBound = false;
		}
		// Removing every pending message stops a queued TRY_CONNECT from binding again after
		// unbinding.
		handler.removeCallbacksAndMessages(null);
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Log.d(TAG,"onServiceConnected");
            // Now connected, so any retry still queued is dropped.
            handler.removeCallbacksAndMessages(null);
            mService = IAidlCtrl.Stub.asInterface(binder);
            try{
                // Links deathRecipient to the binder, so the client notices when the remote
                // process dies and starts rebinding.
                binder.linkToDeath(deathRecipient,0);
            }catch(RemoteException e){
                e.printStackTrace();
            }
            try {
                // If the version call fails, mInterfaceVersion keeps its old value, which is 0 on
                // first connect.
                mInterfaceVersion = mService.getVersion();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                long time = SystemClock.elapsedRealtime();
                // The client id is the package name with elapsed milliseconds appended, for
                // example "com.x" plus 123456 gives "com.x123456", so each connection registers
                // under a new key.
                mService.setCallback(mContext.getPackageName() + time, mGlobalCallback);
                isSetCallback = true ;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(listener != null){
                listener.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Log.e(TAG,"onServiceDisconnected");
			// Only the registration flag is cleared here; mService is cleared by deathRecipient.
			isSetCallback = false ;
            if(listener != null){
                listener.onServiceDisconnected();
            }
        }
    };

	/**
	 * Fires when the service binder dies. It unlinks itself, clears mService so calls fail fast
	 * with -1000, and schedules a rebind. If mService is already null, it returns at once.
	 */
	IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
		@Override
		public void binderDied() {
			Log.e(TAG,"binder is died, v6");
			if(mService == null){
				return ;
			}
			mService.asBinder().unlinkToDeath(deathRecipient,0) ;
			mService = null ;
			reBindService();
		}
	};

	/**
	 * A second death handler that only schedules a rebind, with no state changes.
	 */
	IBinder.DeathRecipient globalCallDeathRecipient = new IBinder.DeathRecipient() {
		@Override
		public void binderDied() {
			Log.e(TAG,"globalCallDeathRecipient binder is died");
			reBindService();
		}
	};

    /**
     * Clears any queued retry before posting a new one, so a burst of calls leads to one attempt
     * two seconds after the last call.
     */
    private void reBindService() {
        Log.d(TAG,"reBindService");
		handler.removeCallbacksAndMessages(null);
		handler.sendEmptyMessageDelayed(TRY_CONNECT,2000);
    }


    /**
     * Returns the service's string reply. It returns null when the service is absent (the callback
     * has then already received -1000) or when the remote call throws. The reply for this call
     * comes back through a fresh MyCallback wrapping the given callback.
     */
    public String doAction(int action, String params, String header, JdbaseCallback callback) {
        Log.d(TAG,"doAction action:" + action + "  callback:" + callback);
        if (!checkServiceAlive(callback)) {
            return null;
        }
        try {
            return mService.doAction(action, params, header, new MyCallback(callback));
        } catch (Exception e) {
            Log.d(TAG,"Exception with action=" + mAction);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Receives pushes the service sends to all clients. If mBaseCallback is null, they are
     * dropped; exceptions are caught so they never travel back across the binder.
     */
    private IAidlCallback mGlobalCallback = new IAidlCallback.Stub() {

        @Override
        public void onResult(int code, String result, String header) {
            Log.e(TAG, "onResult code:" + code + ",mBaseCallback:" + mBaseCallback);
            try {
                if(mBaseCallback != null) {
                    mBaseCallback.onResult(code, result, header);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Wraps one call's JdbaseCallback so that only that call's result reaches it; anything it
     * throws is logged and swallowed.
     */
    private class MyCallback extends IAidlCallback.Stub {
        private JdbaseCallback callback;

        MyCallback(JdbaseCallback cbk) {
            callback = cbk;
        }

        @Override
        public void onResult(int code, String result, String header) {
            Log.d(TAG,"MyCallback ,callback:" + callback + ", code=" + code);
            try {
                callback.onResult(code, result, header);
            } catch (Exception e) {
                Log.d(TAG,"onResult exception with action=" + mAction);
                e.printStackTrace();
            }
        }
    };

    /**
     * 得到播放状态或者其它相关状态的回调
     */
    public void setCallback(JdbaseCallback baseCallback) {
        Log.d(TAG,"setCallback baseCallback:" + baseCallback);
        mBaseCallback = baseCallback;
    }

    public void setOnServiceConnecedListener(ServiceConnectListener listener){
        this.listener = listener ;
    }

    /**
     * @return 远程接口版本
     */
    public int getInterfaceVersion() {
        return mInterfaceVersion;
    }
}
