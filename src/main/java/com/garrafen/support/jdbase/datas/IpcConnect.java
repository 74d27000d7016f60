/*
 * Builds the CONNECT packet; i0 always holds IpcConstant.VERSION and the constructor argument
 * lands in i1.
 */
package com.garrafen.support.jdbase.datas;

import com.garrafen.support.jdbase.IpcConstant;

public class IpcConnect extends IpcPacket {

    public IpcConnect(int version) {
        super(IpcConstant.CONNECT);
        i0 = IpcConstant.VERSION; // clientVersion
        i1 = version; //keepalive
    }
}
