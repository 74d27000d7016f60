/*
 * Builds the CONNACK packet: i0 always carries IpcConstant.VERSION, i1 the ack code, s0 the error
 * text.
 */
package com.garrafen.support.jdbase.datas;

import com.garrafen.support.jdbase.IpcConstant;

public class IpcConnAck extends IpcPacket {
    public IpcConnAck(int ack, String err) {
        super(IpcConstant.CONNACK);
        i0 = IpcConstant.VERSION; // serverVersion
        i1 = ack;
        s0 = err;
    }
}
