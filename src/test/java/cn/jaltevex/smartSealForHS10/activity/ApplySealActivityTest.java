/*
 * Drives the seal application form through AppTest's helpers and the test server's store. Each
 * test starts the form, fills it by clicks and typing, and starts each picker activity itself. It
 * then hands the picker's result code and intent back to the form with receiveResult. Tests check
 * the toast, the form's fields or the stored application rows. Pictures are JPEG files written
 * into Robolectric's media store, and background work is awaited by idling with idleUntil.
 */
package cn.jaltevex.smartSealForHS10.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.AppTest;
import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.activity.amap.SearchTextAddressActivity;
import cn.jaltevex.smartSealForHS10.activity.amap.ShareLocActivity;
import cn.jaltevex.smartSealForHS10.adapter.HistoryListAdapter;
import cn.jaltevex.smartSealForHS10.bean.HistoryListBean;
import cn.jaltevex.smartSealForHS10.service.UploadImageService;
import cn.pelveno.localalbum.common.LocalImageHelper;
import cn.pelveno.localalbum.ui.LocalAlbum;
import cn.pelveno.localalbum.ui.LocalAlbumDetail;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

/** The seal application form (ApplySealActivity) and the pickers it opens, as an applicant. */
public class ApplySealActivityTest extends AppTest {

    /**
     * Before every test the active network is set to a connected Wi-Fi network. Any code that asks
     * ConnectivityManager for the active network therefore sees Wi-Fi.
     */
    @Before
    public void onWifi() {
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void newApplicationIsHeldPendingAndItsPicturesArrive() throws Exception {
        login("common", "123456");
        ApplySealActivity form = start(ApplySealActivity.class, new Intent(app(), ApplySealActivity.class));
        // On an empty form, the toast shows the first check that fails, which here is the stamp
        // count.
        click(form, R.id.tv_apply_seal_submit);
        assertEquals("请填入用印次数", toast());

        choose(form, R.id.ll_apply_seal_choose_seal_type, R.id.rv_apply_seal_type, 0);
        assertEquals("公章", text(form, R.id.tv_apply_seal_choose_seal_type));
        type(form, R.id.et_apply_seal_stamp_num, "2");
        click(form, R.id.tv_apply_seal_stamp_time);
        // The tag is the date picker fragment's tag. Confirming with the positive button keeps the
        // date the picker opened on.
        confirmDate(form, "year_month_day");
        choose(form, R.id.ll_apply_seal_reason, R.id.rv_apply_seal_reason, 1);
        assertEquals("证明类", text(form, R.id.tv_apply_seal_reason));
        // The approver list reuses the id rv_apply_seal_reason, so the same list id appears for
        // two different pickers.
        choose(form, R.id.ll_apply_seal_approval, R.id.rv_apply_seal_reason, 0);
        assertEquals("赵审批", text(form, R.id.tv_apply_seal_approval));
        // the applicant's photo from the gallery, a document page from the album
        click(form, R.id.iv_apply_seal_add_user_pic);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery).performClick();
        Intent gallery = nextStarted(form);
        // receiveResult delivers the gallery pick to the form's onActivityResult, with a content
        // URI made by inGallery as the data.
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(inGallery("applicant.jpg")));
        addDocumentPageFromAlbum(form);
        // The counter shows 1 after one album page, even though the applicant photo was added
        // before it, so the photo is not counted there.
        assertEquals("文件拍照（已拍1/100张）", text(form, R.id.tv_apply_seal_pic_num));
        type(form, R.id.et_apply_seal_reason, "年度合同");
        click(form, R.id.tv_apply_seal_submit);

