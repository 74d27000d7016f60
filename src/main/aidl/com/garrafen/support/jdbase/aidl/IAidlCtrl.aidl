package com.garrafen.support.jdbase.aidl;

import com.garrafen.support.jdbase.aidl.IAidlCallback;

interface IAidlCtrl {
    String doAction(int code, String header, String data, IAidlCallback callback);
    int getVersion();
    void setCallback(String clientId, IAidlCallback callback);
}
