/*
 * Callback taking a result code, a message text and a string payload.
 */
package com.garrafen.support.jdbase;

/**
 * 结果回调
 */
public interface JdbaseCallback {
    void onResult(int code, String msg, String object);
}
