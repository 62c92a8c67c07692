package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Tencent X5's TbsReaderView (com.tencent.tbs:tbssdk), whose document reader is a
 * plug-in that the SDK downloads from Tencent at run time and so can't be had here. It shows what
 * needs no such engine: a text file's text and a picture; preOpen refuses any other type.
 */
public class TbsReaderView extends FrameLayout {
    public static final String KEY_FILE_PATH = "filePath";
    public static final String KEY_TEMP_PATH = "tempPath";

    private static final List<String> TEXT = Arrays.asList("txt");
    private static final List<String> PICTURES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
    }

    /** Whether the reader can show files of this type (the extension, without the dot). */
    public boolean preOpen(String type, boolean download) {
        String t = type.toLowerCase(Locale.ROOT);
        return TEXT.contains(t) || PICTURES.contains(t);
    }

    /** Shows the file at KEY_FILE_PATH. */
    public void openFile(Bundle bundle) {
        File file = new File(bundle.getString(KEY_FILE_PATH));
        String name = file.getName();
        String type = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        removeAllViews();
        if (PICTURES.contains(type)) {
            ImageView image = new ImageView(getContext());
            image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            addView(image);
        } else {
            TextView text = new TextView(getContext());
            try {
                text.setText(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                text.setText(e.toString());
            }
            ScrollView scroll = new ScrollView(getContext());
            scroll.addView(text);
            addView(scroll);
        }
    }

    public void onStop() {
        removeAllViews();
    }
}
