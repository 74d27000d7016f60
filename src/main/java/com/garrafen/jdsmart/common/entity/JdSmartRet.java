/*
 * Result pair of an integer code and a message; the no-argument constructor leaves the code 0 and
 * the message null.
 */
package com.garrafen.jdsmart.common.entity;

public class JdSmartRet {
    private int ret;
    private String msg;

    public JdSmartRet() {
    }

    public JdSmartRet(int ret, String msg) {
        this.ret = ret;
        this.msg = msg;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
