package com.xiaomi.push.service;

import java.util.concurrent.atomic.AtomicInteger;

/** Stand-in for the Xiaomi push SDK's packet ids: unique within the process. */
public class IdGenerator {
    private static final AtomicInteger next = new AtomicInteger();
    private static final String prefix = Long.toString(System.currentTimeMillis(), 36) + "-";

    public static String generatePacketId() {
        return prefix + next.incrementAndGet();
    }
}
