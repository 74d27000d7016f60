/*
 * Plain data holder for one message on the local socket link between the IPC server and client: a
 * packet type, a sequence number, two int slots and two string slots. toString serializes all six
 * fields through fastjson, and the IPC tests read such lines back with JSON.parseObject, which
 * relies on the public no-arg constructor and the setters.
 */
package com.garrafen.support.jdbase.datas;

import com.alibaba.fastjson.JSON;

/**
 * One packet of the local socket link, written as a single line of JSON.
 */
public class IpcPacket {
    protected int type;
    protected int seq;
    protected int i0;
    protected int i1;
    protected String s0;
    protected String s1;

    public IpcPacket() {
    }

    public IpcPacket(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getI0() {
        return i0;
    }

    public void setI0(int i0) {
        this.i0 = i0;
    }

    public int getI1() {
        return i1;
    }

    public void setI1(int i1) {
        this.i1 = i1;
    }

    public String getS0() {
        return s0;
    }

    public void setS0(String s0) {
        this.s0 = s0;
    }

    public String getS1() {
        return s1;
    }

    public void setS1(String s1) {
        this.s1 = s1;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
