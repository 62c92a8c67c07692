package com.igexin.sdk;

/** Stand-in for the Getui push SDK's tag (the push service can't be had here). */
public class Tag {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
