/*
 * Plain holder for a device-availability answer: a boolean flag and a text message, each read and
 * written through its own getter and setter.
 */
package cn.jaltevex.smartSealForHS10.bean;

/**
 * 设备能否用于某项操作（/api/v1/equip/status/...）：allowed 为 true 表示设备空闲可用，否则 message 说明原因
 */
public class DeviceTypeBean {
    private boolean allowed;
    private String message;

    public boolean isAllowed() {
        return allowed;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
