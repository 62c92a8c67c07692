/*
 * Edits the user's profile: the fields start from the intent extras, and the avatar is taken with
 * the camera or picked from the gallery, cropped to a 400x400 JPEG and decoded into bitmap.
 * Request codes tie the steps together: 0 (gallery) and 1 (camera) both hand an image URI to
 * startPhotoZoom, which starts the crop with code 2, and code 2 reads the cropped file back.
 * tempFile receives both the camera photo and the crop output, so each new pick overwrites it.
 * Submit needs a non-null bitmap, which only a completed crop sets, so the avatar loaded from the
 * URL alone does not satisfy it.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.utils.GlideApp;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;
import cn.jaltevex.smartSealForHS10.view.RoundImgView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Describe 编辑个人信息
 */
public class EditSelfInfoActivity extends TitleBarActivity implements View.OnClickListener {

    private RoundImgView avatar;
    private EditText username;
    private EditText realname;
    private EditText phone;
    private Button submit;

    private AlertDialog dialog;
    private RelativeLayout setImgLayout;
    private Bitmap bitmap;

    File tempFile = new File(Environment.getExternalStorageDirectory().getPath() + "/temp.jpg");
    Uri imageUri = Uri.fromFile(tempFile);
    /** 拍照的输出：7.0以上版本通过FileProvider */
    Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_self_info);
        setTitleBarText("编辑信息");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //7.0以上版本获取Uri通过FileProvider
            cameraUri = FileProvider.getUriForFile(mContext, "cn.jaltevex.smartSealForHS10.fileProvider", tempFile);
        } else {
            cameraUri = imageUri;
        }
        initView();
        setData();
    }

    public void initView() {
        avatar = (RoundImgView) findViewById(R.id.edit_info_avatar);
        username = (EditText) findViewById(R.id.edit_info_username);
        realname = (EditText) findViewById(R.id.edit_info_realname);
        phone = (EditText) findViewById(R.id.edit_info_phone);
        submit = (Button) findViewById(R.id.edit_info_submit);
        setImgLayout = (RelativeLayout) findViewById(R.id.edit_info_pic);
        setImgLayout.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    public void setData() {
        Bundle bundle = getIntent().getExtras();
        String avatarUrl = bundle.getString("avatar");

        // Glide shows the default avatar drawable while the URL loads; this never sets bitmap.
        GlideApp.with(this).load(avatarUrl).placeholder(R.drawable.iv_avatar_default).into(avatar);
        username.setText(bundle.getString("username"));
        realname.setText(bundle.getString("realname"));
        phone.setText(bundle.getString("phone"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled step is ignored, which leaves the previous avatar and bitmap in place.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 0://从相册中获取
                    try {
                        // The gallery returns the picked image's URI in the result intent, and
                        // that URI goes straight to cropping.
                        startPhotoZoom(data.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1://从相机中获取
                    try {
                        // The camera wrote straight to cameraUri through EXTRA_OUTPUT, so no data
                        // from the result intent is used here.
                        startPhotoZoom(cameraUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2://裁剪配置
                    try {
                        // With return-data false the crop app writes to imageUri, so the image is
                        // decoded from that file; the extras check only decides whether reading is
                        // tried.
                        if (data.getExtras() != null) {
                            // Cleared first, so if the file cannot be read or decoded, bitmap
                            // stays null and submit asks for an avatar again instead of sending an
                            // older image.
                            bitmap = null;
                            try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                                bitmap = BitmapFactory.decodeStream(in);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            avatar.setImageBitmap(bitmap);//显示
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 图片裁剪功能
     */
    public void startPhotoZoom(Uri uri) {
        // A null uri is only logged; the crop request below is still sent with it.
        if (uri == null) {
            Log.i("tag", "The uri is not exist.");
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Lets the crop app read content URIs such as the camera's FileProvider URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        //设置宽高比
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //设置裁剪图片宽高
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        // These two flags let the crop app enlarge small selections to reach the 400x400 output.
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        //裁剪路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        //输出格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The cropped image comes back through the file at imageUri, not as a bitmap in the result
        // intent, and case 2 relies on this.
        intent.putExtra("return-data", false);

        // Code 2 is the crop case in onActivityResult.
        startActivityForResult(intent, 2);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_info_pic:
                // The chooser is built once and reused; the isShowing check stops a second tap
                // from showing it twice.
                if (dialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    dialog = builder.setItems(new String[]{"相机", "相册"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the index of the tapped item: 0 is the first label (the
                            // camera), and any other index opens the gallery.
                            if (which == 0) {//相机
                                Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                                // The camera writes the full photo to cameraUri, which case 1 then
                                // crops.
                                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                                startActivityForResult(getImageByCamera, 1);
                            } else {//相册
                                Intent pickImage = new Intent();
                                pickImage.setAction(Intent.ACTION_PICK);
                                pickImage.setType("image/*");//相片类型
                                startActivityForResult(pickImage, 0);
                            }
                        }
                    }).create();
                }
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                break;

            case R.id.edit_info_submit:
                String usernameStr = username.getText().toString();
                String realnameStr = realname.getText().toString();
                String phoneStr = phone.getText().toString();
                // Checks run in order and only the first failure is reported; for example, with
                // username and phone both empty only the username message appears.
                if (TextUtils.isEmpty(usernameStr)) {
                    ShowToast.shortTime("用户名不能为空");
                } else if (TextUtils.isEmpty(realnameStr)) {
                    ShowToast.shortTime("真实姓名不能为空");
                } else if (TextUtils.isEmpty(phoneStr)) {
                    ShowToast.shortTime("手机号不能为空");
                } else if (bitmap == null) {
                    ShowToast.shortTime("请选择头像");
                } else {

                    /*******发送修改个人信息的请求*********/
                    //获取id
                    String userId = SPUtil.getString("user_id");
                    //输出流字节流
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    //压缩
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    //字节流
                    byte[] bitmapByte = stream.toByteArray();
                    //获取bitmap的base64编码
                    String avatarBase64 = android.util.Base64.encodeToString(bitmapByte, 0, bitmapByte.length, Base64.DEFAULT);
                    //请求参数
                    Map<String, String> params = new HashMap<>();
                    params.put("id", userId);
                    params.put("userName", usernameStr);
                    params.put("phone", phoneStr);
                    params.put("realName", realnameStr);
                    params.put("avatar", avatarBase64);
                    // Success closes the screen; failure keeps the form and shows the server
                    // message prefixed with 854.
                    postJsonEnqueue("/api/v1/user/personInfo", params, new OkHttpUtil.NetCallBack() {
                        @Override
                        public void onSucceed(String json) {
                            ShowToast.shortTime("修改个人信息成功");
                            finish();
                        }

                        @Override
                        public void onFailed(String errorMessage) {
                            ShowToast.shortTime("854-"+errorMessage);
                        }
                    });
                }
                break;
        }
    }

}
