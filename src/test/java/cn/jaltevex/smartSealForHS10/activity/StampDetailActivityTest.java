/*
 * Tests the detail screen of an approved application, from which stamping starts. detail opens the
 * screen for an application id and polls until the authorize date is filled in, which marks the
 * server's reply as shown. A count-limited application opens StampActivity with the application
 * id, seal address and serial. A time-limited one opens StampTimeLimitActivity with its start and
 * end times. An application marked invalid by a seal change hides the start button.
 */
package cn.jaltevex.smartSealForHS10.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.AppTest;
import cn.jaltevex.smartSealForHS10.R;

import org.junit.Test;

/** An approved application's detail, from which stamping starts. */
public class StampDetailActivityTest extends AppTest {

    @Test
    public void theDetailShowsTheApplicationAndStartsStamping() {
        // The "common" account is the applicant whose seeded applications a-1 and a-2 are opened
        // here.
        login("common", "123456");
        StampDetailActivity screen = detail("a-1");
        assertEquals("公章", text(screen, R.id.tv_stamp_detail_seal_reg));
        // Use and remaining counts are both 3 on the seeded a-1, since it has not been stamped
        // yet.
        assertEquals("3", text(screen, R.id.tv_stamp_detail_use_times));
        assertEquals("3", text(screen, R.id.tv_stamp_detail_remain_times));
        assertEquals("2026-12-01 10:00:00", text(screen, R.id.tv_stamp_detail_authorize_date));
        assertEquals("正常", text(screen, R.id.tv_stamp_detail_is_valid));
        assertEquals("合同类:合同盖章", text(screen, R.id.tv_stamp_detail_use_reason));
        // The start button shows only while the application is valid.
        assertTrue(shown(screen.findViewById(R.id.tv_stamp_detail_start_stamp)));

        click(screen, R.id.tv_stamp_detail_start_stamp);
        Intent stamp = nextStarted(screen);
        assertEquals(StampActivity.class.getName(), stamp.getComponent().getClassName());
        assertEquals("a-1", stamp.getStringExtra("sealApplyId"));
        assertEquals("00:11:22:33:44:55", stamp.getStringExtra("macAddress"));
        // The serial extra comes from the application's embenedSn field, as the server spells it.
        assertEquals(server.store.find("applications", "sealApplyId", "a-1").get("embenedSn").getAsString(), stamp.getStringExtra("equipSn"));
        // The detail screen closes once stamping starts.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTimeLimitedApplicationStartsWithItsWindow() {
        login("common", "123456");
        StampDetailActivity screen = detail("a-2");
        assertEquals("2026-01-01 08:00:00", text(screen, R.id.tv_stamp_detail_start_date));
        assertEquals("2030-12-31 18:00:00", text(screen, R.id.tv_stamp_detail_end_date));
        // A time-limited application hides the use-count row.
        assertFalse(shown(screen.findViewById(R.id.ll_stamp_detail_use_times)));
        click(screen, R.id.tv_stamp_detail_start_stamp);
        Intent stamp = nextStarted(screen);
        assertEquals(StampTimeLimitActivity.class.getName(), stamp.getComponent().getClassName());
        assertEquals("2026-01-01 08:00:00", stamp.getStringExtra("sealApplyStartTime"));
        assertEquals("2030-12-31 18:00:00", stamp.getStringExtra("sealApplyEndTime"));
    }

    @Test
    public void anApplicationVoidedByASealChangeCannotBeStamped() {
        // The store is changed before the screen loads, so the detail request already sees the
        // voided state.
        server.store.find("applications", "sealApplyId", "a-1").addProperty("isValid", "1");
        login("common", "123456");
        StampDetailActivity screen = detail("a-1");
        assertEquals("换章失效", text(screen, R.id.tv_stamp_detail_is_valid));
        assertFalse(shown(screen.findViewById(R.id.tv_stamp_detail_start_stamp)));
    }

    private StampDetailActivity detail(String id) {
        StampDetailActivity screen = start(StampDetailActivity.class, new Intent(app(), StampDetailActivity.class).putExtra("sealApplyId", id));
        // The authorize date is empty until the reply is shown, so its text serves as the loaded
        // signal.
        idleUntil("the detail", () -> !text(screen, R.id.tv_stamp_detail_authorize_date).isEmpty());
        return screen;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
