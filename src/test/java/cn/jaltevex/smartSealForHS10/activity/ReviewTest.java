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
import android.view.View;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.db.DbControl;
import cn.jaltevex.smartSealForHS10.db.ImageBean;
import cn.jaltevex.smartSealForHS10.service.UploadImageService;
import cn.pelveno.localalbum.common.LocalImageHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class ReviewTest extends ApplicantTest {

    /** The reshoot screen of a-6 with the given number of pictures picked in the album. */
    private ReviewUploadActivity uploadWith(int pictures) throws Exception {
        ReviewUploadActivity upload = start(ReviewUploadActivity.class,
                new Intent(app(), ReviewUploadActivity.class).putExtra("sealApplyId", "a-6"));
        idleUntil("the pictures asked for", () -> "2".equals(text(upload.getWindow().getDecorView(), R.id.tv_review_upload_num)));
        GlobalData.allowGallery = "0";
        row(upload, R.id.isv_review_upload_pics, 0).performClick();
        ShadowActivity.IntentForResult album = shadowOf(upload).getNextStartedActivityForResult();
        for (int i = 0; i < pictures; i++) {
            File picture = File.createTempFile("reshoot", ".jpg");
            LocalImageHelper.LocalFile file = new LocalImageHelper.LocalFile();
            file.setPath(picture.getPath());
            file.setOriginalUri(picture.toURI().toString());
            file.setThumbnailUri(picture.toURI().toString());
            LocalImageHelper.getInstance().getCheckedItems().add(file);
        }
        LocalImageHelper.getInstance().setResultOk(true);
        shadowOf(upload).receiveResult(album.intent, Activity.RESULT_OK, null);
        return upload;
    }

    @Test
    public void aFailedReviewIsReadAndItsPicturesReshot() throws Exception {
        ReviewActivity list = start(ReviewActivity.class, new Intent(app(), ReviewActivity.class));
        idleUntil("the failed reviews", () -> count(list, R.id.rv_review_list) == 1);
        View a6 = row(list, R.id.rv_review_list, 0);
        assertEquals("补拍", text(a6, R.id.tv_review_list_republish));
        assertEquals("照片不清晰", text(a6, R.id.tv_review_list_reason));
        a6.performClick();
        Intent open = nextStarted(list);
        assertFalse(open.getBooleanExtra("state", true));

        ReviewDetailsActivity detail = start(ReviewDetailsActivity.class, open);
        idleUntil("the read mark", () -> "1".equals(application("a-6").get("reviewRead").getAsString()));
        idleUntil("the detail", () -> "照片不清晰".equals(text(detail.getWindow().getDecorView(), R.id.tv_review_detail_use_reason)));
        click(detail, R.id.tv_review_detail_start_upload);
        assertEquals("a-6", nextStarted(detail).getStringExtra("sealApplyId"));
        assertTrue(detail.isFinishing());

        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        ReviewUploadActivity upload = uploadWith(2);
        click(upload, R.id.tv_review_upload_submit);
        idleUntil("the reshoot", () -> "8".equals(application("a-6").get("status").getAsString()));
        assertEquals("2", application("a-6").get("reshootPicCount").getAsString());
        idleUntil("the upload started", upload::isFinishing);
        assertEquals(UploadImageService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        Set<String> queued = new HashSet<>();
        for (ImageBean image : DbControl.getInstance().selectAll()) {
            if ("rv-6".equals(image.getTaskId()) && "3".equals(image.getType())) {
                queued.add(image.getBackId());
                DbControl.getInstance().deleteData(image.getId()); // the database outlives this test
            }
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("sr-61", "sr-62")), queued);
    }

    @Test
    public void aReshootNeedsAsManyPicturesAsAsked() throws Exception {
        ReviewUploadActivity upload = uploadWith(1);
        click(upload, R.id.tv_review_upload_submit);
        assertEquals("请上传 2 张图片！", toast());
        assertEquals("7", application("a-6").get("status").getAsString());
    }

    @Test
    public void anIllegalStampHasNoReshoot() {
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
        copies("a-6", 21);
        ReviewActivity list = start(ReviewActivity.class, new Intent(app(), ReviewActivity.class));
        idleUntil("the first page", () -> count(list, R.id.rv_review_list) >= 20);
        row(list, R.id.rv_review_list, 19);
        idleUntil("the second page", () -> count(list, R.id.rv_review_list) == 22);
    }
}
