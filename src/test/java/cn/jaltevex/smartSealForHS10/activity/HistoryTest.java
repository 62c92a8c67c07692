/*
 * Covers the applicant's history screens. The paged list is checked for its state labels,
 * pull-to-refresh, reopening a rejected application and recalling one under review. The search
 * form is checked for its criteria, validation and results, and the detail for its approval
 * records, stamp records, avatar viewer and attachments. Each test first alters the fake server's
 * applications through copies and application, then starts a screen. pickDate and collect work a
 * date dialog by finding its number wheels in the view tree.
 */
package cn.jaltevex.smartSealForHS10.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.Spinner;

import cn.jaltevex.smartSealForHS10.R;

import com.google.gson.JsonObject;
import com.jzxiang.pickerview.TimePickerDialog;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class HistoryTest extends ApplicantTest {

    @Test
    public void historyPagesThroughTheStatesRecallsAndReopens() {
        // 20 older applications in the other states, then common's own six (a-1..a-6, newest)
        String[] states = {"2", "3", "4", "5", "6", "8", "10", "-1"};
        // labels[k] is the label expected for states[k]; "3", "10" and "-1" all show as editable.
        String[] labels = {"审批失败", "编辑", "审批后\n过期", "用章完成", "复审成功", "补拍完成", "编辑", "编辑"};
        // The loop below addresses the twenty copies as a-1-1 through a-1-20.
        copies("a-1", 20);
        for (int i = 1; i <= 20; i++) {
            // Copy i takes state i % 8; copy 9 gets index 1, so status "3" and label "编辑".
            application("a-1-" + i).addProperty("status", states[i % states.length]);
            // The earlier creation date puts every copy after the six originals in the
            // newest-first list.
            application("a-1-" + i).addProperty("createdDate", "2026-11-01 09:00:00");
        }
        HistoryActivity history = start(HistoryActivity.class, new Intent(app(), HistoryActivity.class));
        // The first page holds 20 rows; asking for row 19, the last of them, makes the list load
        // the second page, giving 6 originals plus 20 copies, which is 26.
        idleUntil("the first page", () -> count(history, R.id.rv_history_list) >= 20);
        row(history, R.id.rv_history_list, 19);
        idleUntil("the second page", () -> count(history, R.id.rv_history_list) == 26);
        // newest first: a-6 .. a-1, then the copies
        assertEquals("复审失败", text(row(history, R.id.rv_history_list, 0), R.id.tv_history_list_state));
        assertEquals("编辑", text(row(history, R.id.rv_history_list, 2), R.id.tv_history_list_state));
        assertEquals("撤回", text(row(history, R.id.rv_history_list, 3), R.id.tv_history_list_state));
        // Row 5 is a-1, the oldest original, whose reason title shows its remaining uses.
        assertEquals("可用次数:3/3次", text(row(history, R.id.rv_history_list, 5), R.id.tv_history_list_reason_title));
        for (int i = 1; i <= 20; i++) {
            // Copy i sits at row 26 - i; copy 20 is at row 6 with 20 % 8 = 4, so status "6" and
            // label "复审成功".
            assertEquals(labels[i % states.length], text(row(history, R.id.rv_history_list, 26 - i), R.id.tv_history_list_state));
        }

        // the refresh's header goes back up once its least showing time has passed
        PtrFrameLayout ptr = history.findViewById(R.id.ptr_history_list);
        runUntil("the refresh done", () -> !ptr.isRefreshing());

        // a rejected one (a-4) reopens in the application form
        row(history, R.id.rv_history_list, 2).findViewById(R.id.tv_history_list_state).performClick();
        Intent edit = nextStarted(history);
        assertEquals(ApplySealActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("a-4", edit.getStringExtra("sealApplyId"));

        // the one under review (a-3) is recalled, and the list shows it editable
        row(history, R.id.rv_history_list, 3).findViewById(R.id.tv_history_list_state).performClick();
        idleUntil("the recall", () -> "-1".equals(application("a-3").get("status").getAsString()));
        // After a recall the list reloads only its first page, so 20 rows, with a-3 at row 3 now
        // editable.
        idleUntil("the reloaded list", () -> count(history, R.id.rv_history_list) == 20
                && "编辑".equals(text(row(history, R.id.rv_history_list, 3), R.id.tv_history_list_state)));
        assertEquals("申请撤回成功", toast());
    }

    @Test
    public void searchFindsBySealStateAndDates() {
        // Of the three applications under review, a-3-1 now has another seal name and a-3-2 falls
        // outside December, so only a-3 matches.
        copies("a-3", 2);
        application("a-3-1").addProperty("sealName", "合同章");
        application("a-3-1").addProperty("sealReg", "合同章");
        application("a-3-2").addProperty("createdDate", "2026-11-30 09:00:00");
        HistoryActivity history = start(HistoryActivity.class, new Intent(app(), HistoryActivity.class));
        click(history, R.id.title_bar_right);
        HistorySearchActivity search = start(HistorySearchActivity.class, nextStarted(history));
        type(search, R.id.et_history_search_history_content, "公章");
        ((Spinner) search.findViewById(R.id.sp_history_search_status)).setSelection(1); // 审批中
        pickDate(search, R.id.tv_history_search_time_begin, 2026, 12, 1);
        pickDate(search, R.id.tv_history_search_time_end, 2026, 12, 31);
        click(search, R.id.tv_history_search_search);
        Intent found = nextStarted(search);
        // Spinner index 1 is sent as status "0".
        assertEquals("0", found.getStringExtra("status"));
        // Dates reach the results screen as yyyy-MM-dd.
        assertEquals("2026-12-01", found.getStringExtra("begin"));

        HistorySearchResultActivity result = start(HistorySearchResultActivity.class, found);
        idleUntil("the results", () -> count(result, R.id.rv_history_search_list) == 1);
        View only = row(result, R.id.rv_history_search_list, 0);
        assertEquals("撤回", text(only, R.id.tv_history_list_state));
        // Tapping a result row opens the detail for that application's id.
        only.performClick();
        assertEquals("a-3", nextStarted(result).getStringExtra("sealApplyId"));
    }

    @Test
    public void searchRefusesNoCriteriaAndAStartAfterTheEnd() {
        HistorySearchActivity search = start(HistorySearchActivity.class, new Intent(app(), HistorySearchActivity.class));
        // With no criteria the search is refused; the dates below are refused for order, and
        // neither attempt starts a screen.
        click(search, R.id.tv_history_search_search);
        assertEquals("请至少选择一个搜索条件", toast());
        pickDate(search, R.id.tv_history_search_time_begin, 2026, 12, 2);
        pickDate(search, R.id.tv_history_search_time_end, 2026, 12, 1);
        click(search, R.id.tv_history_search_search);
        assertEquals("开始时间不能大于结束时间", toast());
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void searchResultsPageOnAndRecall() {
        // a-3 plus 24 copies makes 25 under review, more than one page of 20.
        copies("a-3", 24); // 25 under review
        // Blank content and dates with status "0" select every application under review.
        HistorySearchResultActivity result = start(HistorySearchResultActivity.class,
                new Intent(app(), HistorySearchResultActivity.class).putExtra("content", "")
                        .putExtra("status", "0").putExtra("begin", "").putExtra("end", ""));
        idleUntil("the first page", () -> count(result, R.id.rv_history_search_list) >= 20);
        row(result, R.id.rv_history_search_list, 19);
        idleUntil("the second page", () -> count(result, R.id.rv_history_search_list) == 25);
        // Row 24, the last, is a-3 itself, as the status check that follows shows.
        row(result, R.id.rv_history_search_list, 24).findViewById(R.id.tv_history_list_state).performClick();
        idleUntil("the recall", () -> "-1".equals(application("a-3").get("status").getAsString()));
        idleUntil("the toast", () -> "申请撤回成功".equals(toast()));
    }

    @Test
    public void detailShowsItsRecordsAvatarAndAttachments() {
        JsonObject stamp = new JsonObject();
        stamp.addProperty("operator", "王用印");
        stamp.addProperty("createdDate", "2026-12-01 11:30:00");
        // The added stamp record is appended to a-5's list, so it shows as the last row of the
        // stamp records.
        application("a-5").getAsJsonArray("sealRecords").add(stamp);
        HistoryDetailsActivity detail = start(HistoryDetailsActivity.class,
                new Intent(app(), HistoryDetailsActivity.class).putExtra("sealApplyId", "a-5"));
        idleUntil("the detail", () -> "用印完成".equals(text(detail.getWindow().getDecorView(), R.id.tv_history_detail_state)));
        View screen = detail.getWindow().getDecorView();
        assertEquals("合同类:合同盖章", text(screen, R.id.tv_history_detail_apply_reason));
        assertEquals("2026-12-01 10:00:00", text(screen, R.id.tv_history_detail_authorize_time));

        click(detail, R.id.tv_history_detail_approval_history);
        Activity approvals = start(HistoryApprovalRecordsActivity.class, nextStarted(detail));
        View approval = row(approvals, R.id.rv_history_stamp_records, 0);
        assertEquals("赵审批", text(approval, R.id.tv_history_stamp_approval_name));
        assertEquals("同意", text(approval, R.id.tv_history_stamp_approval_remarks));

        click(detail, R.id.tv_history_detail_title_user_and_time);
        Activity stamps = start(HistoryStampRecordsActivity.class, nextStarted(detail));
        int last = count(stamps, R.id.rv_history_stamp_records) - 1;
        assertEquals("2026-12-01 11:30:00", text(row(stamps, R.id.rv_history_stamp_records, last), R.id.tv_history_stamp_record_time));

        // Tapping the user area opens the photo pager with the single avatar, counted "1/1".
        click(detail, R.id.user_scroll_view);
        Activity avatar = start(cn.pelveno.localalbum.ui.PagerView.class, nextStarted(detail));
        assertEquals("1/1", text(avatar.getWindow().getDecorView(), R.id.tv_header_bar_photo_count));

        click(detail, R.id.rl_history_detail_enclosure_preview);
        Activity attachments = start(EnclosureListActivity.class, nextStarted(detail));
        assertEquals(3, count(attachments, R.id.rv_enclosure_list));
        assertEquals("用印合同.txt", text(row(attachments, R.id.rv_enclosure_list, 0), R.id.item_enclosure_file_name));
    }

    /** Picks a day in the date picker that the label opens. */
    private static void pickDate(Activity activity, int labelId, int year, int month, int day) {
        click(activity, labelId);
        // The dialog fragment is shown only after the main looper runs its pending work.
        shadowOf(Looper.getMainLooper()).idle();
        // The date picker fragment is looked up by the tag it is shown under.
        TimePickerDialog picker = (TimePickerDialog) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("year_month_day");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        // Wheels are gathered in view-tree order, taken here as year, month, day; the month is set
        // as 12 for December, the value that yields 2026-12-01 in the search intent.
        collect(dialog.getWindow().getDecorView(), wheels);
        wheels.get(0).setValue(year);
        wheels.get(1).setValue(month);
        wheels.get(2).setValue(day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again lets the confirm callback update the label before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View view, List<NumberPicker> wheels) {
        // A NumberPicker is collected without searching inside it; other groups are walked depth
        // first in child order.
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }
}
