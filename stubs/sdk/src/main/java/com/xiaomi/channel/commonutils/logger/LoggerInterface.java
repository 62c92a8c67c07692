package com.xiaomi.channel.commonutils.logger;

/** Stand-in for the Xiaomi push SDK's logger interface (the push service can't be had here). */
public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
