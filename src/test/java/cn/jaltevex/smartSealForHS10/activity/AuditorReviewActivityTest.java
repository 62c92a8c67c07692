/*
 * Tests re-review of stamped application a-5, whose stamp records list their pictures. The helpers
 * open the review screen from the main tabs' review queue, switch the decision to failing, and tap
 * a picture inside a record row's own picture list. Failing with marked pictures sends those
 * records to be shot again. Failing needs a marked picture and a reason, and passing needs
 * neither. Results are read from a-5's store record after the success toast.
 */
package cn.jaltevex.smartSealForHS10.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.jaltevex.smartSealForHS10.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

/** Re-review of a stamped application's records (a-5), reached from the review queue. */
public class AuditorReviewActivityTest extends AuditorTestBase {

    /** Opens the review queue and taps the re-review button of its application. */
    private AuditorReviewActivity openReview(int records) {
        // Both authorities are used so that the review tile opens the review queue and not the
        // history.
        AuditorMainTabsActivity home = loginAuditor(CHECK, REVIEW);
        click(home, R.id.rl_auditor_seal_manage_review_main);
        AuditorSearchResultActivity queue = start(AuditorSearchResultActivity.class, nextStarted(home));
        idleUntil("the review queue", () -> rows(queue, R.id.rv_auditor_seal) == 1);
        row(queue, R.id.rv_auditor_seal, 0).findViewById(R.id.tv_auditor_operator_review).performClick();
        AuditorReviewActivity review = start(AuditorReviewActivity.class, started(queue, AuditorReviewActivity.class));
        // The number of record rows to wait for depends on how many stamp records the test has
        // seeded.
        idleUntil("the stamp records", () -> rows(review, R.id.rv_auditor_operator_review) == records);
        return review;
    }

    private static void fail(AuditorReviewActivity review) {
        ((ViewGroup) review.findViewById(R.id.rg_auditor_review_type)).getChildAt(1).performClick();
        idle();
    }

    /** Taps a picture of a stamp record's row (in marking mode it is marked). */
    private static void markPicture(AuditorReviewActivity review, int record, int picture) {
        // Each record row holds its own RecyclerView of pictures. The picture index counts within
        // that record only.
        RecyclerView pictures = row(review, R.id.rv_auditor_operator_review, record).findViewById(R.id.iv_apply_review_add_file_pic);
        pictures.findViewHolderForAdapterPosition(picture).itemView.performClick();
    }

    @Test
    public void failingWithMarkedPicturesSendsThemToBeShotAgain() {
        AuditorReviewActivity review = openReview(1);
        assertEquals("用印复审", title(review));
        fail(review);
        assertTrue(shown(review.findViewById(R.id.ll_auditor_review_lose)));
        // Marks the second picture of record sr-1. It is stored below as picture id p-2 with the
        // path sr-1-2.jpg.
        markPicture(review, 0, 1);
        type(review, R.id.et_auditor_review_reason, "第二张照片不清晰");
        click(review, R.id.tv_auditor_review_ok);
        idleUntilToast("复审成功");
        assertTrue(review.isFinishing());
        JsonObject a5 = application("a-5");
        // A failure with marked pictures sets status "7" and result type RESHOOT, and lists the
        // record and picture ids.
        assertEquals("7", a5.get("status").getAsString());
        assertEquals("RESHOOT", a5.get("reviewResultType").getAsString());
        assertEquals("sr-1", a5.get("reshootRecordIds").getAsString());
        assertEquals("p-2", a5.get("reviewFailPics").getAsString());
        assertEquals("/files/sr-1-2.jpg", a5.getAsJsonArray("reviewFailPicsPath").get(0).getAsString());

        AuditorSealDetailActivity detail = start(AuditorSealDetailActivity.class,
                new Intent(app(), AuditorSealDetailActivity.class).putExtra("sealApplyId", "a-5"));
        idleUntil("the detail", () -> "复审失败".equals(text(detail.getWindow().getDecorView(), R.id.tv_auditor_seal_detail_status)));
    }

    @Test
    public void failingNeedsAPictureAndAReasonAndPassingNeedsNeither() {
        // a record's pictures without their ids can't be marked
        application("a-5").getAsJsonArray("sealRecords").get(0).getAsJsonObject().remove("picIds");
        AuditorReviewActivity review = openReview(1);
        fail(review);
        markPicture(review, 0, 0);
        click(review, R.id.tv_auditor_review_ok);
        assertEquals("从用印记录中至少选择一张需要补拍的图片", toast());
        // Switching to the invalid result skips the picture rule but still requires a reason.
        click(review, R.id.rb_auditor_review_invalid);
        click(review, R.id.tv_auditor_review_ok);
        assertEquals("请输入审核失败原因", toast());
        // Neither refused attempt reached the server, so a-5 stays at status "5".
        assertEquals("5", application("a-5").get("status").getAsString());

        click(review, R.id.rb_auditor_review_success);
        click(review, R.id.tv_auditor_review_ok);
        idleUntilToast("复审成功");
        // Passing sets status "6" and records the auditor as reviewOperator.
        assertEquals("6", application("a-5").get("status").getAsString());
        assertEquals("赵审批", application("a-5").get("reviewOperator").getAsString());
    }

    @Test
    public void aPictureMarkedAfterScrollingIsTheOneOfItsOwnRecord() {
        JsonArray records = new JsonArray();
        for (int i = 0; i < 15; i++) {
            // Each copy is a deep copy of the original record with its own record id, path and
            // single picture id, so each row can be told apart.
            JsonObject record = application("a-5").getAsJsonArray("sealRecords").get(0).getAsJsonObject().deepCopy();
            record.addProperty("sealRecordId", "sr-" + i);
            record.addProperty("sealRecordsPicPath", "/files/q-" + i + ".jpg");
            record.addProperty("picIds", "q-" + i);
            records.add(record);
        }
        application("a-5").add("sealRecords", records);
        AuditorReviewActivity review = openReview(15);
        fail(review);
        // the rows scrolled away are bound again to the records further down
        RecyclerView list = review.findViewById(R.id.rv_auditor_operator_review);
        layout(review);
        // Scrolls in steps of 100 pixels until the holder for the last record (position 14) is
        // bound. That holder may reuse a view first bound to an earlier record.
        while (list.findViewHolderForAdapterPosition(14) == null) {
            list.scrollBy(0, 100);
        }
        markPicture(review, 14, 0);
        type(review, R.id.et_auditor_review_reason, "最后一次盖章照片不清晰");
        click(review, R.id.tv_auditor_review_ok);
        idleUntilToast("复审成功");
        // Only sr-14 and q-14 may appear. Either the record or the picture of an earlier row bound
        // to the reused view would show up here.
        assertEquals("sr-14", application("a-5").get("reshootRecordIds").getAsString());
        assertEquals("q-14", application("a-5").get("reviewFailPics").getAsString());
    }
}
