/*
 * Covers failed seal reviews from the applicant's side: the auditor fails an application as a
 * reshoot, and the applicant sees it in the failed list, reads its detail and uploads replacement
 * pictures. It also checks that the failed list pages on. uploadWith opens the reshoot screen and
 * feeds it pictures through LocalImageHelper's checked items. failedAsReshoot plays the auditor's
 * part and then logs the applicant back in, so it must run before the applicant screens are
 * opened. Checks read the server store's applications to confirm what the app sent.
 */
package cn.jaltevex.smartSealForHS10.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.constants.UrlConstants;
import cn.jaltevex.smartSealForHS10.db.DbControl;
import cn.jaltevex.smartSealForHS10.db.ImageBean;
import cn.jaltevex.smartSealForHS10.service.UploadImageService;
import cn.pelveno.localalbum.common.LocalImageHelper;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class ReviewTest extends ApplicantTest {

    /** The reshoot screen of the application, asking for this many pictures, with the given number picked in the album. */
    private ReviewUploadActivity uploadWith(String id, String asked, int pictures) throws Exception {
        ReviewUploadActivity upload = start(ReviewUploadActivity.class,
                new Intent(app(), ReviewUploadActivity.class).putExtra("sealApplyId", id));
        // Waiting for the asked count ensures the application has loaded before a picture slot is
        // tapped.
        idleUntil("the pictures asked for", () -> asked.equals(text(upload.getWindow().getDecorView(), R.id.tv_review_upload_num)));
        // allowGallery is set before the tap on the first picture slot, which starts the picker
        // whose request is read next.
        GlobalData.allowGallery = "0";
        row(upload, R.id.isv_review_upload_pics, 0).performClick();
        ShadowActivity.IntentForResult album = shadowOf(upload).getNextStartedActivityForResult();
        // The picked pictures are empty temporary files added to LocalImageHelper's checked items.
        for (int i = 0; i < pictures; i++) {
            File picture = File.createTempFile("reshoot", ".jpg");
            LocalImageHelper.LocalFile file = new LocalImageHelper.LocalFile();
            file.setPath(picture.getPath());
            file.setOriginalUri(picture.toURI().toString());
            file.setThumbnailUri(picture.toURI().toString());
            LocalImageHelper.getInstance().getCheckedItems().add(file);
        }
        LocalImageHelper.getInstance().setResultOk(true);
        // No data intent is passed, since the picks travel through LocalImageHelper and
        // setResultOk(true) rather than through the result intent.
        shadowOf(upload).receiveResult(album.intent, Activity.RESULT_OK, null);
        return upload;
    }

    /**
     * The auditor fails a-5 (stamped once) as reshoot in AuditorReviewActivity, as the review queue
     * opens it, marking the second picture of its record; then common logs in again.
     */
    private void failedAsReshoot() {
        JsonArray authorities = new JsonArray();
        authorities.add("seal_apply_review_admin");
        // Adding seal_apply_review_admin to the auditor's authorityName before login gives that
        // login the review authority.
        server.store.find("users", "username", "auditor").add("authorityName", authorities);
        login("auditor", "123456");
        AuditorReviewActivity review = start(AuditorReviewActivity.class,
                new Intent(app(), AuditorReviewActivity.class).putExtra("sealApplyId", "a-5"));
        RecyclerView records = review.findViewById(R.id.rv_auditor_operator_review);
        idleUntil("the stamp record", () -> records.getAdapter() != null && records.getAdapter().getItemCount() == 1);
        ((ViewGroup) review.findViewById(R.id.rg_auditor_review_type)).getChildAt(1).performClick();
        // The group's second option was chosen above; the tap on position 1 of the single record's
        // picture list marks its second picture.
        RecyclerView pictures = row(review, R.id.rv_auditor_operator_review, 0).findViewById(R.id.iv_apply_review_add_file_pic);
        pictures.findViewHolderForAdapterPosition(1).itemView.performClick();
        type(review, R.id.et_auditor_review_reason, "第二张照片不清晰");
        click(review, R.id.tv_auditor_review_ok);
        // The review is done once the store shows a-5 with status "7", the same status a-6 holds
        // in the store.
        idleUntil("the failed review", () -> "7".equals(application("a-5").get("status").getAsString()));
        // Logging in as common again makes the rest of the test run as the applicant.
        login("common", "123456");
    }

    @Test
    public void aFailedReviewIsReadAndItsPicturesReshot() throws Exception {
        failedAsReshoot();
        ReviewActivity list = start(ReviewActivity.class, new Intent(app(), ReviewActivity.class));
        // a-5 joins a-6 in the failed list and is listed first.
        idleUntil("the failed reviews", () -> count(list, R.id.rv_review_list) == 2);
        View a5 = row(list, R.id.rv_review_list, 0);
        assertEquals("补拍", text(a5, R.id.tv_review_list_republish));
        assertEquals("第二张照片不清晰", text(a5, R.id.tv_review_list_reason));
        a5.performClick();
        Intent open = nextStarted(list);
        // The list opens a-5's detail with state false.
        assertFalse(open.getBooleanExtra("state", true));

        ReviewDetailsActivity detail = start(ReviewDetailsActivity.class, open);
        // Opening the detail marks the review as read on the server.
        idleUntil("the read mark", () -> "1".equals(application("a-5").get("reviewRead").getAsString()));
        idleUntil("the detail", () -> "第二张照片不清晰".equals(text(detail.getWindow().getDecorView(), R.id.tv_review_detail_use_reason)));
        click(detail, R.id.tv_review_detail_start_upload);
        assertEquals("a-5", nextStarted(detail).getStringExtra("sealApplyId"));
        // Starting the upload hands a-5's id to the next screen and closes the detail.
        assertTrue(detail.isFinishing());

        // A connected Wi-Fi network is set before the upload screen starts, so the screen sees a
        // connected network when it submits.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        ReviewUploadActivity upload = uploadWith("a-5", "1", 1);
        click(upload, R.id.tv_review_upload_submit);
        // Status "8" and a reshoot count of "1" show the server took the one replacement picture.
        idleUntil("the reshoot", () -> "8".equals(application("a-5").get("status").getAsString()));
        assertEquals("1", application("a-5").get("reshootPicCount").getAsString());
        idleUntil("the upload started", upload::isFinishing);
        assertEquals(UploadImageService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        String reviewRecord = application("a-5").get("latestReviewRecordId").getAsString();
        Set<String> queued = new HashSet<>();
        // Queued pictures are the local database rows for the latest review record with type "3".
        // The single marked picture is expected as back id "sr-1".
        for (ImageBean image : DbControl.getInstance().selectAll()) {
            if (reviewRecord.equals(image.getTaskId()) && "3".equals(image.getType())) {
                queued.add(image.getBackId());
                DbControl.getInstance().deleteData(image.getId()); // the database outlives this test
            }
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("sr-1")), queued);
    }

    @Test
    public void aReshootNeedsAsManyPicturesAsAsked() throws Exception {
        // a-6 asks for 2 pictures and only 1 is picked, so the screen refuses, and the store's
        // status stays "7".
        ReviewUploadActivity upload = uploadWith("a-6", "2", 1);
        click(upload, R.id.tv_review_upload_submit);
        assertEquals("请上传 2 张图片！", toast());
        assertEquals("7", application("a-6").get("status").getAsString());
    }

    @Test
    public void anIllegalStampHasNoReshoot() {
        // With a-6 marked ILLEGAL and its reshoot fields removed, it is labelled as an illegal
        // stamp and its detail has no start-upload button.
        application("a-6").addProperty("reviewResultType", "ILLEGAL");
        application("a-6").remove("reviewFailPicsPath");
        application("a-6").remove("reshootRecordIds");
        application("a-6").addProperty("applyReason", "");
        ReviewActivity list = start(ReviewActivity.class, new Intent(app(), ReviewActivity.class));
        idleUntil("the failed reviews", () -> count(list, R.id.rv_review_list) == 1);
        View a6 = row(list, R.id.rv_review_list, 0);
        assertEquals("非法用印", text(a6, R.id.tv_review_list_republish));
        a6.performClick();
        ReviewDetailsActivity detail = start(ReviewDetailsActivity.class, nextStarted(list));
        idleUntil("the detail", () -> "合同类".equals(text(detail.getWindow().getDecorView(), R.id.tv_review_detail_apply_reason)));
        assertFalse(shown(detail.findViewById(R.id.tv_review_detail_start_upload)));
    }

    @Test
    public void failedReviewsPageOn() {
        // 21 copies of a-6 plus a-6 itself make 22 failed reviews: a first page of at least 20
        // rows, then a second page that brings the total to 22.
        copies("a-6", 21);
        ReviewActivity list = start(ReviewActivity.class, new Intent(app(), ReviewActivity.class));
        idleUntil("the first page", () -> count(list, R.id.rv_review_list) >= 20);
        // Reaching row 19, the end of the first page, triggers load-more.
        row(list, R.id.rv_review_list, 19);
        idleUntil("the second page", () -> count(list, R.id.rv_review_list) == 22);

        // a refresh that fails keeps the rows, and load-more goes on after them
        UrlConstants.ROOTURL = "http://127.0.0.1:1";
        list.sendRequest(true);
        // String.valueOf turns a missing toast into "null", so the wait does not throw before the
        // toast appears.
        idleUntil("the failed refresh", () -> String.valueOf(toast()).startsWith("871-"));
        UrlConstants.ROOTURL = serverUrl;
        // The number of failedList calls so far lets the test tell when the load-more after row 21
        // has been sent.
        long asked = server.store.calls.stream().filter(c -> c.endsWith("failedList")).count();
        row(list, R.id.rv_review_list, 21);
        idleUntil("the next page asked", () -> server.store.calls.stream().filter(c -> c.endsWith("failedList")).count() > asked);
        // Once the request is seen, the test idles one more second of wall time so the answer is
        // applied. A count of 22 then means the failed refresh lost no rows and load-more added no
        // duplicates.
        long answered = System.currentTimeMillis() + 1000;
        idleUntil("its answer", () -> System.currentTimeMillis() > answered);
        assertEquals(22, count(list, R.id.rv_review_list));
    }
}
