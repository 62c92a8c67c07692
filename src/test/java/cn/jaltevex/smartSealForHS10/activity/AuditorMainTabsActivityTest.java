/*
 * Tests the auditor's seal-use tab: the pending-count badges and where each tile leads for each
 * combination of check and review authority. badge reads a count badge's text, or "hidden" when
 * the badge is not visible. This lets one assertion cover both the count and whether the badge is
 * shown. With a single authority the tiles are reassigned, so the same view ids lead to different
 * screens.
 */
package cn.jaltevex.smartSealForHS10.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;

import org.junit.Test;

/** The auditor's seal-use tab: pending counts and the tiles each authority gets. */
public class AuditorMainTabsActivityTest extends AuditorTestBase {

    private static String badge(AuditorMainTabsActivity home, int id) {
        View badge = home.findViewById(id);
        // Anything other than VISIBLE, whether INVISIBLE or GONE, gives "hidden".
        return badge.getVisibility() == View.VISIBLE ? ((TextView) badge).getText().toString() : "hidden";
    }

    @Test
    public void bothAuthoritiesShowBothCountsAndFourTiles() {
        AuditorMainTabsActivity home = loginAuditor(CHECK, REVIEW);
        // a-3 waits for this auditor's decision, a-5 for re-review
        idleUntil("the counts", () -> "1".equals(badge(home, R.id.tv_audotor_seal_manage_fist_num)));
        assertEquals("1", badge(home, R.id.auditor_seal_manage_review_num));

        click(home, R.id.ll_auditor_seal_manage_first_instance_main);
        Intent check = started(home, AuditorSearchResultActivity.class);
        // The check queue is opened with status "0" and the check authority. The review queue
        // below uses status "58" and the review authority.
        assertEquals("0", check.getStringExtra("status"));
        assertEquals("check", check.getStringExtra("auditorAuth"));
        click(home, R.id.rl_auditor_seal_manage_review_main);
        Intent review = started(home, AuditorSearchResultActivity.class);
        assertEquals("58", review.getStringExtra("status"));
        assertEquals("review", review.getStringExtra("auditorAuth"));
        click(home, R.id.rl_auditor_seal_manage_history_main);
        started(home, AuditorSealHistoryActivity.class);
        click(home, R.id.ll_auditor_seal_manage_setting_main);
        started(home, AuditorSettingActivity.class);
    }

    @Test
    public void eachAuthorityAloneGetsItsQueueHistoryAndSettings() {
        AuditorMainTabsActivity checker = loginAuditor(CHECK);
        idleUntil("the check count", () -> "1".equals(badge(checker, R.id.tv_audotor_seal_manage_fist_num)));
        // Without the review authority the second badge is not shown, and the second tile becomes
        // history.
        assertEquals("hidden", badge(checker, R.id.auditor_seal_manage_review_num));
        assertEquals("历史记录", ((TextView) checker.findViewById(R.id.tv_auditor_seal_manage_review_main)).getText());
        assertFalse(shown(checker.findViewById(R.id.tv_auditor_seal_manage_setting_main)));
        click(checker, R.id.ll_auditor_seal_manage_first_instance_main);
        assertEquals("check", started(checker, AuditorSearchResultActivity.class).getStringExtra("auditorAuth"));
        // Tile ids keep their names, but for a checker alone the review tile opens history and the
        // history tile opens settings.
        click(checker, R.id.rl_auditor_seal_manage_review_main);
        started(checker, AuditorSealHistoryActivity.class);
        click(checker, R.id.rl_auditor_seal_manage_history_main);
        started(checker, AuditorSettingActivity.class);

        application("a-3").addProperty("curTaster", "u-1");
        AuditorMainTabsActivity reviewer = loginAuditor(REVIEW);
        // the re-review count takes the first tile's badge
        idleUntil("the review count", () -> "1".equals(badge(reviewer, R.id.tv_audotor_seal_manage_fist_num)));
        assertEquals("复审", ((TextView) reviewer.findViewById(R.id.tv_auditor_seal_manage_first_instance_main)).getText());
        click(reviewer, R.id.ll_auditor_seal_manage_first_instance_main);
        assertEquals("review", started(reviewer, AuditorSearchResultActivity.class).getStringExtra("auditorAuth"));
        assertTrue(shown(reviewer.findViewById(R.id.tv_auditor_seal_manage_review)));
    }
}
