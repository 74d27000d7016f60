/*
 * PUBLISH request packets: seq identifies the request for its reply and i0 always holds the
 * command, while the overloads fill s0, s1 or i1.
 */
package com.garrafen.support.jdbase.datas;

import com.garrafen.support.jdbase.IpcConstant;

public class IpcPublish extends IpcPacket {

    public IpcPublish(int seq, int cmd) {
        super(IpcConstant.PUBLISH);
        this.seq = seq;
        this.i0 = cmd;
    }

    public IpcPublish(int seq, int cmd, String param1) {
        super(IpcConstant.PUBLISH);
        this.seq = seq;
        this.i0 = cmd;
        this.s0 = param1;
    }

    public IpcPublish(int seq, int cmd, String param1, String param2) {
        super(IpcConstant.PUBLISH);
        this.seq = seq;
        this.i0 = cmd;
        this.s0 = param1;
        this.s1 = param2;
    }

    /**
     * The int extra goes into i1, which the server's onMessageArrived does not pass on to
     * doAidlAction.
     */
    public IpcPublish(int seq, int cmd, String param1, int extra) {
        super(IpcConstant.PUBLISH);
        this.seq = seq;
        this.i0 = cmd;
        this.i1 = extra;
        this.s0 = param1;
    }
}
