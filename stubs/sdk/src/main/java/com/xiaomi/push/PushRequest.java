package com.xiaomi.push;

import java.util.Map;

/** Stand-in for the Xiaomi push SDK's request packet. */
public class PushRequest {
    public String id;
    private String appId;
    private String type;
    private Map<String, String> extra;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
