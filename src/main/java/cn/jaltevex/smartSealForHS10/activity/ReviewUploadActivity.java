/*
 * Lets the user re-shoot the pictures a seal application needs. It loads the application's detail
 * and shows the earlier failed pictures. It then collects exactly as many new pictures as there
 * are re-shoot ids and submits them. sendRequest must succeed first, because it sets applyId,
 * latestReviewRecordId, reviewPicIds and uploadNum, which tryToSubmit and sendUploadRequest read.
 * Picture choice goes through LocalAlbum with request code 2, and the LocalImageHelper singleton
 * carries the limit, current count, checked items and a result flag between the two screens. After
 * a successful submit the files are stored through DbControl and UploadImageService is started
 * according to the network type.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.pelveno.localalbum.common.LocalImageHelper;
import cn.pelveno.localalbum.ui.ImageScrollView;
import cn.pelveno.localalbum.ui.LocalAlbum;
import cn.pelveno.localalbum.ui.UrlImageScrollView;
import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.bean.DetailBean;
import cn.jaltevex.smartSealForHS10.bean.LoginBean;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.db.DbControl;
import cn.jaltevex.smartSealForHS10.service.UploadImageService;
import cn.jaltevex.smartSealForHS10.utils.FilePathUtils;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowDialog;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/***
 * 印章补拍照片的页面
 * **/
