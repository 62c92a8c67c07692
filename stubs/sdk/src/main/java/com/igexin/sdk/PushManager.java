package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Getui push SDK's entry point (the push service can't be had here): it keeps
 * the tags and the alias that the app registers, as the SDK would hand them to its service.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private Context context;
    private final List<Tag> tags = new ArrayList<>();
    private String alias;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        Log.d("GetuiStub", "initialize " + this.context.getPackageName());
    }

    /** Returns 0 (success) once initialised, as the SDK does; otherwise an error code. */
    public int setTag(Context context, Tag[] tags, String sn) {
        if (this.context == null) {
            return 20001;
        }
        this.tags.clear();
        this.tags.addAll(Arrays.asList(tags));
        return 0;
    }

    public boolean bindAlias(Context context, String alias) {
        if (this.context == null || alias == null || alias.isEmpty()) {
            return false;
        }
        this.alias = alias;
        return true;
    }
}
