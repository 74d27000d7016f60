package com.garrafen.support.jdbase.datas;

public class IpcConnect extends IpcPacket {

    public IpcConnect(int version) {
        super(1); // connect packet
        i0 = 1; // clientVersion
        i1 = version; //keepalive
    }
}
