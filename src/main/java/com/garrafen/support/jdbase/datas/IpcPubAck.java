/*
 * PUBACK replies that echo a request's seq so the client can match them to its pending callback;
 * the overloads differ only in which of i0, i1, s0 and s1 they fill.
 */
package com.garrafen.support.jdbase.datas;

import com.garrafen.support.jdbase.IpcConstant;

public class IpcPubAck extends IpcPacket {

    public IpcPubAck(int seq) {
        super(IpcConstant.PUBACK);
        this.seq = seq;
    }

    public IpcPubAck(int seq, String param1) {
        super(IpcConstant.PUBACK);
        this.seq = seq;
        this.s0 = param1;
    }

    public IpcPubAck(int seq, int i0, int i1, String param1, String param2) {
        super(IpcConstant.PUBACK);
        this.seq = seq;
        this.i0 = i0;
        this.i1 = i1;
        this.s0 = param1;
        this.s1 = param2;
    }

    public IpcPubAck(int seq, int errCode) {
        super(IpcConstant.PUBACK);
        this.seq = seq;
        i0 = errCode;
    }
}
