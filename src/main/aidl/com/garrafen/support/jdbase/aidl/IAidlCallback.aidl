package com.garrafen.support.jdbase.aidl;

interface IAidlCallback {
    void onResult(int code, String result, String header);
}