        // Submitting finishes the form only after the server replies, so this idles until
        // isFinishing becomes true.
        idleUntil("the form to close", form::isFinishing);
        JsonObject application = server.store.find("applications", "applyReason", "年度合同");
        // Status "0" is the pending state named in the test's name; the emergency test expects "1"
        // instead. The ids "s-1" and "u-4" belong to the seal and approver chosen above.
        assertEquals("0", application.get("status").getAsString());
        assertEquals("s-1", application.get("sealRegId").getAsString());
        assertEquals("证明类", application.get("applyReasonType").getAsString());
        assertEquals(2, application.get("applyTimes").getAsInt());
        assertEquals("u-4", application.get("curTaster").getAsString());
        // The pictures reach the store only once UploadImageService runs. The wait needs both the
        // one document page and a non-empty applicant avatar.
        upload();
        idleUntil("the pictures", () -> application.getAsJsonArray("docPics").size() == 1
                && !application.get("applicantUserAvatar").getAsString().isEmpty());
    }

    @Test
    public void emergencyApplicationIsGrantedAndOpensTheStampList() throws Exception {
        login("common", "123456");
        // apply_type 3000 gives the emergency variant: the seal-type row is hidden, the date
        // starts at tomorrow, and an emergency code is required.
        ApplySealActivity form = start(ApplySealActivity.class,
                new Intent(app(), ApplySealActivity.class).putExtra("apply_type", 3000));
        assertFalse(shown(form.findViewById(R.id.ll_apply_seal_choose_seal_type)));
        // 86400000 ms is 24 h, so this is the date one day from now, formatted the way the form
        // shows it.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
        assertEquals(tomorrow, text(form, R.id.tv_apply_seal_stamp_time));
        type(form, R.id.et_apply_seal_stamp_num, "1");
        choose(form, R.id.ll_apply_seal_reason, R.id.rv_apply_seal_reason, 2);
        click(form, R.id.tv_apply_seal_submit);
        assertEquals("请输入紧急用印码", toast());
        type(form, R.id.et_apply_seal_clament_code, "8848");
        click(form, R.id.tv_apply_seal_submit);

        // A granted emergency application opens StampListActivity instead of just closing the
        // form.
        assertEquals(StampListActivity.class.getName(), nextStarted(form).getComponent().getClassName());
        JsonObject application = server.store.find("applications", "flowCode", "8848");
        assertEquals("1", application.get("status").getAsString());
        assertEquals("公章", application.get("sealName").getAsString());
        assertEquals(tomorrow + " 00:00:00", application.get("applyDate").getAsString());
    }

    @Test
    public void rejectedApplicationReopensWithItsPicturesAndIsSentAgain() throws Exception {
        // The two pictures are added to the rejected application before the form opens, with paths
        // under the server's file endpoint. Together with the add tile, the strip should then hold
        // three items.
        JsonObject rejected = server.store.find("applications", "sealApplyId", "a-4");
        for (String id : new String[]{"p-1", "p-2"}) {
            JsonObject picture = new JsonObject();
            picture.addProperty("applyDocPicId", id);
            picture.addProperty("path", serverUrl + "/api/v1/public/file/image/a-4_1_" + id + ".jpg");
            rejected.getAsJsonArray("docPics").add(picture);
        }
        login("common", "123456");
        // the history row's "编辑"
        Activity history = Robolectric.buildActivity(Activity.class).setup().get();
        // Gson parses leniently here, accepting the unquoted names and single quotes. Status '9'
        // with COUNT_LIMIT is the row that shows "编辑".
        HistoryListBean.RowsBean row = new Gson().fromJson("{sealApplyId: 'a-4', status: '9', applyType: 'COUNT_LIMIT'}",
                HistoryListBean.RowsBean.class);
        HistoryListAdapter rows = new HistoryListAdapter(history, Collections.singletonList(row));
        RecyclerView.ViewHolder holder = rows.onCreateViewHolder(new FrameLayout(history), 0);
        rows.onBindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.tv_history_list_state).performClick();
        ApplySealActivity form = start(ApplySealActivity.class, nextStarted(history));
        RecyclerView strip = form.findViewById(R.id.isv_picture);
        // Three items are the two earlier pictures plus the add tile.
        idleUntil("the earlier pictures", () -> strip.getAdapter().getItemCount() == 3);
        assertEquals("3", text(form, R.id.et_apply_seal_stamp_num));
        assertEquals("公章", text(form, R.id.tv_apply_seal_choose_seal_type));
        assertEquals("合同类", text(form, R.id.tv_apply_seal_reason));

        // Layout is needed before getChildAt, since the strip only has child views after being
        // measured and laid out.
        layout(form);
        // Long-pressing the first picture asks for confirmation. Accepting it deletes p-1 on the
        // server, leaving p-2.
        strip.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the picture to go", () -> strip.getAdapter().getItemCount() == 2);
        assertEquals(1, rejected.getAsJsonArray("docPics").size());
        assertEquals("p-2", rejected.getAsJsonArray("docPics").get(0).getAsJsonObject().get("applyDocPicId").getAsString());
        click(form, R.id.tv_apply_seal_submit);
        idleUntil("the form to close", form::isFinishing);
        assertEquals("0", rejected.get("status").getAsString());
        // After resubmitting, the application is pending again and counts the one remaining
        // picture.
        assertEquals(1, rejected.get("docPicsCount").getAsInt());
    }

    @Test
    public void currentFixKeywordSearchAndPickedPointEachFillTheAddress() throws Exception {
        login("common", "123456");
        ApplySealActivity form = start(ApplySealActivity.class, new Intent(app(), ApplySealActivity.class));
        // Idling once lets the form settle its current position before the location row is tapped.
        // That position reaches the map as lat/lon extras.
        shadowOf(Looper.getMainLooper()).idle();
        click(form, R.id.tv_apply_seal_location);
        Intent place = nextStarted(form);
        assertEquals(39.9088, place.getDoubleExtra("lat", 0), 1e-6);
        assertEquals(116.3975, place.getDoubleExtra("lon", 0), 1e-6);
        ShareLocActivity map = start(ShareLocActivity.class, place);
        click(map, R.id.title_bar_right);
        Intent searchIntent = nextStarted(map);
        SearchTextAddressActivity search = start(SearchTextAddressActivity.class, searchIntent);
        click(search, R.id.mTvSearch);
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        type(search, R.id.mEtContent, "建国");
        AutoCompleteTextView keyword = search.findViewById(R.id.mEtContent);
        // Waits until the keyword box's autocomplete adapter holds two suggestions for "建国".
        idleUntil("the tips", () -> keyword.getAdapter() != null && keyword.getAdapter().getCount() == 2);
        click(search, R.id.mTvSearch);
        pickPlace(search, R.id.mRvSearchText, 0);
        // Results travel back up the chain one level at a time, from search to map and then from
        // map to form. Each level uses the result code and intent the child set.
        shadowOf(map).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        shadowOf(form).receiveResult(place, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("建国门公寓", text(form, R.id.tv_apply_seal_location));

        click(form, R.id.tv_apply_seal_location);
        place = nextStarted(form);
        map = start(ShareLocActivity.class, place);
        // The second time, a nearby place is picked straight from the map's own list, with no
        // search.
        pickPlace(map, R.id.rv_share_loc_list, 1);
        shadowOf(form).receiveResult(place, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("建国门写字楼", text(form, R.id.tv_apply_seal_location));
    }

    @Test
    public void eachMissingOrWrongFieldGetsItsOwnMessage() throws Exception {
        // As "operator", the form asks for the applicant's name and phone, which the "common"
        // account's form above never needed.
        login("operator", "123456");
        ApplySealActivity form = start(ApplySealActivity.class, new Intent(app(), ApplySealActivity.class));
        assertEquals("请填入申请人姓名", submit(form));
        type(form, R.id.et_apply_seal_name, "李操作");
        type(form, R.id.et_apply_seal_phone, "1380000");
        // Seven digits is too short for a mobile number.
        assertEquals("请输入正确的手机号", submit(form));
        type(form, R.id.et_apply_seal_phone, "13800000002");
        type(form, R.id.et_apply_seal_stamp_num, "10000");
        // 10000 is just over the limit of 9999. 99999999999, beyond int range, must give the same
        // message rather than a failure.
        assertEquals("用印次数不能大于9999", submit(form));
        type(form, R.id.et_apply_seal_stamp_num, "99999999999");
        assertEquals("用印次数不能大于9999", submit(form));
        type(form, R.id.et_apply_seal_stamp_num, "5");
        assertEquals("请选择用印时间", submit(form));
        // Choosing the time-limited mode replaces the single date with a start time and an end
        // time, each checked in turn.
        click(form, R.id.tv_apply_seal_seal_mode_limit_time);
        assertEquals("请选择用印起始时间", submit(form));
        click(form, R.id.tv_apply_seal_stamp_start_time);
        confirmDate(form, "year_month_day_hour_minute");
        assertEquals("请选择用印结束时间", submit(form));
        click(form, R.id.tv_apply_seal_stamp_end_time);
        confirmDate(form, "year_month_day_hour_minute");
        // With every field valid, the only remaining check is for document pictures.
        assertEquals("请选择文件图片！", submit(form));
    }

    /** Taps submit and returns the toast it shows. */
    private static String submit(ApplySealActivity form) {
        click(form, R.id.tv_apply_seal_submit);
        return toast();
    }

    /**
     * getChildAt counts laid-out children, not adapter positions. The position must therefore fall
     * within the first 1080×1920 screen of rows.
     */
    private static void pickPlace(Activity picker, int list, int position) {
        RecyclerView places = picker.findViewById(list);
        idleUntil("the places", () -> places.getAdapter().getItemCount() > position);
        layout(picker);
        places.getChildAt(position).performClick();
    }

    /** Picks the given row of the list that the form's row opens, and hands the choice back. */
    private static void choose(Activity form, int row, int list, int position) throws Exception {
        click(form, row);
        Intent started = nextStarted(form);
        Activity picker = start(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
        RecyclerView rows = picker.findViewById(list);
        idleUntil("the list", () -> rows.getAdapter().getItemCount() > position);
        layout(picker);
        rows.getChildAt(position).performClick();
        shadowOf(form).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Idling first commits the dialog fragment so it can be found by its tag. Idling after lets
     * the confirmed date reach the form's field.
     */
    private static void confirmDate(ApplySealActivity form, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The add tile, the chooser's album, a folder of LocalAlbum, a picture of LocalAlbumDetail. */
    private static void addDocumentPageFromAlbum(ApplySealActivity form) throws Exception {
        // This gives the album at least one folder, holding contract.jpg.
        inGallery("contract.jpg");
        // the album reloads the gallery at most every 30 s, a limit that earlier tests' albums share
        LocalImageHelper.getInstance().release();
        layout(form);
        RecyclerView strip = form.findViewById(R.id.isv_picture);
        // The last child in the strip is the add tile.
        strip.getChildAt(strip.getChildCount() - 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery).performClick();
        Intent albumIntent = nextStarted(form);
        LocalAlbum album = start(LocalAlbum.class, albumIntent);
        RecyclerView folders = album.findViewById(R.id.local_album_list);
        idleUntil("the album's folders", () -> folders.getAdapter().getItemCount() > 0);
        layout(album);
        folders.getChildAt(0).performClick();
        Intent detailIntent = nextStarted(album);
        LocalAlbumDetail detail = start(LocalAlbumDetail.class, detailIntent);
        layout(detail);
        ((RecyclerView) detail.findViewById(R.id.rv_local_album_detail)).getChildAt(0).performClick();
        // The title bar's right button confirms the selection and finishes the detail screen.
        click(detail, R.id.title_bar_right);
        assertTrue(detail.isFinishing());
        // The form started only LocalAlbum, so the detail screen's result code is delivered under
        // the album's intent, with no data intent.
        shadowOf(form).receiveResult(albumIntent, shadowOf(detail).getResultCode(), null);
    }

    /** Runs the upload service that the form started. */
    private static void upload() {
        // Robolectric does not run started services by itself, so the intent is taken here. It is
        // then run as startCommand with flags 0 and start id 1.
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(UploadImageService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UploadImageService.class, service).create().startCommand(0, 1);
    }

    /** A photo put in the device's gallery (the media store), by its content address. */
    private static Uri inGallery(String name) throws IOException {
        // The insert gives back a row whose DATA column holds a file path. The photo is written at
        // that path as a 64×48 JPEG, so anything decoding it finds a real image.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        try (Cursor row = app().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            file = new File(row.getString(0));
        }
        // The folder named in DATA may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return uri;
    }

    /**
     * Measuring the window at exactly 1080×1920 and laying it out makes each RecyclerView create
     * and bind its visible rows, so getChildAt has views to return.
     */
    static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /**
     * Reads the text of a TextView on the activity by id, for the asserts on the form's fields.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
