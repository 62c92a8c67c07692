/*
 * Checks that the signature screen accepts only a drawn signature. A commit with nothing drawn
 * shows a toast. A stroke that is then cleared also keeps the screen open. A fresh stroke finishes
 * the screen with RESULT_OK and returns the path of a decodable JPEG. stroke sends the touch
 * events to the pad.
 */
package cn.jaltevex.smartSealForHS10.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;

import cn.jaltevex.smartSealForHS10.AppTest;
import cn.jaltevex.smartSealForHS10.R;

import org.junit.Test;

public class SignActivityTest extends AppTest {

    @Test
    public void drawnSignatureIsSavedAsAnImageAndAnEmptyOneRefused() {
        SignActivity sign = start(SignActivity.class, new Intent(app(), SignActivity.class));
        // The screen must be laid out, or the pad has no size to take touches.
        ApplySealActivityTest.layout(sign);
        View pad = sign.findViewById(R.id.signView);
        click(sign, R.id.tv_commit);
        assertEquals("您没有签名", ApplySealActivityTest.toast());
        stroke(pad);
        // Clearing after a stroke makes the next commit behave as if nothing was drawn.
        click(sign, R.id.tv_clear);
        click(sign, R.id.tv_commit);
        assertFalse(sign.isFinishing());

        stroke(pad);
        click(sign, R.id.tv_commit);
        assertTrue(sign.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        String saved = shadowOf(sign).getResultIntent().getStringExtra("signPath");
        // The file goes under the app's Sign folder, named sign.jpg.
        assertTrue(saved.endsWith("/com.jaltevex.seal.phone/Sign/sign.jpg"));
        assertNotNull(BitmapFactory.decodeFile(saved));
    }

    /**
     * Sends four points as one gesture 20 ms apart: DOWN at the first point (i = 0), MOVE at the
     * middle two, and UP at the last (i = 3).
     */
    private static void stroke(View pad) {
        float[][] points = {{100, 300}, {200, 250}, {300, 350}, {400, 300}};
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, points[i][0], points[i][1], 0));
        }
    }
}
