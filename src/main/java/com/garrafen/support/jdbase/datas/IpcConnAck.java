package com.garrafen.support.jdbase.datas;

public class IpcConnAck extends IpcPacket {
    public IpcConnAck(int ack, String err) {
        super(2); // connect ack packet
        i0 = 1; // serverVersion
        i1 = ack;
        s0 = err;
    }
}
