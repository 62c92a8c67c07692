/*
 * Screen for creating a user account: it collects name, phone, password, department and a role
 * from a spinner, plus an optional cropped avatar, and posts them as JSON to the user-add
 * endpoint. The avatar flow chains activity results. A camera shot (request 1) or a gallery pick
 * (request 0) goes to startPhotoZoom, which launches a crop (request 2). The crop writes to the
 * shared temp file, which is then decoded into the bitmap field. The save button checks fields in
 * a fixed order and stops at the first failure with a toast, then encodes the bitmap and maps the
 * spinner position to a role code.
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
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.utils.DisplayUtil;
import cn.jaltevex.smartSealForHS10.utils.MD5Util;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.utils.PhoneNumCheck;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;
import cn.jaltevex.smartSealForHS10.view.RoundImgView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AddUserActivity extends TitleBarActivity implements View.OnClickListener {
    private EditText username, realname, password, phone, department;
    private AppCompatSpinner usertype;
    private RoundImgView avatar;
    private TextView cancel, save;

    /**
     * Single scratch file at the external storage root, reused as both the camera's output and the
     * crop's output, so each new shot or crop overwrites the last one.
     */
    private String filePath = Environment.getExternalStorageDirectory().getPath() + "/temp.jpg";
    private File tempFile = new File(filePath);
    private Bitmap bitmap;
    /**
     * Content or file URI for tempFile, chosen in onCreate and handed to the camera as its output
     * target.
     */
    private Uri imageUri;

    /**
     * Built on the first avatar tap and reused on later taps.
     */
    private AlertDialog dialog;
    /**
     * Spinner position of the chosen role; it starts at 0, matching the spinner's first entry, and
     * is turned into a role code only on save.
     */
    private int userType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user);
        setTitleBarText("添加用户 ");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            //7.0以上版本获取Uri通过FileProvider
            imageUri = FileProvider.getUriForFile(mContext, "cn.jaltevex.smartSealForHS10.fileProvider", tempFile);
        } else {
            imageUri = Uri.fromFile(tempFile);
        }

        initView();
    }

    public void initView() {
        username = (EditText) findViewById(R.id.et_add_user_username);
        realname = (EditText) findViewById(R.id.et_add_user_realname);
        password = (EditText) findViewById(R.id.et_add_user_pwd);
        phone = (EditText) findViewById(R.id.et_add_user_phone);
        usertype = (AppCompatSpinner) findViewById(R.id.sp_add_user_type);
        avatar = (RoundImgView) findViewById(R.id.riv_add_user_avatar);
        cancel = (TextView) findViewById(R.id.tv_add_user_cancel);
        save = (TextView) findViewById(R.id.tv_add_user_save);
        department = (EditText) findViewById(R.id.et_add_user_department);

        // Order matters: the switch on userType in onClick maps positions 0, 1 and 2 to role codes
        // in this same order.
        String UserTypes[] = {"设备管理员", "设备操作员", "普通用印人"};
        //自定义adapter，改变spinner的样式
        ArrayAdapter<String> testAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, UserTypes) {

            @Override
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setTextSize(17);
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                // Dropdown rows are built from getView's row, then given 16dp padding on every
                // side and 14sp text, smaller than the 17sp used in the closed spinner.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setPadding(DisplayUtil.dp2px(16), DisplayUtil.dp2px(16), DisplayUtil.dp2px(16), DisplayUtil.dp2px(16));
                view.setTextSize(14);
                return view;
            }
        };
        testAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        usertype.setAdapter(testAdapter);
        usertype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Only the position is kept; the label text is never read back.
                userType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        avatar.setOnClickListener(this);
        cancel.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than cancel is processed, including one with no data intent; the try
        // blocks below absorb that case by logging the exception.
        if (resultCode == RESULT_CANCELED)// 取消时不处理
            return;
        Uri uri;
        switch (requestCode) {
            // Gallery pick: the chosen image's URI goes straight to the crop step.
            case 0:
                // 从相册取图片
                try {
                    uri = data.getData();
                    startPhotoZoom(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Camera shot: no URI comes back because the camera wrote to tempFile, so null tells
            // startPhotoZoom to read that file.
            case 1:
                // 相机拍照
                try {
                    startPhotoZoom(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Crop finished: its output was written to filePath, so decoding that file yields the
            // final avatar that save will encode.
            case 2:
                try {
                    bitmap = BitmapFactory.decodeFile(filePath);
                    avatar.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Launches the system crop action on uri for a square 400 by 400 JPEG, written back to
     * filePath instead of being returned in the result intent, and delivers request code 2 to
     * onActivityResult.
     */
    public void startPhotoZoom(Uri uri) {
        if (uri == null) {// 图片数据为null时，从拍照保存的文件读取
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at half width and height, a quarter of the pixels, before inserting into the
            // media store; for example, a 4000 by 3000 photo becomes 2000 by 1500.
            options.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            // Inserting into the media store gives a content URI that the crop app can read, in
            // place of the raw file path.
            uri = Uri.parse(MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bitmap, null, null));
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra(
                "output",
                Uri.fromFile(new File(filePath)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // With return-data off, the cropped image comes back only through the output file, not as
        // a bitmap extra.
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.riv_add_user_avatar:
                if (dialog == null) {
                    dialog = new AlertDialog.Builder(this).setItems(new String[]{"相机", "相册"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Item 0 is the camera, which writes its picture to imageUri; item 1
                            // opens the gallery picker.
                            if (which == 0) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);// 传递路径
                                startActivityForResult(intent, 1);
                            } else {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_PICK);// 打开相册
                                intent.setType("image/*");// 图片
                                startActivityForResult(intent, 0);
                            }
                        }
                    }).create();
                }
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                break;
            case R.id.tv_add_user_cancel:
                finish();
                break;

            case R.id.tv_add_user_save:
                String username1 = username.getText().toString();
                String realname1 = realname.getText().toString();
                String phone1 = phone.getText().toString();
                String password1 = password.getText().toString();
                String department1 = department.getText().toString();

                if (TextUtils.isEmpty(username1)) {
                    ShowToast.shortTime("用户名不能为空");
                    return;
                }

                if (TextUtils.isEmpty(realname1)) {
                    ShowToast.shortTime("真实姓名不能为空");
                    return;
                }

                // Phone is optional: only a non-empty value has to pass the mobile number check.
                if (!(TextUtils.isEmpty(phone1))) {
                    if (!PhoneNumCheck.isMobileNo(phone1)) {
                        ShowToast.shortTime("请输入正确的手机号");
                        return;
                    }
                }

                if (TextUtils.isEmpty(password1)) {
                    ShowToast.shortTime("密码不能为空");
                    return;
                } else {
                    // Only passwords shorter than 6 characters are rejected here; this method does
                    // not check the upper bound named in the message.
                    if (password1.length() < 6) {
                        ShowToast.shortTime("请输入6~20位密码");
                        return;
                    }
                }

                if (TextUtils.isEmpty(department1)) {
                    ShowToast.shortTime("请输入部门");
                    return;
                }

                String avatarBase64;

                // If no avatar was chosen, an empty string is sent in the avatar field.
                if (bitmap == null) {
                    avatarBase64 = "";
                } else {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    // JPEG at quality 100, then Base64 with DEFAULT flags, which wraps the output
                    // with line breaks.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    byte[] data = os.toByteArray();
                    avatarBase64 = Base64.encodeToString(data, 0, data.length, Base64.DEFAULT);
                }

                Map<String, String> params = new HashMap<>();

                String userTyperesult = "";

                switch (userType) {
                    case 0:
                        userTyperesult = "EQUIP_ADMIN";
                        break;
                    case 1:
                        userTyperesult = "EQUIP_OPERATOR";
                        break;
                    case 2:
                        userTyperesult = "EQUIP_COMMON_USER";
                        break;
                    // An out-of-range position leaves the role code empty.
                    default:
                        break;
                }

                params.put("userName", username1);
                params.put("phone", phone1);
                params.put("realName", realname1);
                params.put("avatar", avatarBase64);
                params.put("userType", userTyperesult);
                // Only the MD5Util digest of the password goes into the request map; the plain
                // text is not put there.
                params.put("password", MD5Util.MD5(password1));
                params.put("department", department1);

                // The progress dialog is dismissed in both callbacks; the screen closes only on
                // success, and a failure shows the server message prefixed with 801.
                mProcessDialog.setTitle("正在添加用户").showNormal();
                postJsonEnqueue("/api/v1/user/userManage/add", params, new OkHttpUtil.NetCallBack() {
                    @Override
                    public void onSucceed(String result) {
                        mProcessDialog.dismiss();
                        ShowToast.shortTime("添加用户成功");
                        finish();
                    }

                    @Override
                    public void onFailed(String error) {
                        mProcessDialog.dismiss();
                        ShowToast.shortTime("801-" + error);
                    }
                });
                break;
        }
    }
}
