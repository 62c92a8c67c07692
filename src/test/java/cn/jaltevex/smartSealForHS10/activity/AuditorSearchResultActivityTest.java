/*
 * Tests the check and review queues, the history and the search form with its results, all through
 * AuditorSearchResultActivity or screens that lead to it. Paging is driven by asking for the last
 * loaded row. Dates are set by walking a dialog's view tree for its NumberPicker wheels. Spinners
 * are set by position. The search must refuse a start after the end and start no activity. It then
 * passes the picked values as intent extras to a results screen titled as query results.
 */
package cn.jaltevex.smartSealForHS10.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import cn.jaltevex.smartSealForHS10.R;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

/** The check and review queues, history, and the search form with its results. */
public class AuditorSearchResultActivityTest extends AuditorTestBase {

    private static void scrollToEnd(AuditorSearchResultActivity list) {
        // Asking for the last loaded row is what the paging test relies on to make the next page
        // load.
        row(list, R.id.rv_auditor_seal, rows(list, R.id.rv_auditor_seal) - 1);
    }

    @Test
    public void checkAndReviewQueuesPageThroughTheirApplications() {
        // 24 copies plus a-3 make 25 pending applications: a first page of 20, then 5 more.
        copyApplication("a-3", 24);
        AuditorMainTabsActivity home = loginAuditor(CHECK, REVIEW);
        click(home, R.id.ll_auditor_seal_manage_first_instance_main);
        AuditorSearchResultActivity check = start(AuditorSearchResultActivity.class, nextStarted(home));
        idleUntil("the first page", () -> rows(check, R.id.rv_auditor_seal) == 20);
        scrollToEnd(check);
        idleUntil("the second page", () -> rows(check, R.id.rv_auditor_seal) == 25);
        View first = row(check, R.id.rv_auditor_seal, 0);
        assertEquals("王用印", text(first, R.id.tv_auditor_apply_name));
        assertTrue(shown(first.findViewById(R.id.tv_auditor_operator_first)));

        click(home, R.id.rl_auditor_seal_manage_review_main);
        AuditorSearchResultActivity review = start(AuditorSearchResultActivity.class, nextStarted(home));
        idleUntil("the review queue", () -> rows(review, R.id.rv_auditor_seal) == 1);
        View done = row(review, R.id.rv_auditor_seal, 0);
        assertTrue(shown(done.findViewById(R.id.tv_auditor_operator_review)));
        // The record count text for a-5 shows 0 of 1 uses.
        assertEquals("0/1次", text(done, R.id.tv_auditor_apply_seal_times));
        done.findViewById(R.id.tv_auditor_operator_review).performClick();
        assertEquals("a-5", started(review, AuditorReviewActivity.class).getStringExtra("sealApplyId"));
    }

    /**
     * Collects NumberPickers depth first, in child order, and does not look inside a picker's own
     * children.
     */
    private static void pickers(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pickers(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Taps a date field and picks the day on its year, month and day wheels. */
    private static void pickDate(AuditorSearchActivity search, int field, int year, int month, int day) {
        click(search, field);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        // The date dialog is expected to hold exactly its year, month and day wheels, found in
        // that order.
        pickers(dialog.getWindow().getDecorView(), wheels);
        wheels.get(0).setValue(year);
        wheels.get(1).setValue(month);
        wheels.get(2).setValue(day);
        // The chosen date is applied only when the positive button is clicked, which closes the
        // dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void choose(AuditorSearchActivity search, int spinner, int position) {
        ((Spinner) search.findViewById(spinner)).setSelection(position);
        idle();
    }

    @Test
    public void historyThenSearchWithItsPickersShowsTheMatches() {
        // Giving a-5 status "10" makes it the single match for the status chosen in the search
        // below.
        application("a-5").addProperty("status", "10");
        AuditorMainTabsActivity home = loginAuditor(CHECK, REVIEW);
        click(home, R.id.rl_auditor_seal_manage_history_main);
        AuditorSealHistoryActivity history = start(AuditorSealHistoryActivity.class, nextStarted(home));
        // the applications this auditor decided, the time-limited one with its days
        idleUntil("the history", () -> rows(history, R.id.rv_auditor_seal) == 6);
        // Row 1 is the time-limited application, and it shows its start day.
        assertEquals("开始时间:2026-01-01", text(row(history, R.id.rv_auditor_seal, 1), R.id.tv_auditor_apply_seal_start_time));

        click(history, R.id.title_bar_right);
        AuditorSearchActivity search = start(AuditorSearchActivity.class, started(history, AuditorSearchActivity.class));
        idleUntil("the reason types", () -> ((Spinner) search.findViewById(R.id.sp_auditor_reason)).getCount() > 1);
        choose(search, R.id.sp_auditor_reason, 1);
        // Position 11 of the apply spinner is expected to produce status "10" in the query.
        choose(search, R.id.sp_auditor_apply, 11);
        choose(search, R.id.sp_auditor_category, 2);
        pickDate(search, R.id.tv_apply_begin_time, 2026, 12, 2);
        // The end is picked one day before the start, so the search is refused with a toast.
        pickDate(search, R.id.tv_apply_end_time, 2026, 12, 1);
        click(search, R.id.tv_auditor_search);
        assertEquals("开始时间不能大于结束时间", toast());
        // The refused search must not start the results screen.
        assertEquals(null, shadowOf(search).getNextStartedActivity());

        // Moving the start to the same day as the end passes the check, because only a start after
        // the end is refused.
        pickDate(search, R.id.tv_apply_begin_time, 2026, 12, 1);
        click(search, R.id.tv_auditor_search);
        Intent query = started(search, AuditorSearchResultActivity.class);
        assertEquals("2026-12-01", query.getStringExtra("applyTimeStart"));
        // Position 1 of the reason spinner gives this reason type.
        assertEquals("合同类", query.getStringExtra("applyReasonType"));
        assertEquals("10", query.getStringExtra("status"));
        AuditorSearchResultActivity results = start(AuditorSearchResultActivity.class, query);
        assertEquals("查询结果", title(results));
        idleUntil("the match", () -> rows(results, R.id.rv_auditor_seal) == 1);
        assertEquals("驳回过期", text(row(results, R.id.rv_auditor_seal, 0), R.id.tv_auditor_apply_status));
    }
}
