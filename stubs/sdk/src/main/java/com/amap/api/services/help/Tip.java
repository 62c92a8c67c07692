package com.amap.api.services.help;

/** Stand-in for AMap search's input tip (com.amap.api:search; AMap's servers can't be reached here). */
public class Tip {
    private final String name;

    public Tip(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
