package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.push.MessageType;
import com.xiaomi.push.PushRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Xiaomi push SDK's packet sender: there is no push service to send to, so the
 * packets are kept in order.
 */
public class PacketSender {
    private static PacketSender instance;
    private final List<PushRequest> sent = new ArrayList<>();

    static synchronized PacketSender getInstance(Context context) {
        if (instance == null) {
            instance = new PacketSender();
        }
        return instance;
    }

    synchronized void send(PushRequest request, MessageType type, boolean encrypt, Object meta) {
        sent.add(request);
        Logger.log("send " + type + " " + request.getType() + " " + request.getExtra());
    }
}
