package com.xiaomi.push;

/** Stand-in for the Xiaomi push SDK's message types. */
public enum MessageType {
    Notification
}
