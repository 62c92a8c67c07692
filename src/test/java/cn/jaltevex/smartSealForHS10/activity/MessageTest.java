/*
 * Checks the notice list and one notice. Two notices load, with the newest first and unread;
 * tapping it clears its unread mark at once and opens its detail. A list opened again shows that
 * notice read while the second stays unread, so the read state outlives the first list.
 */
package cn.jaltevex.smartSealForHS10.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import cn.jaltevex.smartSealForHS10.R;

import org.junit.Test;

public class MessageTest extends ApplicantTest {

    @Test
    public void noticesListAndOneNotice() {
        MessageListActivity list = start(MessageListActivity.class, new Intent(app(), MessageListActivity.class));
        // Rows arrive asynchronously, so the test waits for both before reading either.
        idleUntil("the notices", () -> count(list, R.id.rv_msg_list) == 2);
        View newest = row(list, R.id.rv_msg_list, 0);
        assertEquals("用印规范提醒", text(newest, R.id.tv_msg_title));
        assertTrue(shown(newest.findViewById(R.id.v_msg_read_indicator)));
        newest.performClick();
        assertFalse(shown(newest.findViewById(R.id.v_msg_read_indicator)));

        MessageDetailActivity detail = start(MessageDetailActivity.class, nextStarted(list));
        View screen = detail.getWindow().getDecorView();
        idleUntil("the notice", () -> "用印规范提醒".equals(text(screen, R.id.tv_msg_detail_title)));
        assertTrue(text(screen, R.id.tv_msg_detail_digest).startsWith("用印后请在24小时内上传盖章后照片"));

        MessageListActivity again = start(MessageListActivity.class, new Intent(app(), MessageListActivity.class));
        idleUntil("the notices", () -> count(again, R.id.rv_msg_list) == 2);
        assertFalse(shown(row(again, R.id.rv_msg_list, 0).findViewById(R.id.v_msg_read_indicator)));
        assertTrue(shown(row(again, R.id.rv_msg_list, 1).findViewById(R.id.v_msg_read_indicator)));
    }
}