public class ReviewUploadActivity extends TitleBarActivity {
    /**
     * Holds the newly chosen pictures; its file list is what tryToSubmit counts against uploadNum
     * and what is handed to DbControl after a successful submit.
     */
    private ImageScrollView uploadImageScrollView;
    private UrlImageScrollView failedImageScrollView;
    private TextView tvFailedPic, tvNum;
    /**
     * All three come from the detail response; reviewPicIds stays null until sendRequest succeeds,
     * and tryToSubmit treats null as not loaded yet.
     */
    private String applyId, latestReviewRecordId, reviewPicIds;
    /**
     * Number of re-shoot ids, e.g. 3 for "a,b,c"; exactly this many pictures must be chosen before
     * the submit goes ahead.
     */
    private int uploadNum;
    /**
     * Filled in step with nameList from the pics field, so index i of both lists describes the
     * same failed picture.
     */
    private List<String> urlList = new ArrayList<>();
    private List<String> nameList = new ArrayList<>();

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_upload);
        setTitleBarText("补拍照片");
        initView();
        // The detail request starts only after initView, because its callback writes into the
        // views found there.
        sendRequest();
    }

    private void initView() {
        TextView tvSubmit = findViewById(R.id.tv_review_upload_submit);
        if (tvSubmit != null) {
            tvSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View v) {
                    tryToSubmit();
                }
            });
        }
        tvFailedPic = findViewById(R.id.tv_review_upload_failed_pic);
        failedImageScrollView = findViewById(R.id.url_sv_review_upload_failed);
        tvNum = findViewById(R.id.tv_review_upload_num);
        uploadImageScrollView = findViewById(R.id.isv_review_upload_pics);
        uploadImageScrollView.setOnDeleteListener(new ImageScrollView.OnDeleteListener() {
            @Override
            public void onDelete( final int pos) {
                new AlertDialog.Builder(mContext).setTitle("删除图片").setMessage("删除这张图片以重新添加").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog,  int which) {
                        dialog.dismiss();
                        uploadImageScrollView.getFiles().remove(pos);
                        uploadImageScrollView.getAdapter().notifyDataSetChanged();
                        // Keeps LocalImageHelper's current size equal to the pictures left, so the
                        // limit check before the next album visit gains one free slot for each
                        // deletion.
                        LocalImageHelper.getInstance().setCurrentSize(uploadImageScrollView.getFiles().size());
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog,  int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        uploadImageScrollView.setOnAddListener(new ImageScrollView.OnAddListener() {
            @Override
            public void onClick() {
                // Checked items are cleared so that onActivityResult adds only what is picked on
                // this visit, and the current size is synced so the album can compare current plus
                // checked against the total.
                LocalImageHelper.getInstance().getCheckedItems().clear();
                LocalImageHelper.getInstance().setCurrentSize(uploadImageScrollView.getFiles().size());
                // Only the exact value "0" opens the album directly; any other value, null
                // included, shows the gallery-or-camera chooser.
                if (TextUtils.equals("0", GlobalData.allowGallery)) {
                    Intent intent = new Intent(ReviewUploadActivity.this, LocalAlbum.class);
                    startActivityForResult(intent, 2);
                } else {
                    showPicSelectDialog();
                }
            }
        });
    }

    private void showPicSelectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        final View dialogView = View.inflate(mContext, R.layout.dialog_choose_image, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        final TextView tvGallery = dialogView.findViewById(R.id.tv_gallery);
        final TextView tvCamera = dialogView.findViewById(R.id.tv_camera);
        tvGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                dialog.dismiss();
                startActivityForResult(new Intent(mContext, LocalAlbum.class), 2);
            }
        });
        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                dialog.dismiss();
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                File file = FilePathUtils.getImageFile();
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContext, "cn.jaltevex.smartSealForHS10.fileProvider", file));
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                }
                // Refuses when the pictures already shown plus those checked reach the total. For
                // example, 2 shown plus 1 checked against a total of 3 gives only the toast.
                // Otherwise the album opens in camera-only mode, using the same request code 2.
                if ((LocalImageHelper.getInstance().getCurrentSize() + LocalImageHelper.getInstance().getCheckedItems().size()) >= LocalImageHelper.getInstance().getTotalSize()) {
                    ShowToast.shortTime("最多选择" + LocalImageHelper.getInstance().getTotalSize() + "张图片");
                } else {
                    startActivityForResult(new Intent(mContext, LocalAlbum.class).putExtra("onlyCamera", true), 2);
                }
            }
        });
        dialog.show();
    }

    private void tryToSubmit() {
        // 如果补拍id集合为空，不能提交
        if (reviewPicIds == null) {
            return;
        }
        // 如果上传图片集合和补拍id集合不相等，不能提交
        if (uploadNum != uploadImageScrollView.getFiles().size()) {
            ShowToast.shortTime("请上传 " + uploadNum + " 张图片！");
            return;
        }
        sendUploadRequest();
    }

    /**
     * 获取印章申请的详细信息
     **/
    private void sendRequest() {
        mProcessDialog.setTitle("正在拉取补拍信息").showNormal();
        String url = String.format(Locale.CHINA, "/api/v1/sealApply/detail/%s", getIntent().getStringExtra("sealApplyId"));
        getEnqueue(url, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed( String result) {
                mProcessDialog.dismiss();
                DetailBean detailBean = new Gson().fromJson(result, DetailBean.class);
                applyId = detailBean.getSealApplyId();
                latestReviewRecordId = detailBean.getLatestReviewRecordId();
                reviewPicIds = detailBean.getReshootRecordIds();
                // The three split(",") calls give the same count, so "a,b,c" sets the album limit,
                // the number shown and uploadNum all to 3.
                LocalImageHelper.getInstance().setTotalSize(reviewPicIds.split(",").length);
                tvNum.setText(String.valueOf(reviewPicIds.split(",").length)); // 设置需要补拍的数量
                uploadNum = reviewPicIds.split(",").length;
                // 按逗号或竖线拆分图片信息
                String[] pics = TextUtils.isEmpty(detailBean.getPics()) ? new String[0] : detailBean.getPics().split("[,|]");
                // 如果图片不为空并且长度大于0
                if (!TextUtils.isEmpty(detailBean.getPics()) && pics.length > 0) {
                    // 拆分结果中链接和名称交替出现

                    // 循环将链接添加
                    for (int i = 0; i < pics.length; i = i + 2) {
                        // Even indexes hold links. "u1,n1|u2,n2" splits to [u1, n1, u2, n2],
                        // giving links u1 and u2 here and names n1 and n2 below. An odd count
                        // leaves one more link than names.
                        urlList.add(pics[i]);
                    }
                    // 循环将名称添加
                    for (int i = 1; i < pics.length; i = i + 2) {
                        nameList.add(pics[i]);
                    }
                    // 添加文件名和地址
                    failedImageScrollView.addFiles(urlList, nameList);
                } else {
                    // 否则，图片的区域就不显示了
                    tvFailedPic.setVisibility(View.GONE);
                    // This branch is also taken when pics holds only separators, e.g. ",,",
                    // because split drops trailing empty strings and returns no elements.
                    failedImageScrollView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                mProcessDialog.dismiss();
                // Without the detail there is nothing to submit against, so the screen closes.
                ShowToast.shortTime("873-" + errorMsg);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every album launch here uses code 2. The outcome is read from LocalImageHelper's result
        // flag, not from resultCode, and the flag is reset so a later return does not add the same
        // checked items again.
        if (requestCode == 2) {
            if (LocalImageHelper.getInstance().isResultOk()) {
                LocalImageHelper.getInstance().setResultOk(false);
                // 获取选择的图片
                List<LocalImageHelper.LocalFile> checked = LocalImageHelper.getInstance().getCheckedItems();
                // 添加到显示界面
                uploadImageScrollView.addFiles(checked);
            }
        }
    }

    /**
     * 提交申请
     **/
    private void sendUploadRequest() {
        // 拼装url
        String url = "/api/v1/sealApply/" + applyId + "/" + latestReviewRecordId + "/reshoot";
        // 存放请求参数
        Map<String, String> params = new HashMap<>();
        // 图片数量
        params.put("picCount", String.valueOf(uploadImageScrollView.getFiles().size()));
        // Only the picture count is posted here; the files themselves are passed to DbControl in
        // the success callback.
        mProcessDialog.setTitle("正在提交补拍信息").showNormal();
        postJsonEnqueue(url, params, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed( String result) {
                mProcessDialog.dismiss();
                // The re-shoot ids and chosen files are stored together with the fixed first
                // argument "3", the review record id and the user id read from the saved login
                // JSON.
                String[] ids = reviewPicIds.split(",");
                List<String> strings = new ArrayList<>();
                Collections.addAll(strings, ids);
                List<LocalImageHelper.LocalFile> files = uploadImageScrollView.getFiles();
                LoginBean loginBean = new Gson().fromJson(SPUtil.getString("login_json"), LoginBean.class);
                DbControl.getInstance().insertData("3", latestReviewRecordId, loginBean.getUserLogin().getId() + "", strings, files);
                ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                // On Wi-Fi the service starts at once. On mobile data the user either starts it or
                // leaves without it, and both choices close the screen. With no active network, or
                // another network type, the screen stays open with the data already stored.
                if (netInfo != null) {
                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) { // wifi状态下
                        mContext.startService(new Intent(mContext, UploadImageService.class));
                        mActivity.finish();
                    } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) { // 移动网络
                        ShowDialog.showSelectDialog(mContext, "警告", "您当前正在使用移动网络，将会产生大量流量", "推荐在WIFI下上传",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick( View v) {
                                        mContext.startService(new Intent(mContext, UploadImageService.class));
                                        mActivity.finish();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick( View v) {
                                        mActivity.finish();
                                    }
                                });
                    }
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                // The screen stays open after a failed submit, keeping the chosen pictures so the
                // user can submit again.
                mProcessDialog.dismiss();
                ShowToast.shortTime("874-" + errorMsg);
            }
        });
    }
}
