package com.xiaomi.push;

/** Stand-in for the Xiaomi push SDK's packet actions. */
public enum PushAction {
    ClientInfoUpdate("client_info_update");

    public final String value;

    PushAction(String value) {
        this.value = value;
    }
}
