/*
 * Lets the user attach photos to a seal-use application and queue them for upload, one photo for
 * each use record passed in the arguments. The record count sets the photo limit in the shared
 * LocalImageHelper singleton. This fragment and the album screen both read and write that
 * singleton's current size, checked items and result flag. Photos come back through
 * onActivityResult with request code 2 into the ImageScrollView, and its file count decides
 * whether the upload button is enabled. Pressing upload compares that count with the record count,
 * stores each photo against its record in the local database, then starts UploadImageService or
 * not depending on the network type, and closes the activity.
 */
package cn.jaltevex.smartSealForHS10.fragment;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelveno.localalbum.common.LocalImageHelper;
import cn.pelveno.localalbum.ui.ImageScrollView;
import cn.pelveno.localalbum.ui.LocalAlbum;
import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.activity.UpWarnInfo;
import cn.jaltevex.smartSealForHS10.application.SmartSeal;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.db.DbControl;
import cn.jaltevex.smartSealForHS10.service.UploadImageService;
import cn.jaltevex.smartSealForHS10.utils.FilePathUtils;
import cn.jaltevex.smartSealForHS10.utils.LogUtil;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowDialog;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * @Description: 上传签章图片碎片
 */
public class StampImgFragment extends TitleBarFragment implements View.OnClickListener {

    /**
     * Taken from the UpWarnInfo singleton when the fragment is constructed; onDestroy later calls
     * the static UpWarnInfo.upgrandWarnInfo().
     */
    private UpWarnInfo upWarnInfo;
    /**
     * Ids of the use records to pair with photos; photo i is stored against recordIds.get(i), so
     * this count is both the photo limit and the upload target.
     */
    private ArrayList<String> recordIds;
    private String applyId;
    TextView tvBreak;
    TextView tvUpload;
    private ImageScrollView uploadScrollView;

    public StampImgFragment() {
        upWarnInfo = UpWarnInfo.getInstance();
    }

    /**
     * Takes a bundle carrying "applyId" and the "recordIds" string list, which
     * findViewInThisFunction reads back.
     */
    public static StampImgFragment getInstance(Bundle bundle) {
        StampImgFragment signingFragment = new StampImgFragment();
        signingFragment.setArguments(bundle);
        return signingFragment;
    }

    @Override
    public int setLayoutResource() {
        return R.layout.fragment_stamp_img;
    }

    @Override
    public void findViewInThisFunction(View view) {

        Bundle bundle = getArguments();
        // Without arguments the fragment shows error 8028 and finishes the host activity.
        if (bundle != null) {
            applyId = bundle.getString("applyId");
            recordIds = bundle.getStringArrayList("recordIds");
        } else {
            ShowToast.shortTime("8028-获取用印申请信息失败");
            mActivity.finish();
        }
        setTitleBarText("上传图片");

        initView(view);
    }

