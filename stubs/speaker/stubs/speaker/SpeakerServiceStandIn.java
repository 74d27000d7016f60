// Stand-in for the speaker's own service (a host program, not rebuilt), bound by com.garrafen.jdsmart.service.JDSmartService; built on the project's JdbaseAidlServer.
package stubs.speaker;

import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.garrafen.jdsmart.common.JdSmartConstant;
import com.garrafen.jdsmart.common.entity.JdSmartAccount;
import com.garrafen.jdsmart.common.entity.JdSmartDevicesPack;
import com.garrafen.jdsmart.common.entity.JdSmartHostInfo;
import com.garrafen.jdsmart.common.entity.JdSmartScenesPack;
import com.garrafen.support.jdbase.JdbaseAidlServer;
import com.garrafen.support.jdbase.aidl.IAidlCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpeakerServiceStandIn extends JdbaseAidlServer {

    /** One request as the service received it. */
    public static class Request {
        public final int code;
        public final String header;
        public final String data;

        Request(int code, String header, String data) {
            this.code = code;
            this.header = header;
            this.data = data;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** The data the service holds; a null pack is answered with -1. */
    public JdSmartScenesPack scenes;
    public JdSmartDevicesPack devices;
    public JdSmartHostInfo hostInfo;
    public String loginState;
    public JdSmartAccount account;

    @Override
    public String doAidlAction(int code, String header, String data, IAidlCallback callback) {
        requests.add(new Request(code, header, data));
        try {
            switch (code) {
                case JdSmartConstant.ACTION_GET_ALL_DEVICES:
                    answerPack(callback, devices == null ? null : devices.getMd5(), devices, data);
                    return null;
                case JdSmartConstant.ACTION_GET_ALL_SCENES:
                    answerPack(callback, scenes == null ? null : scenes.getMd5(), scenes, data);
                    return null;
                case JdSmartConstant.ACTION_GET_HOST_INFORMATION:
                    return hostInfo == null ? "" : JSON.toJSONString(hostInfo);
                case JdSmartConstant.ACTION_GET_LOGIN_STATE:
                    return loginState;
                case JdSmartConstant.ACTION_GET_ACCOUNT:
                    callback.onResult(0, JSON.toJSONString(account), "");
                    return null;
                case JdSmartConstant.ACTION_CONTROL_DEVICE_V2:
                    callback.onResult(0, "", "");
                    return null;
                default:
                    return null;
            }
        } catch (RemoteException e) {
            return null;
        }
    }

    private static void answerPack(IAidlCallback callback, String md5, Object pack, String clientMd5)
            throws RemoteException {
        if (pack == null) {
            callback.onResult(-1, "", "");
        } else if (md5 != null && md5.equals(clientMd5)) {
            callback.onResult(JdSmartConstant.ERROR_SAME_MD5_304, "", "");
        } else {
            callback.onResult(0, JSON.toJSONString(pack), "");
        }
    }

    /** Pushes a notification to every registered client. */
    public void push(int code, String data1, String data2) {
        notifyCallbackToAllClient(code, data1, data2);
    }

    /** The requests received under one action code. */
    public List<Request> requests(int code) {
        List<Request> out = new CopyOnWriteArrayList<>();
        for (Request r : requests) {
            if (r.code == code) {
                out.add(r);
            }
        }
        return out;
    }
}