    private void initView(View view) {

        tvBreak = (TextView) view.findViewById(R.id.tv_stamp_break);
        tvBreak.setOnClickListener(this);
        tvUpload = (TextView) view.findViewById(R.id.tv_stamp_upload_picture);

        tvUpload.setOnClickListener(this);
        // The upload button starts gray and unclickable. onActivityResult enables it once at least
        // one photo is present, and deleting the last photo disables it again.
        tvUpload.setBackgroundResource(R.drawable.sl_bg_gray1_gray2_corner4);
        tvUpload.setClickable(false);

        uploadScrollView = (ImageScrollView) view.findViewById(R.id.isv_stamp_upload);

        LogUtil.d("-----------recordIds 0 :" + recordIds.size());

        //设置最大上传图片数量
        LocalImageHelper.getInstance().setTotalSize(recordIds.size());

        uploadScrollView.setOnAddListener(new ImageScrollView.OnAddListener() {
            @Override
            public void onClick() {
                // When allowGallery is "0" the chooser dialog is skipped. Checked items are
                // cleared and the current size is synced to the photos shown before the album
                // opens in camera-only mode, so its limit counts only photos already in the strip.
                if (TextUtils.equals("0", GlobalData.allowGallery)) {
                    LocalImageHelper.getInstance().getCheckedItems().clear();
                    LocalImageHelper.getInstance().setCurrentSize(uploadScrollView.getFiles().size());
                    //TODO:这里配置相册是否可用了
                    startActivityForResult(new Intent(mContext, LocalAlbum.class).putExtra("onlyCamera", true), 2);
                } else {
                    showPicSelectDialog();
                }
            }
        });

        uploadScrollView.setOnDeleteListener(new ImageScrollView.OnDeleteListener() {
            @Override
            public void onDelete(final int pos) {
                new AlertDialog.Builder(mContext).setTitle("删除图片")
                        .setMessage("删除这张图片以重新添加")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // pos comes from the scroll view. Removing it, refreshing the
                                // adapter and re-syncing currentSize keeps the album's count of
                                // free slots in step with the strip.
                                uploadScrollView.getFiles().remove(pos);
                                uploadScrollView.getAdapter().notifyDataSetChanged();
                                LocalImageHelper.getInstance().setCurrentSize(uploadScrollView.getFiles().size());
                                if (uploadScrollView.getFiles().size() == 0) {
                                    tvUpload.setBackgroundResource(R.drawable.sl_bg_gray1_gray2_corner4);
                                    tvUpload.setClickable(false);
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        // When skipping is not allowed, the skip button is hidden and the upload button's margins
        // are zeroed so it fills the freed space.
        if ("0".equals(GlobalData.canSkipPhoto)) {
            tvBreak.setVisibility(View.GONE);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) tvUpload.getLayoutParams();
            param.setMargins(0, 0, 0, 0);
            tvUpload.setLayoutParams(param);
        }

        LogUtil.d("-----------recordIds 1 :" + recordIds.size());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.tv_stamp_break:
                // Skipping only finishes the activity after confirmation; nothing is stored or
                // uploaded.
                ShowDialog.showSelectDialog(mContext, "跳过上传", "你确定要跳过上传吗", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mActivity.finish();
                    }
                });

                break;

            case R.id.tv_stamp_upload_picture:
                LogUtil.d("-----------recordIds 2 :" + recordIds.size());
                int fileSize = uploadScrollView.getFiles().size();

                LogUtil.d("-----------fileSize  :" + fileSize);

                // Cases with 3 records: 0 records finishes at once; 0 photos either shows a notice
                // (skipping not allowed) or goes on with nothing to store; 2 photos asks for
                // confirmation showing 共2张; 4 photos is refused; exactly 3 photos uploads.
                if (recordIds.size() == 0) {
                    mActivity.finish();
                } else if (fileSize == 0) {
                    if ("0".equals(GlobalData.canSkipPhoto)) {
                        ShowDialog.showConfirmDialog(mContext, "上传图片", "未上传图片", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    } else {
                        //上传图片
                        tryToUploadImages();
                    }
                } else if (fileSize < recordIds.size()) {
                    ShowDialog.showSelectDialog(mContext, "上传图片", "图片数量不足你确定要上传吗", String.format(Locale.CHINA, "共%d张", fileSize), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //上传图片
                            tryToUploadImages();
                        }
                    });
                } else if (fileSize > recordIds.size()) {
                    // Refusing more photos than records also keeps recordIds.get(i) in
                    // tryToUploadImages within range.
                    ShowDialog.showConfirmDialog(mContext, "上传图片", "图片数量不可大于用印次数", null);
                } else {//fileSize == recordIds.size()
                    //上传图片
                    tryToUploadImages();
                }

                break;
        }
    }

    /**
     * Inserts each photo into the local database with type "2", the apply id, the saved user_id
     * and the record id at the same position. It then decides whether to start UploadImageService.
     * On Wi-Fi the service starts and the activity finishes. On mobile data a warning lets the
     * user either start it or just finish. With no active network it finishes without starting the
     * service, and any other network type leaves the screen open.
     */
    private void tryToUploadImages() {
        List<LocalImageHelper.LocalFile> files = uploadScrollView.getFiles();
        for (int i = 0; i < files.size(); i++) {

            //图片入库
            DbControl.getInstance().insertData("2", applyId, SPUtil.getString("user_id"), recordIds.get(i), files.get(i).getPath());
        }

        ConnectivityManager cm = (ConnectivityManager) SmartSeal.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);    // 获取网络的连接情况
        NetworkInfo net = null;
        if (cm != null) {
            net = cm.getActiveNetworkInfo();    // 获取当前活动网络的连接信息
        }
        if (net != null) {
            if (net.getType() == ConnectivityManager.TYPE_WIFI) {
                mContext.startService(new Intent(getActivity(), UploadImageService.class));
                mActivity.finish();
            } else if (net.getType() == ConnectivityManager.TYPE_MOBILE) {

                ShowDialog.showSelectDialog(mContext, "警告", "您当前正在使用移动网络，将会产生大量流量", "推荐在WIFI下上传", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mContext.startService(new Intent(mContext, UploadImageService.class));
                        mActivity.finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.finish();
                    }
                });
            }
        } else {
            mActivity.finish();
        }

    }

    /**
     * 弹出相机和相册选择框
     */
    private void showPicSelectDialog() {
        // Builds the camera/album chooser from dialog_choose_image; each choice dismisses the
        // dialog before launching with request code 2.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View inflate = View.inflate(mContext, R.layout.dialog_choose_image, null);
        builder.setView(inflate);
        final AlertDialog dialog = builder.create();
        TextView tvGallery = (TextView) inflate.findViewById(R.id.tv_gallery);
        TextView tvCamera = (TextView) inflate.findViewById(R.id.tv_camera);
        tvGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivityForResult(new Intent(mContext, LocalAlbum.class), 2);
            }
        });

        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File imageFile = FilePathUtils.getImageFile();
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//临时授予读取权限
                }
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContext, "cn.jaltevex.smartSealForHS10.fileProvider", imageFile));
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                }
                // The limit counts photos already in the strip plus items still checked in the
                // helper. For example, a total of 3 with 2 current and 1 checked gives 3 ≥ 3, so
                // only a toast appears. Below the limit the album opens in camera-only mode.
                if (LocalImageHelper.getInstance().getCurrentSize() + LocalImageHelper.getInstance().getCheckedItems().size() >= LocalImageHelper.getInstance().getTotalSize()) {
                    ShowToast.shortTime("最多选择" + LocalImageHelper.getInstance().getTotalSize() + "张图片");
                } else {
                    startActivityForResult(new Intent(mContext, LocalAlbum.class).putExtra("onlyCamera", true), 2);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs every time this fragment is destroyed, including after an upload, a skip or the
        // 8028 exit.
        UpWarnInfo.upgrandWarnInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every album launch here uses request code 2. The outcome is read from the helper's
        // isResultOk flag rather than from resultCode. The flag is cleared at once, so a later
        // return without a new selection adds nothing.
        if (requestCode == 2) {
            if (LocalImageHelper.getInstance().isResultOk()) {
                LocalImageHelper.getInstance().setResultOk(false);
                //获取选中的图片
                List<LocalImageHelper.LocalFile> files = LocalImageHelper.getInstance().getCheckedItems();

                //给当前已有的图片个数赋值
                LocalImageHelper.getInstance().setCurrentSize(uploadScrollView.getFiles().size());
                uploadScrollView.addFiles(files);
            }

            // Checked on every return, even when nothing new was picked, so photos added earlier
            // keep the button enabled.
            if (uploadScrollView.getFiles().size() > 0) {
                tvUpload.setBackgroundResource(R.drawable.sl_bg_blue1_blue2_corner4);
                tvUpload.setClickable(true);
            }


        }
    }
}
