/*
 * Collects a seal-use application, checks it, and posts it to the server. It also stores the
 * applicant photo and document photos in a local database and starts a background upload service
 * for them. The screen opens in one of three modes: count-limited, time-limited, or emergency
 * (chosen by the "apply_type" intent extra). The mode, the user type and the equipment type from
 * the saved login JSON decide which rows are visible and which fields are sent. On submit, the
 * form is validated first. The normal modes then fetch the approver list (and may ask the user to
 * pick one) before posting. Emergency mode posts straight to a separate endpoint with its code.
 * When a "sealApplyId" extra is present, a rejected application is loaded and prefilled so it can
 * be resubmitted under the same id.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.pelveno.localalbum.common.LocalImageHelper;
import cn.pelveno.localalbum.ui.ImageScrollView;
import cn.pelveno.localalbum.ui.LocalAlbum;
import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.activity.amap.AMapLocUtils;
import cn.jaltevex.smartSealForHS10.activity.amap.ShareLocActivity;
import cn.jaltevex.smartSealForHS10.application.SmartSeal;
import cn.jaltevex.smartSealForHS10.bean.ApplyRejectedBean;
import cn.jaltevex.smartSealForHS10.bean.DetailBean;
import cn.jaltevex.smartSealForHS10.bean.LoginBean;
import cn.jaltevex.smartSealForHS10.bean.SealApplyIdBean;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.db.DbControl;
import cn.jaltevex.smartSealForHS10.db.ImageBean;
import cn.jaltevex.smartSealForHS10.service.UploadImageService;
import cn.jaltevex.smartSealForHS10.utils.BitmapUtils;
import cn.jaltevex.smartSealForHS10.utils.LogUtil;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.utils.PhoneNumCheck;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowDialog;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;
import cn.jaltevex.smartSealForHS10.utils.TextLengthWatch;
import cn.jaltevex.smartSealForHS10.widget.ShSwitchView;

import com.amap.api.location.AMapLocation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ApplySealActivity extends TitleBarActivity implements View.OnClickListener {

    private ImageScrollView imageScrollView;
    private TextView tvTitleRemark;
    private LinearLayout llApplySealRootLayout;
    private TextView tvApplySealSealModeLimitCount, tvApplySealSealModeLimitTime;
    private LinearLayout llApplySealApplyMode, llName, llPhone, llClamentCode, llSeires;
    private LinearLayout llChooseType, llChooseTypeNeed, llReason, llAddUserPic, llApproval;
    private EditText etName, etPhone, etStampNum, etClamentCode;
    private TextView lengthLimit, tvStampTime, tvStampTimeStartTime, tvStampTimeEndTime, tvPicNum, tvChooseType;
    private ShSwitchView shSwitchView, shSeires;
    private TextView tvReason, tvSubmit, tvApprovalTips, tvApproval, tvLocation;
    private EditText etReason;
    private ImageView ivAddUserPic;
    private Spinner spUsers;
    /**
     * Paths of the applicant photo. Both photo result branches clear the list before adding, so it
     * holds zero or one path. Validation and the post-submit database insert only look at whether
     * it is empty and at index 0.
     */
    private List<String> userPathList = new ArrayList<>();
    /**
     * Id of the chosen seal. It starts empty so validation and the approver button can detect "no
     * seal chosen". It is set by the single-seal auto pick, the seal chooser result or a reloaded
     * rejected application.
     */
    private String applySealTypeId = "";
    private String applySealReasonId;
    private String applySealApprovalId;
    private String imagePath;
    /**
     * The request codes below route onActivityResult. Document photos use the literal 0x02 instead
     * of a named constant.
     */
    private final int APPLY_SEAL_TYPE = 4001;
    private final int APPLY_SEAL_REASON = 0x7d1;
    /**
     * The three APPLY_MODE values are the possible states of applyMode. Count and time map to the
     * server strings "COUNT_LIMIT" and "TIME_LIMIT". Emergency is sent through its own endpoint.
     */
    private final int APPLY_MODE_COUNT = 1000;
    private final int APPLY_MODE_TIME = 2000;
    private final int APPLY_MODE_CLAMENT = 3000;
    private final int APPLY_SEAL_APPROVAL = 5001;
    private final int APPLY_SEAL_LOCATION = 7001;
    /**
     * Defaults to count mode. initView overwrites it through the mode buttons, or with the
     * emergency mode when the intent asks for it. onCreate reads it only after initView has run.
     */
    private int applyMode = APPLY_MODE_COUNT;
    private final int CAMERA_USER = 1001, GALLERY_USER = 3001;
    /**
     * Derived once in onCreate. The first flag comes from the stored user type; the other two come
     * from the equipment type in the login JSON ("0" and "3" respectively).
     */
    private boolean isCommonUser = false, isMachineUser = false, isHS10user = false;
    /**
     * Set to "select" when the server returns more than one approver. That makes
     * sendRequestToApplyWithApproval show a chooser. Nothing resets it, so later submits in the
     * same screen keep showing the chooser.
     */
    private String approvalStatus = "";
    /**
     * Id of the application being edited. dealWithRejected replaces this initial value with the
     * intent extra, which is null when the extra is absent. It is sent unchanged as "sealApplyId"
     * in both submit requests.
     */
    private String sealApplyId = "";
    /**
     * Approvers from the last obtainCkecker reply. It is cleared on each successful reply, and the
     * chooser dialog indexes into it by the clicked position.
     */
    private List<ApplySealApprovalActivity.ApprovalReason> approvalList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_seal);
        setTitleBarText("用印申请");
        // Parses the cached login reply on every start. Its equipment type drives the HS10 and
        // machine flags here, and it is parsed again at submit time for the embed flag.
        LoginBean loginBean = new Gson().fromJson(SPUtil.getString("login_json"), LoginBean.class);
        isCommonUser = TextUtils.equals("EQUIP_COMMON_USER", SPUtil.getString("user_type"));
        isMachineUser = TextUtils.equals("0", loginBean.getEquipRegisterInfo().getEquipType());
        isHS10user = TextUtils.equals("3", loginBean.getEquipRegisterInfo().getEquipType());
        // initView must run before the mode check below, because it is what switches applyMode to
        // the emergency mode.
        initView();
        // Caps the shared image picker at 100 document photos. That matches the "/100" shown in
        // the photo counter text.
        LocalImageHelper.getInstance().setTotalSize(100);
        LogUtil.d("---equipType:" + loginBean.getEquipRegisterInfo().getEquipType());
        LogUtil.d("---userType:" + SPUtil.getString("user_type"));
        // Emergency applications skip the seal list fetch, because the seal chooser row is hidden
        // in that mode and no seal id is required.
        if (applyMode != APPLY_MODE_CLAMENT) {
            if (isCommonUser || isHS10user) {
                sendRequestToFetchApplySeal();
            }
        }
        // Runs after initView so the views exist before a rejected application is written into
        // them.
        dealWithRejected();
        // Asynchronously records the current position. The coordinates and city code become the
        // starting point handed to the location picker. They are sent with the application only
        // after a location has been picked.
        new AMapLocUtils().getLonLat(this, new AMapLocUtils.LonLatListener() {
            @Override
            public void getLonLat(AMapLocation aMapLocation) {
                mLongitude = aMapLocation.getLongitude();
                mLatitude = aMapLocation.getLatitude();
                cityCode = aMapLocation.getCityCode();
            }
        });
    }

    /**
     * Binds every view, wires the listeners and fills the recent-user spinner. It then applies the
     * role- and mode-dependent visibility. The order matters: changeUI and the mode button click
     * both rely on views bound earlier in this method.
     */
    private void initView() {
        llApplySealRootLayout = (LinearLayout) findViewById(R.id.ll_apply_seal_root_layout);
        tvApplySealSealModeLimitCount = (TextView) findViewById(R.id.tv_apply_seal_seal_mode_limit_count);
        tvApplySealSealModeLimitTime = (TextView) findViewById(R.id.tv_apply_seal_seal_mode_limit_time);
        llApplySealApplyMode = (LinearLayout) findViewById(R.id.ll_apply_seal_apply_mode);
        llName = (LinearLayout) findViewById(R.id.ll_apply_seal_name);
        etName = (EditText) findViewById(R.id.et_apply_seal_name);
        llPhone = (LinearLayout) findViewById(R.id.ll_apply_seal_phone);
        etPhone = (EditText) findViewById(R.id.et_apply_seal_phone);
        etStampNum = (EditText) findViewById(R.id.et_apply_seal_stamp_num);
        tvStampTime = (TextView) findViewById(R.id.tv_apply_seal_stamp_time);
        tvStampTimeStartTime = (TextView) findViewById(R.id.tv_apply_seal_stamp_start_time);
        tvStampTimeEndTime = (TextView) findViewById(R.id.tv_apply_seal_stamp_end_time);
        tvPicNum = (TextView) findViewById(R.id.tv_apply_seal_pic_num);
        lengthLimit = (TextView) findViewById(R.id.tv_apply_number_limit);
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a full 11-character number triggers the lookup. When the local recent-user
                // table knows that phone number, the matching name is filled in automatically.
                if (etPhone.getText().toString().trim().length() == 11) {
                    if (DbControl.getInstance().hasUserByTele(etPhone.getText().toString().trim())) {
                        etName.setText(DbControl.getInstance().getNameByTele(etPhone.getText().toString().trim()));
                    }
                }
            }
        });
        llClamentCode = (LinearLayout) findViewById(R.id.ll_apply_seal_clament_code);
        etClamentCode = (EditText) findViewById(R.id.et_apply_seal_clament_code);
        llAddUserPic = (LinearLayout) findViewById(R.id.ll_apply_seal_user_photo);
        ivAddUserPic = (ImageView) findViewById(R.id.iv_apply_seal_add_user_pic);
        spUsers = (Spinner) findViewById(R.id.sp_apply_seal_users);
        // Recent applicants from the local database, each formatted as one string holding a name
        // and a phone separated by a space. The same strings are shown in the spinner and split
        // again on selection.
        final List<String> userList = DbControl.getInstance().selectRecentUsers();
        // A blank first entry lets the spinner show no selection. Picking it clears name and phone
        // for non-common users.
        userList.add(0, "");
        String[] items = new String[userList.size()];
        String[] strings = userList.toArray(items);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, strings);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spUsers.setAdapter(arrayAdapter);
        spUsers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if ("".equals(userList.get(i))) {
                    if (!isCommonUser) {
                        etName.setText("");
                        etPhone.setText("");
                    }
                } else {
                    String name = userList.get(i);
                    // An entry "<name> <phone>" splits on the first space into index 0 (the name)
                    // and index 1 (the phone). A name that itself contains a space would shift
                    // these parts.
                    String[] strings = name.split(" ");
                    etName.setText(strings[0]);
                    etPhone.setText(strings[1]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        tvTitleRemark = (TextView) findViewById(R.id.tv_title_remark);
        // GlobalData.remarkRequired is "0" when the remark is optional. Any other value is used as
        // the remark title here and in the "please enter" toast during validation.
        if (!TextUtils.equals("0", GlobalData.remarkRequired)) {
            tvTitleRemark.setText(GlobalData.remarkRequired);
        }
        //企业用户隐藏常用人选择，填入本人姓名和电话
        if (!isCommonUser) {
            llName.setVisibility(View.VISIBLE);
            llPhone.setVisibility(View.VISIBLE);
        } else {
            // Common users cannot pick from recent users. Their own stored real name and phone are
            // filled in, and validation then only checks that both are non-empty.
            llName.setVisibility(View.VISIBLE);
            llPhone.setVisibility(View.VISIBLE);
            spUsers.setVisibility(View.GONE);
            etName.setText(SPUtil.getString("real_name"));
            etPhone.setText(SPUtil.getString("PHONE"));
        }
        llChooseType = (LinearLayout) findViewById(R.id.ll_apply_seal_choose_seal_type);
        tvChooseType = (TextView) findViewById(R.id.tv_apply_seal_choose_seal_type);
        llChooseTypeNeed = (LinearLayout) findViewById(R.id.ll_apply_seal_choose_seal_type_need);
        shSwitchView = (ShSwitchView) findViewById(R.id.sw_apply_seal_choose_seal_type_need);
        // Both switches start off, so the embed flag defaults to "0" wherever it follows the
        // switch, and the batch flag is sent as "0" unless the user turns it on.
        shSwitchView.setOn(false);
        shSeires = (ShSwitchView) findViewById(R.id.sw_apply_seal_seires);
        shSeires.setOn(false);
        llSeires = (LinearLayout) findViewById(R.id.ll_apply_seal_seires);
        shSwitchView.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                // The batch row is tied to this switch only for equipment type "0". For other
                // types, toggling it changes just the embed flag sent later.
                String equipType = SPUtil.getString("equip_type");
                if (TextUtils.equals(equipType, "0")) {
                    if (isOn) {
                        llSeires.setVisibility(View.VISIBLE);
                    } else {
                        llSeires.setVisibility(View.GONE);
                    }
                }
            }
        });
        llReason = (LinearLayout) findViewById(R.id.ll_apply_seal_reason);
        tvReason = (TextView) findViewById(R.id.tv_apply_seal_reason);
        tvApprovalTips = (TextView) findViewById(R.id.tv_apply_seal_approval_tips);
        llApproval = (LinearLayout) findViewById(R.id.ll_apply_seal_approval);
        tvApproval = (TextView) findViewById(R.id.tv_apply_seal_approval);
        tvLocation = (TextView) findViewById(R.id.tv_apply_seal_location);
        etReason = (EditText) findViewById(R.id.et_apply_seal_reason);
        tvSubmit = (TextView) findViewById(R.id.tv_apply_seal_submit);
        tvStampTime.setOnClickListener(this);
        tvStampTimeStartTime.setOnClickListener(this);
        tvStampTimeEndTime.setOnClickListener(this);
        ivAddUserPic.setOnClickListener(this);
        llChooseType.setOnClickListener(this);
        llReason.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        tvLocation.setOnClickListener(this);
        llApproval.setOnClickListener(this);
        imageScrollView = (ImageScrollView) findViewById(R.id.isv_picture);
        // The length filter caps input at 100 characters. Because of that, the counter below turns
        // red exactly when the cap is reached and can never show more than 100.
        etReason.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        etReason.addTextChangedListener(new TextLengthWatch(100));
        etReason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Formats the typed length into the counter string. For example, 37 characters
                // renders the number_limit_100 template with 37.
                lengthLimit.setText(String.format(getString(R.string.number_limit_100), s.toString().length()));
                if (s.toString().length() == 100) {
                    lengthLimit.setTextColor(Color.RED);
                } else {
                    lengthLimit.setTextColor(Color.BLACK);
                }
            }
        });
        // The delete confirmation branches on whether the photo already exists on the server.
        // Photos loaded from a rejected application carry an applyDocPicId and must be deleted
        // remotely first. Newly picked photos are only removed from the list.
        imageScrollView.setOnDeleteListener(new ImageScrollView.OnDeleteListener() {
            @Override
            public void onDelete(final int pos) {
                new AlertDialog.Builder(mContext)
                        .setTitle("删除图片")
                        .setMessage("删除这张图片以重新添加")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                //没有加入预申请列表中
                                if (TextUtils.isEmpty(imageScrollView.getFiles().get(pos).getApplyDocPicId())) {
                                    imageScrollView.getFiles().remove(pos);
                                    imageScrollView.getAdapter().notifyDataSetChanged();
                                    tvPicNum.setText("文件拍照（已拍" + imageScrollView.getFiles().size() + "张，最多100张文件图片）");
                                    // Keeps the album helper's count in sync, so the next pick can
                                    // add only up to 100 minus the photos still shown.
                                    LocalImageHelper.getInstance().setCurrentSize(imageScrollView.getFiles().size());
                                } else {
                                    sendRequestToDeleteFile(imageScrollView.getFiles().get(pos).getApplyDocPicId(), pos);
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
            }
        });
        imageScrollView.setOnAddListener(new ImageScrollView.OnAddListener() {
            @Override
            public void onClick() {
                // Drops focus from the text fields before leaving for the album, so no field keeps
                // the soft keyboard focus when the screen returns.
                etName.clearFocus();
                etPhone.clearFocus();
                etStampNum.clearFocus();
                etReason.clearFocus();
                // Clears the previous album selection so only newly checked images are added on
                // return. The current count is passed along so the album enforces the 100-photo
                // total.
                LocalImageHelper.getInstance().getCheckedItems().clear();
                LocalImageHelper.getInstance().setCurrentSize(imageScrollView.getFiles().size());
                // When allowGallery is "0", the album opens in camera-only mode directly.
                // Otherwise the user first picks between gallery and camera.
                if (TextUtils.equals("0", GlobalData.allowGallery)) {
                    startActivityForResult(new Intent(mContext, LocalAlbum.class).putExtra("onlyCamera", true), 0x02);
                } else {
                    showPicSelectDialog(false);
                }
            }
        });
        changeUI();
        tvApplySealSealModeLimitCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvApplySealSealModeLimitCount.setSelected(true);
                tvApplySealSealModeLimitTime.setSelected(false);
                tvApplySealSealModeLimitCount.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                tvApplySealSealModeLimitTime.setTextColor(ContextCompat.getColor(mContext, R.color.blue1));
                applyMode = APPLY_MODE_COUNT;
                // Children 5 and 6 of the root layout are the count-mode rows; 7 and 8 are the
                // time-mode rows. These are positional indexes, so adding or reordering rows in
                // activity_apply_seal changes which rows are toggled here and in the emergency
                // setup.
                llApplySealRootLayout.getChildAt(5).setVisibility(View.VISIBLE);
                llApplySealRootLayout.getChildAt(6).setVisibility(View.VISIBLE);
                llApplySealRootLayout.getChildAt(7).setVisibility(View.GONE);
                llApplySealRootLayout.getChildAt(8).setVisibility(View.GONE);
            }
        });
        tvApplySealSealModeLimitTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvApplySealSealModeLimitCount.setSelected(false);
                tvApplySealSealModeLimitTime.setSelected(true);
                tvApplySealSealModeLimitCount.setTextColor(ContextCompat.getColor(mContext, R.color.blue1));
                tvApplySealSealModeLimitTime.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                applyMode = APPLY_MODE_TIME;
                llApplySealRootLayout.getChildAt(7).setVisibility(View.VISIBLE);
                llApplySealRootLayout.getChildAt(8).setVisibility(View.VISIBLE);
                llApplySealRootLayout.getChildAt(5).setVisibility(View.GONE);
                llApplySealRootLayout.getChildAt(6).setVisibility(View.GONE);
            }
        });
        // Puts the form into count mode with consistent button colors and row visibility. A
        // rejected application or the emergency setup below may then override it.
        tvApplySealSealModeLimitCount.performClick();
        //如果是紧急用印
        if (getIntent().getIntExtra("apply_type", APPLY_MODE_COUNT) == APPLY_MODE_CLAMENT) {
            // Emergency mode hides the mode selector and the seal chooser. It reuses the
            // count-mode rows and shows the emergency code row and the embed switch row.
            applyMode = APPLY_MODE_CLAMENT;
            llApplySealApplyMode.setVisibility(View.GONE);
            llApplySealRootLayout.getChildAt(5).setVisibility(View.VISIBLE);
            llApplySealRootLayout.getChildAt(6).setVisibility(View.VISIBLE);
            llApplySealRootLayout.getChildAt(7).setVisibility(View.GONE);
            llApplySealRootLayout.getChildAt(8).setVisibility(View.GONE);
            llClamentCode.setVisibility(View.VISIBLE);
            llChooseType.setVisibility(View.GONE);
            llChooseTypeNeed.setVisibility(View.VISIBLE);
            llSeires.setVisibility(View.GONE);
            // The stamp date is fixed to tomorrow in yyyy-MM-dd form, and the picker is disabled
            // so the user cannot change it.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 1);
            Date time = calendar.getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String format = sdf.format(time);
            tvStampTime.setText(format);
            tvStampTime.setEnabled(false);
            tvPicNum.setText("文件关键页拍照 （已拍0/100张）");
        }
    }

    /**
     * Sets the seal chooser and embed switch rows from the stored user type and equipment type.
     * For admin and operator users, type "0" shows only the switch (with the batch row following
     * it), "1" hides both, and "3" shows both. Any other type keeps the layout defaults. Common
     * users always get the chooser with the switch hidden; the switch may be shown later by the
     * seal's own type.
     */
    private void changeUI() {
        if (TextUtils.equals("EQUIP_ADMIN", SPUtil.getString("user_type")) ||
                TextUtils.equals("EQUIP_OPERATOR", SPUtil.getString("user_type"))) {
            String equipType = SPUtil.getString("equip_type");
            switch (equipType) {
                case "0":
                    llChooseType.setVisibility(View.GONE);
                    llChooseTypeNeed.setVisibility(View.VISIBLE);
                    if (shSwitchView.isOn()) {
                        llSeires.setVisibility(View.VISIBLE);
                    } else {
                        llSeires.setVisibility(View.GONE);
                    }
                    break;
                case "1":
                    llChooseType.setVisibility(View.GONE);
                    llChooseTypeNeed.setVisibility(View.GONE);
                    break;
                case "3":
                    llChooseType.setVisibility(View.VISIBLE);
                    llChooseTypeNeed.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            if (isCommonUser) {
                llChooseType.setVisibility(View.VISIBLE);
                llChooseTypeNeed.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Deletes a document photo on the server and removes it locally only after success, so a
     * failed request leaves the list unchanged. The position is the one captured when the delete
     * dialog opened.
     */
    private void sendRequestToDeleteFile(String id, final int pos) {
        mProcessDialog.setTitle("正在同步服务器").showNormal();
        Map<String, String> map = new HashMap<>();
        map.put("applyDocPicId", id);
        postJsonEnqueue(String.format(Locale.CHINA, "/api/v1/sealApply/deletePic/%s", id), map, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String message) {
                mProcessDialog.dismiss();
                imageScrollView.getFiles().remove(pos);
                imageScrollView.getAdapter().notifyDataSetChanged();
                tvPicNum.setText("文件拍照（已拍" + imageScrollView.getFiles().size() + "张，最多100张文件图片）");
                LocalImageHelper.getInstance().setCurrentSize(imageScrollView.getFiles().size());
            }

            @Override
            public void onFailed(String errorMsg) {
                mProcessDialog.dismiss();
                ShowToast.shortTime("8001-" + errorMsg);
            }
        });
    }

    /*获取审核员列表*/
    private void sendRequestToFetchApplySealApproval() {
        // Despite the name, this holds the typed stamp count, which is sent as applyTimes.
        String stampTime = etStampNum.getText().toString();
        // Any mode other than count maps to "TIME_LIMIT". The emergency mode never uses this
        // string because it takes the other branch below.
        String applyMode = this.applyMode == APPLY_MODE_COUNT ? "COUNT_LIMIT" : "TIME_LIMIT";
        String embedEquipOutFlag = "1";
        String equipType = new Gson().fromJson(SPUtil.getString("login_json"), LoginBean.class)
                .getEquipRegisterInfo().getEquipType();
        // The embed flag follows the switch for equipment types "0" and "3" and is always "1" for
        // type "1". For other types, common users get the switch value only while the switch row
        // is visible, and everyone else gets "1". Example: type "2", common user, row hidden gives
        // "1". The same rule is repeated in both submit methods and in the approver button
        // handler.
        switch (equipType) {
            case "0":
                embedEquipOutFlag = shSwitchView.isOn() ? "1" : "0";
                break;
            case "1":
                embedEquipOutFlag = "1";
                break;
            case "3":
                embedEquipOutFlag = shSwitchView.isOn() ? "1" : "0";
                break;
            default:
                if (isCommonUser) {
                    embedEquipOutFlag = llChooseTypeNeed.isShown() ? shSwitchView.isOn() ? "1" : "0" : "1";
                }
                break;
        }
        final String startTime = tvStampTimeStartTime.getText().toString();
        final String endTime = tvStampTimeEndTime.getText().toString();
        // The normal modes first ask the server for the approvers matching this seal, reason,
        // count, mode and time range. Emergency applications skip approval and post directly.
        if (this.applyMode != APPLY_MODE_CLAMENT) {
            getEnqueue(String.format(Locale.CHINA,
                    "/api/v1/sealApply/obtainCkecker?sealId=%s&applyReasonTypeId=%s&applyTimes=%s&embedEquipOutFlag=%s&applyType=%s&applyStartTimeReal=%s&applyEndTimeReal=%s",
                    applySealTypeId, applySealReasonId, stampTime, embedEquipOutFlag, applyMode, startTime, endTime), new OkHttpUtil.NetCallBack() {
                @Override
                public void onSucceed(String message) {
                    approvalList.clear();
                    ApplySealApprovalActivity.ReasonListBean reasonListBean = new Gson()
                            .fromJson(message, ApplySealApprovalActivity.ReasonListBean.class);
                    // An approver list is used only when checkerExisted is "1" and the list is
                    // non-empty. Otherwise a toast is shown and nothing is submitted.
                    if (!TextUtils.equals("1", reasonListBean.getCheckerExisted())) {
                        ShowToast.shortTime("审核人列表为空");
                    } else {
                        if (reasonListBean.getAuditList() == null || reasonListBean.getAuditList().isEmpty()) {
                            ShowToast.shortTime("审核人列表为空");
                        } else {
                            approvalList.addAll(reasonListBean.getAuditList());
                            // A single approver is chosen automatically. With several, the user
                            // picks one in a dialog before the submit request is sent.
                            if (approvalList.size() == 1) {
                                applySealApprovalId = approvalList.get(0).getAuditID();
                            } else {
                                //弹出审核员选择对话框
                                approvalStatus = "select";
                            }
                            sendRequestToApplyWithApproval();
                        }
                    }
                }

                @Override
                public void onFailed(String errorMsg) {
                    ShowToast.shortTime("8073-" + errorMsg);
                }
            });
        } else {
            LogUtil.d("提交紧急用印");
            sendRequestToApplyClamentStamp();
        }
    }

    /*获取申请类型列表*/
    private void sendRequestToFetchApplySeal() {
        mProcessDialog.setTitle("正在获取审核员列表").showNormal();
        // Fetches the seals the user may apply for. When exactly one comes back, it is preselected
        // and the chooser row is made unclickable. With zero or several, the choice is left to the
        // user.
        getEnqueue("/api/v1/sealApply/getSealTypeList", new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String message) {
                mProcessDialog.dismiss();
                final ApplySealTypeActivity.TypeListBean typeListBean = new Gson()
                        .fromJson(message, ApplySealTypeActivity.TypeListBean.class);
                if (typeListBean != null) {
                    if (typeListBean.getSealList() == null) {
                        LogUtil.d("印章列表为空");
                        return;
                    }
                    if (typeListBean.getSealList().size() == 1) {
                        applySealTypeId = typeListBean.getSealList().get(0).getSealID();
                        tvChooseType.setText(typeListBean.getSealList().get(0).getSealName());
                        // The seal's type decides whether the embed switch row is shown to common
                        // and HS10 users: "0" and "2" show it, "1" hides it. Other values leave it
                        // as it is.
                        String need = typeListBean.getSealList().get(0).getSealType();
                        LogUtil.d("---need:" + need);
                        //企业用户或HS10用户
                        if (isCommonUser || isHS10user) {
                            switch (need) {
                                case "0":
                                    llChooseTypeNeed.setVisibility(View.VISIBLE);
                                    break;
                                case "1":
                                    llChooseTypeNeed.setVisibility(View.GONE);
                                    break;
                                case "2":
                                    llChooseTypeNeed.setVisibility(View.VISIBLE);
                                    break;
                            }
                        }
                        // Calling setClickable(false) after the click listener was set turns off
                        // clicks on the chooser row, because the user has nothing to choose.
                        llChooseType.setClickable(false);
                    }
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                mProcessDialog.dismiss();
                ShowToast.shortTime(errorMsg);
            }
        });
    }

    /**
     * Only runs when the screen was opened to resubmit a rejected application. It loads that
     * application and fills the form with it. The cancellable progress dialog lets the user
     * abandon the wait.
     */
    private void dealWithRejected() {
        sealApplyId = getIntent().getStringExtra("sealApplyId");
        if (TextUtils.isEmpty(sealApplyId)) {
            return;
        }
        mProcessDialog.setTitle("正在获取申请信息").showWithCancel();
        getEnqueue(String.format(Locale.CHINA, "/api/v1/sealApply/rejectDetail/%s", sealApplyId), new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String message) {
                mProcessDialog.dismiss();
                ApplyRejectedBean applyRejectedBean = new Gson().fromJson(message, ApplyRejectedBean.class);
                setData(applyRejectedBean);
            }

            @Override
            public void onFailed(String errorMsg) {
                mProcessDialog.dismiss();
                ShowToast.shortTime("802-" + errorMsg);
            }
        });
    }

    private void setData(ApplyRejectedBean bean) {
        // Clicking the mode button first switches the visible rows, so the count or time fields
        // filled next are the ones on screen.
        if (TextUtils.equals(bean.getApplyType(), "COUNT_LIMIT")) {
            tvApplySealSealModeLimitCount.performClick();
            etStampNum.setText(bean.getApplyTimes());
            tvStampTime.setText(bean.getApplyDate());
        } else {
            tvApplySealSealModeLimitTime.performClick();
            tvStampTimeStartTime.setText(bean.getApplyStartTime());
            tvStampTimeEndTime.setText(bean.getApplyEndTime());
        }
        etName.setText(bean.getApplicantUserName());
        etPhone.setText(bean.getPhone());
        tvChooseType.setText(bean.getSealName());
        applySealTypeId = bean.getSealRegId();
        // The embed switch is restored as on only when the stored flag is exactly "1".
        shSwitchView.setOn(TextUtils.equals("1", bean.getEmbedEquipOutFlag()));
        tvReason.setText(bean.getApplyReasonTypeName());
        applySealReasonId = bean.getApplyReasonTypeId();
        // The applicant avatar is only displayed from its URL. userPathList is not filled here, so
        // validation can still demand a new applicant photo when avatars are required.
        Glide.with(mContext)
                .asBitmap()
                .load(bean.getApplicantUserAvatar())
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        ivAddUserPic.setImageBitmap(resource);
                    }
                });
        List<LocalImageHelper.LocalFile> list = new ArrayList<>();
        // Each server photo keeps its applyDocPicId. That id makes the delete dialog remove it on
        // the server instead of only locally.
        for (ApplyRejectedBean.ApplyDocPicListEntity entity : bean.getApplyDocPicList()) {
            LocalImageHelper.LocalFile localFile = new LocalImageHelper.LocalFile();
            localFile.setApplyDocPicId(entity.getApplyDocPicId());
            localFile.setOriginalUri(entity.getPath());
            localFile.setThumbnailUri(entity.getPath());
            list.add(localFile);
        }
        imageScrollView.addFiles(list);
        tvPicNum.setText("文件拍照（已拍" + imageScrollView.getFiles().size() + "/100张）");
        etReason.setText(bean.getApplyReason());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d("destroy");
        // Releases the shared image helper's state, so a later screen starts without this screen's
        // selections or count.
        LocalImageHelper.getInstance().release();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_apply_seal_stamp_time:
                showDataPickerDialog();
                break;
            case R.id.tv_apply_seal_stamp_start_time:
                showDataPickerDialogStartTime();
                break;
            case R.id.tv_apply_seal_stamp_end_time:
                showDataPickerDialogEndTime();
                break;
            case R.id.ll_apply_seal_choose_seal_type:
                startActivityForResult(new Intent(mContext, ApplySealTypeActivity.class),
                        APPLY_SEAL_TYPE);
                break;
            case R.id.ll_apply_seal_reason:
                startActivityForResult(new Intent(mContext, ApplySealReasonActivity.class),
                        APPLY_SEAL_REASON);
                break;
            // Submission is debounced. A click is accepted only when more than 500 ms have passed
            // since the last submit that passed validation. Clicks that fail validation do not
            // restart the window.
            case R.id.tv_apply_seal_submit:
                //屏蔽500ms内的点击
                if (System.currentTimeMillis() - exitTime > 500) {
                    //提交申请
                    if (checkApplyReasonable()) {
                        sendRequestToFetchApplySealApproval();
                        exitTime = System.currentTimeMillis();
                    }
                }
                break;
            case R.id.iv_apply_seal_add_user_pic:
                showPicSelectDialog(true);
                break;
            case R.id.ll_apply_seal_approval:
                // 如果是通用设备用户且未选择用印
                if (isCommonUser && TextUtils.isEmpty(applySealTypeId)) {
                    // The toast and early return happen only when the user is both a common user
                    // and an HS10 user and no seal is chosen. In every other case the approver
                    // chooser opens, even with an empty seal id.
                    if (isHS10user) {
                        ShowToast.shortTime("请先选择所用印章");
                        return;
                    }
                }
                // The approver list takes the same query values as the one fetched on submit.
                String equipType = new Gson().fromJson(SPUtil.getString("login_json"), LoginBean.class)
                        .getEquipRegisterInfo().getEquipType();
                // A compact form of the embed flag rule. The flag is "0" only when it follows the
                // switch and the switch is off. Example: type "3" with the switch off gives "0";
                // type "1" gives "1" whatever the switch says.
                boolean embedBySwitch = TextUtils.equals("0", equipType) || TextUtils.equals("3", equipType)
                        || (!TextUtils.equals("1", equipType) && isCommonUser && llChooseTypeNeed.isShown());
                startActivityForResult(new Intent(mContext, ApplySealApprovalActivity.class)
                        .putExtra("which_apply_seal_type_id", applySealTypeId)
                        .putExtra("applyReasonTypeId", applySealReasonId)
                        .putExtra("applyTimes", etStampNum.getText().toString())
                        .putExtra("embedEquipOutFlag", embedBySwitch && !shSwitchView.isOn() ? "0" : "1")
                        .putExtra("applyType", applyMode == APPLY_MODE_COUNT ? "COUNT_LIMIT" : "TIME_LIMIT")
                        .putExtra("applyStartTimeReal", tvStampTimeStartTime.getText().toString())
                        .putExtra("applyEndTimeReal", tvStampTimeEndTime.getText().toString()), APPLY_SEAL_APPROVAL);
                break;
            case R.id.tv_apply_seal_location:
                // Hands the last known position to the location picker as its starting point. The
                // result returns under the location request code.
                Intent intent = new Intent(mContext, ShareLocActivity.class);
                intent.putExtra("lon", mLongitude);
                intent.putExtra("lat", mLatitude);
                intent.putExtra("cityCode", cityCode);
                startActivityForResult(intent, APPLY_SEAL_LOCATION);
                break;
        }
    }

    /**
     * Shows the approver chooser when several approvers exist. Otherwise it submits straight away.
     * The dialog has no item preselected (-1). Pressing submit without tapping a name sends
     * whatever approver id was held before, which may be null.
     */
    private void sendRequestToApplyWithApproval() {
        if (TextUtils.equals("select", approvalStatus)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            TextView title = new TextView(mActivity);
            title.setText("请选择审核员");
            title.setTextSize(16);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setTextColor(Color.BLACK);
            // Converts 1 dp to pixels so the title padding scales with the screen. On a density of
            // 2.0 the padding becomes 32, 48, 24 and 0 pixels.
            float mDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
            title.setPadding((int) (mDensity * 16f), (int) (mDensity * 24f), (int) (mDensity * 12f), 0);
            builder.setCustomTitle(title);
            List<String> ll = new ArrayList<>();
            for (int i = 0; i < approvalList.size(); i++) {
                ll.add(approvalList.get(i).getAuditName());
            }
            builder.setSingleChoiceItems(new ArrayAdapter(mActivity, android.R.layout.simple_list_item_single_choice, ll), -1
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            applySealApprovalId = approvalList.get(which).getAuditID();
                        }
                    });
            builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    sendRequestToApplyStamp();
                }
            });
            builder.show();
        } else {
            sendRequestToApplyStamp();
        }
    }

    /**
     * Date-only picker for the count-mode stamp day. It cannot go earlier than now, and it writes
     * yyyy-MM-dd text that is sent as applyDate.
     */
    private void showDataPickerDialog() {
        new TimePickerDialog.Builder()
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                        String text = sdf.format(new Date(millseconds));
                        tvStampTime.setText(text);
                    }
                })
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .setTitleStringId("请选择时间")
                .setYearText("年")
                .setMonthText("月")
                .setDayText("日")
                .setHourText("时")
                .setMinuteText("分")
                .setCyclic(false)
                .setMinMillseconds(System.currentTimeMillis())
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(ContextCompat.getColor(mContext, R.color.blue1))
                .setType(Type.YEAR_MONTH_DAY)
                .setWheelItemTextNormalColor(ContextCompat.getColor(mContext, R.color.grey1))
                .setWheelItemTextSelectorColor(ContextCompat.getColor(mContext, R.color.blue1))
                .setWheelItemTextSize(18)
                .build()
                .show(getSupportFragmentManager(), "year_month_day");
    }

    /**
     * Picker with date and time for the start of a time-limited application. It writes yyyy-MM-dd
     * HH:mm text that is sent as applyStartTimeReal.
     */
    private void showDataPickerDialogStartTime() {
        new TimePickerDialog.Builder()
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                        String text = sdf.format(new Date(millseconds));
                        tvStampTimeStartTime.setText(text);
                    }
                })
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .setTitleStringId("请选择开始时间")
                .setYearText("年")
                .setMonthText("月")
                .setDayText("日")
                .setHourText("时")
                .setMinuteText("分")
                .setCyclic(false)
                .setMinMillseconds(System.currentTimeMillis())
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(ContextCompat.getColor(mContext, R.color.blue1))
                .setType(Type.ALL)
                .setWheelItemTextNormalColor(ContextCompat.getColor(mContext, R.color.grey1))
                .setWheelItemTextSelectorColor(ContextCompat.getColor(mContext, R.color.blue1))
                .setWheelItemTextSize(18)
                .build()
                .show(getSupportFragmentManager(), "year_month_day_hour_minute");
    }

    /**
     * Same as the start picker but fills the end time, which is sent as applyEndTimeReal. Both
     * pickers use now as their minimum.
     */
    private void showDataPickerDialogEndTime() {
        new TimePickerDialog.Builder()
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                        String text = sdf.format(new Date(millseconds));
                        tvStampTimeEndTime.setText(text);
                    }
                })
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .setTitleStringId("请选择结束时间")
                .setYearText("年")
                .setMonthText("月")
                .setDayText("日")
                .setHourText("时")
                .setMinuteText("分")
                .setCyclic(false)
                .setMinMillseconds(System.currentTimeMillis())
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(ContextCompat.getColor(mContext, R.color.blue1))
                .setType(Type.ALL)
                .setWheelItemTextNormalColor(ContextCompat.getColor(mContext, R.color.grey1))
                .setWheelItemTextSelectorColor(ContextCompat.getColor(mContext, R.color.blue1))
                .setWheelItemTextSize(18)
                .build()
                .show(getSupportFragmentManager(), "year_month_day_hour_minute");
    }

    /**
     * One dialog serves two purposes. With userPic true it picks the applicant photo, from the
     * system gallery or a dedicated camera screen. With userPic false it adds document photos
     * through the album, which reports back under request code 0x02.
     */
    private void showPicSelectDialog(final boolean userPic) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(mContext, R.layout.dialog_choose_image, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        TextView tvGallery = (TextView) view.findViewById(R.id.tv_gallery);
        TextView tvCamera = (TextView) view.findViewById(R.id.tv_camera);
        tvGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (userPic) {
                    Intent picIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(picIntent, GALLERY_USER);
                } else {
                    startActivityForResult(new Intent(mContext, LocalAlbum.class),
                            0x02);
                }
            }
        });
        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (userPic) {
                    startActivityForResult(new Intent(mContext, TakeUserPhotoActivity.class),
                            CAMERA_USER);
                } else {
                    startActivityForResult(new Intent(mContext, LocalAlbum.class).putExtra("onlyCamera", true),
                            0x02);
                }
            }
        });
        dialog.show();
    }

    /**
     * Validates the form in a fixed order and shows a toast for the first failing rule. The order
     * is: applicant, count, dates, seal, applicant photo, documents, reason, remark, emergency
     * code. Only a fully valid form returns true and lets the approver fetch start.
     */
    private boolean checkApplyReasonable() {
        if (isCommonUser) {
            //如果有一个信息为空
            if (TextUtils.isEmpty(etName.getText().toString()) ||
                    TextUtils.isEmpty(etPhone.getText().toString())) {
                ShowToast.shortTime("基本信息不全\n请去个人中心完善信息");
                return false;
            }
        } else {
            if (TextUtils.isEmpty(etName.getText().toString())) {
                ShowToast.shortTime("请填入申请人姓名");
                return false;
            } else {
                // For non-common users the phone is optional. When one is entered, it must pass
                // the mobile number check.
                if (!TextUtils.isEmpty(etPhone.getText().toString()))
                if (!PhoneNumCheck.isMobileNo(etPhone.getText().toString())) {
                    ShowToast.shortTime("请输入正确的手机号");
                    return false;
                }
            }
        }
        //用印次数
        if (applyMode == APPLY_MODE_COUNT || applyMode == APPLY_MODE_CLAMENT) {
            if (TextUtils.isEmpty(etStampNum.getText().toString())) {
                ShowToast.shortTime("请填入用印次数");
                return false;
            }
        }
        if (applyMode == APPLY_MODE_COUNT) {
            // The upper limit is checked only when the text is all digits. BigInteger keeps very
            // long inputs from overflowing. For example, "10000" compares greater than 9999 and is
            // rejected, while "9999" passes.
            if (TextUtils.isDigitsOnly(etStampNum.getText().toString())) {
                if (new BigInteger(etStampNum.getText().toString()).compareTo(BigInteger.valueOf(9999)) > 0) {
                    ShowToast.shortTime("用印次数不能大于9999");
                    return false;
                }
            }
        }
        //用印申请时间
        if (applyMode == APPLY_MODE_COUNT) {
            // The placeholder text "点击选择时间" is what marks a time as not chosen yet, so changing
            // that string in the layout also changes this check.
            if (TextUtils.equals(tvStampTime.getText(), "点击选择时间")) {
                ShowToast.shortTime("请选择用印时间");
                return false;
            }
        }
        //用印有效时间
        if (applyMode == APPLY_MODE_TIME) {
            if (TextUtils.equals(tvStampTimeStartTime.getText(), "点击选择时间")) {
                ShowToast.shortTime("请选择用印起始时间");
                return false;
            }
        }
        if (applyMode == APPLY_MODE_TIME) {
            if (TextUtils.equals(tvStampTimeEndTime.getText(), "点击选择时间")) {
                ShowToast.shortTime("请选择用印结束时间");
                return false;
            }
        }
        //企业用户选择印章类型
        if (isCommonUser) {
            // Emergency applications need no seal, which matches the chooser row being hidden in
            // that mode.
            if (TextUtils.isEmpty(applySealTypeId) && applyMode != APPLY_MODE_CLAMENT) {
                ShowToast.shortTime("请选择用印类型！");
                return false;
            }
        }
        //如果要求申请人拍照且无照片
        if (applyMode != APPLY_MODE_CLAMENT) {
            // GlobalData.applicantAvatarRequired set to "1" makes a local applicant photo
            // mandatory outside emergency mode. An avatar shown from a rejected application does
            // not count.
            if (TextUtils.equals("1", GlobalData.applicantAvatarRequired)) {
                if (userPathList.isEmpty()) {
                    ShowToast.shortTime("请用印申请人拍照！");
                    return false;
                }
            }

        }
        //文件关键页拍照
        if (applyMode != APPLY_MODE_CLAMENT) {
            if (imageScrollView.getFiles().isEmpty()) {
                ShowToast.shortTime("请选择文件图片！");
                return false;
            }
        }
        //申请理由
        if (TextUtils.isEmpty(applySealReasonId)) {
            ShowToast.shortTime("请选择用印理由！");
            return false;
        }
        //备注
        if (!TextUtils.equals("0", GlobalData.remarkRequired)) {
            //如果是必填
            if (TextUtils.isEmpty(etReason.getText().toString())) {
                ShowToast.shortTime("请输入" + GlobalData.remarkRequired + "！");
                return false;
            }
        }
        //紧急用印码
        if (applyMode == APPLY_MODE_CLAMENT) {
            String clamentCodes = etClamentCode.getText().toString();
            if (TextUtils.isEmpty(clamentCodes)) {
                ShowToast.shortTime("请输入紧急用印码");
                return false;
            }
        }
        return true;
    }

    /**
     * Results other than RESULT_OK are ignored, except for the document album (0x02). The album's
     * outcome is read from the image helper's own result flag instead of the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            if (requestCode != 0x02) {
                return;
            }
        }
        switch (requestCode) {
            case APPLY_SEAL_TYPE:
                if (data != null) {
                    applySealTypeId = data.getStringExtra("which_apply_seal_type_id");
                    String applySealTypeName = data.getStringExtra("which_apply_seal_type_name");
                    tvChooseType.setText(applySealTypeName);
                    String need = data.getStringExtra("which_apply_seal_type_need");
                    LogUtil.d("---need:" + need);
                    //企业用户或HS10用户
                    if (isCommonUser || isHS10user) {
                        // The same seal type rule as the single-seal auto pick: "0" and "2" show
                        // the embed switch row for common and HS10 users, and "1" hides it.
                        switch (need) {
                            case "0":
                                llChooseTypeNeed.setVisibility(View.VISIBLE);
                                break;
                            case "1":
                                llChooseTypeNeed.setVisibility(View.GONE);
                                break;
                            case "2":
                                llChooseTypeNeed.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                    LogUtil.d("选择用印 " + applySealTypeId + " " + applySealTypeName + " " + need);
                }
                break;
            case APPLY_SEAL_REASON:
                if (data != null) {
                    applySealReasonId = data.getStringExtra("which_apply_seal_reason_id");
                    String applySealReasonName = data.getStringExtra("which_apply_seal_reason_name");
                    tvReason.setText(applySealReasonName);
                    LogUtil.d("选择理由 " + applySealReasonId + " " + applySealReasonName);
                }
                break;
            case APPLY_SEAL_APPROVAL:
                if (data != null) {
                    applySealApprovalId = data.getStringExtra("which_apply_seal_approval_id");
                    String applySealApprovalName = data.getStringExtra("which_apply_seal_approval_name");
                    tvApproval.setText(applySealApprovalName);
                    LogUtil.d("选择审核人 " + applySealApprovalId + " " + applySealApprovalName);
                }
                break;
            case GALLERY_USER:
                // Resolves the picked gallery item to a file path through the MediaStore DATA
                // column. That path is stored as the only applicant photo and shown as a scaled
                // bitmap.
                Uri picData = data.getData();
                String[] picPath = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(picData, picPath, null, null, null);
                if (cursor == null) {
                    return;
                }
                cursor.moveToFirst();
                String userPhotoPath = cursor.getString(cursor.getColumnIndex(picPath[0]));
                cursor.close();
                userPathList.clear();
                userPathList.add(userPhotoPath);
                Bitmap bitmap1 = BitmapUtils.getScaleBitmap(this, userPhotoPath);
                ivAddUserPic.setImageBitmap(bitmap1);
                break;
            case CAMERA_USER:
                String finalPath = data.getStringExtra("path");
                Bitmap bitmap2 = BitmapUtils.getScaleBitmap(this, finalPath);
                ivAddUserPic.setImageBitmap(bitmap2);
                userPathList.clear();
                userPathList.add(finalPath);
                break;
            case APPLY_SEAL_LOCATION:
                if (data != null) {
                    // After a pick, cityCode holds the address name instead of the city code.
                    // Submit sends it as geogPosition. Replacing the placeholder text is what
                    // makes submit include the coordinates.
                    mLatitude = data.getDoubleExtra("latitude", 0.0);
                    mLongitude = data.getDoubleExtra("longitude", 0.0);
                    cityCode = data.getStringExtra("addressName");
                    tvLocation.setText(cityCode);
                }
                break;
            case 0x02:
                // 点击确定按钮
                if (LocalImageHelper.getInstance().isResultOk()) {
                    LocalImageHelper.getInstance().setResultOk(false);
                    // 获取选中图片
                    List<LocalImageHelper.LocalFile> localFiles = LocalImageHelper.getInstance().getCheckedItems();
                    imageScrollView.addFiles(localFiles);
                    tvPicNum.setText("文件拍照（已拍" + imageScrollView.getFiles().size() + "/100张）");
                }
                break;
        }
    }

    /**
     * Shared by the location callback, the location picker result and the normal submit. cityCode
     * starts as the city code from the location service and becomes an address name once a
     * location is picked.
     */
    private String cityCode;
    private double mLatitude, mLongitude;
    /**
     * Posts a normal application with the form values and the chosen approver as curTaster. On
     * success it queues the applicant and document photos for upload. It then records the
     * applicant (for non-common users) and the approver in the local tables that feed the
     * recent-user spinner and the approver counts.
     */
    private void sendRequestToApplyStamp() {
        Map<String, String> map = new HashMap<>();
        map.put("sealApplyId", sealApplyId);
        map.put("applyType", applyMode == APPLY_MODE_COUNT ? "COUNT_LIMIT" : "TIME_LIMIT");
        map.put("applicantUserName", etName.getText().toString());
        map.put("phone", etPhone.getText().toString());
        map.put("applyTimes", etStampNum.getText().toString());
        map.put("applyDate", tvStampTime.getText().toString());
        map.put("applyStartTimeReal", tvStampTimeStartTime.getText().toString());
        map.put("applyEndTimeReal", tvStampTimeEndTime.getText().toString());
        map.put("sealRegId", applySealTypeId);
        String embedEquipOutFlag = "1";
        String equipType = new Gson().fromJson(SPUtil.getString("login_json"), LoginBean.class)
                .getEquipRegisterInfo().getEquipType();
        switch (equipType) {
            case "0":
                embedEquipOutFlag = shSwitchView.isOn() ? "1" : "0";
                break;
            case "1":
                embedEquipOutFlag = "1";
                break;
            case "3":
                embedEquipOutFlag = shSwitchView.isOn() ? "1" : "0";
                break;
            default:
                if (isCommonUser) {
                    embedEquipOutFlag = llChooseTypeNeed.isShown() ? shSwitchView.isOn() ? "1" : "0" : "1";
                }
                break;
        }
        map.put("embedEquipOutFlag", embedEquipOutFlag);
        map.put("applyReasonTypeId", applySealReasonId);
        map.put("applyReason", etReason.getText().toString());
        map.put("curTaster", applySealApprovalId);
        // Only the number of document photos goes in the request. The photos themselves are saved
        // in the database on success and uploaded separately by the upload service.
        map.put("docPicsCount", String.valueOf(imageScrollView.getFiles().size()));
        map.put("batchFlag", shSeires.isOn() ? "1" : "0");
        // While the location text still shows its placeholder "选择定位位置", latitude, longitude and
        // position are sent empty. The position from the startup location service alone is never
        // submitted.
        map.put("latitude", TextUtils.equals("选择定位位置", tvLocation.getText().toString()) ? "" : mLatitude + "");
        map.put("longitude", TextUtils.equals("选择定位位置", tvLocation.getText().toString()) ? "" : mLongitude + "");
        map.put("geogPosition", TextUtils.equals("选择定位位置", tvLocation.getText().toString()) ? "" : cityCode);
        mProcessDialog.setTitle("正在提交用印申请").showNormal();
        postJsonEnqueue("/api/v1/seal/apply", map, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String message) {
                mProcessDialog.dismiss();
                SealApplyIdBean sealApplyIdBean = new Gson().fromJson(message, SealApplyIdBean.class);
                LoginBean loginBean = new Gson().fromJson(SPUtil.getString("login_json"), LoginBean.class);
                List<LocalImageHelper.LocalFile> localFiles = imageScrollView.getFiles();
                // The applicant photo is stored as a type "0" record and the document photos as
                // type "1" records. Each is keyed by the new application id and the logged-in user
                // id.
                if (userPathList.size() != 0) {
                    DbControl.getInstance().insertData("0", sealApplyIdBean.getSealApplyId(), loginBean.getUserLogin().getId(),
                            "0", userPathList.get(0));
                }
                handleImg("1", sealApplyIdBean.getSealApplyId(),
                        loginBean.getUserLogin().getId(), "0", localFiles);
                //更新或添加用户数据
                if (!TextUtils.isEmpty(etPhone.getText().toString())) {
                    // Only non-common users enter other people's details, so only they update the
                    // recent-user table. An existing phone number has its record refreshed and its
                    // name replaced.
                    if (!isCommonUser) {
                        if (!DbControl.getInstance().hasUserByTele(etPhone.getText().toString())) {
                            DbControl.getInstance().insertUserData(etName.getText().toString(), etPhone.getText().toString());
                        } else {
                            DbControl.getInstance().updateId(etPhone.getText().toString());
                            DbControl.getInstance().updateName(etName.getText().toString(), etPhone.getText().toString());
                        }
                    }
                }
                //更新或添加审核员数据
                if (!TextUtils.isEmpty(applySealApprovalId)) {
                    if (DbControl.getInstance().hasApprovaled(applySealApprovalId)) {
                        DbControl.getInstance().updateApprovalCount(applySealApprovalId);
                    } else {
                        DbControl.getInstance().insertApprovalCountData(applySealApprovalId);
                    }
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                mProcessDialog.dismiss();
                ShowToast.shortTime("803-" + errorMsg);
            }
        });
    }

    /**
     * Emergency submit: like the normal one, but applyType is empty, the emergency code is sent as
     * flowCode, and no location is included. After success it queues the photos and opens the
     * stamp list; handleImg does not finish the screen in this mode.
     */
    private void sendRequestToApplyClamentStamp() {
        Map<String, String> map = new HashMap<>();
        map.put("sealApplyId", sealApplyId);
        map.put("applyType", "");
        map.put("applicantUserName", etName.getText().toString());
        map.put("phone", etPhone.getText().toString());
        map.put("applyTimes", etStampNum.getText().toString());
        map.put("applyDate", tvStampTime.getText().toString());
        map.put("applyStartTimeReal", tvStampTimeStartTime.getText().toString());
        map.put("applyEndTimeReal", tvStampTimeEndTime.getText().toString());
        map.put("sealRegId", applySealTypeId);
        String embedEquipOutFlag = "1";
        String equipType = new Gson().fromJson(SPUtil.getString("login_json"), LoginBean.class)
                .getEquipRegisterInfo().getEquipType();
        switch (equipType) {
            case "0":
                embedEquipOutFlag = shSwitchView.isOn() ? "1" : "0";
                break;
            case "1":
                embedEquipOutFlag = "1";
                break;
            case "3":
                embedEquipOutFlag = shSwitchView.isOn() ? "1" : "0";
                break;
            default:
                if (isCommonUser) {
                    embedEquipOutFlag = llChooseTypeNeed.isShown() ? shSwitchView.isOn() ? "1" : "0" : "1";
                }
                break;
        }
        map.put("embedEquipOutFlag", embedEquipOutFlag);
        map.put("applyReasonTypeId", applySealReasonId);
        map.put("applyReason", etReason.getText().toString());
        map.put("curTaster", applySealApprovalId);
        map.put("docPicsCount", String.valueOf(imageScrollView.getFiles().size()));
        map.put("batchFlag", shSeires.isOn() ? "1" : "0");
        map.put("flowCode", etClamentCode.getText().toString());
        mProcessDialog.setTitle("正在提交用印申请").showNormal();
        postJsonEnqueue("/api/v1/seal/criticalApply", map, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String message) {
                mProcessDialog.dismiss();
                SealApplyIdBean sealApplyIdBean = new Gson().fromJson(message, SealApplyIdBean.class);
                LoginBean loginBean = new Gson().fromJson(SPUtil.getString("login_json"), LoginBean.class);
                List<LocalImageHelper.LocalFile> localFiles = imageScrollView.getFiles();
                if (userPathList.size() != 0) {
                    DbControl.getInstance().insertData("0", sealApplyIdBean.getSealApplyId(), loginBean.getUserLogin().getId(),
                            "0", userPathList.get(0));
                }
                handleImg("1", sealApplyIdBean.getSealApplyId(),
                        loginBean.getUserLogin().getId(), "0", localFiles);
                startActivity(new Intent(mActivity, StampListActivity.class));
            }

            @Override
            public void onFailed(String errorMsg) {
                mProcessDialog.dismiss();
                ShowToast.shortTime("803--" + errorMsg);
            }
        });
    }

    /**
     * Loads an application's details and opens the stamping screen with its id, Bluetooth MAC and
     * equipment serial number, then closes this screen. A parse error is only printed, so this
     * screen stays open in that case.
     */
    private void sendRequestToFetchInfo(String detailId) {
        getEnqueue(String.format(Locale.CHINA, "/api/v1/sealApply/detail/%s", detailId), new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String message) {
                try {
                    DetailBean bean = new Gson().fromJson(message, DetailBean.class);
                    String detailId = bean.getSealApplyId();
                    macAddress = bean.getSealEquipBlueToothMac();
                    sn = bean.getEmbenedSn();
                    Intent intent = new Intent(mContext, StampActivity.class);
                    intent.putExtra("sealApplyId", detailId);
                    intent.putExtra("macAddress", macAddress);
                    intent.putExtra("equipSn", sn);
                    mContext.startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                ShowToast.shortTime(errorMsg);
            }
        });
    }

    /**
     * Time of the last submit that passed validation, used by the 500 ms debounce in onClick.
     */
    private long exitTime = 0;

    /**
     * Saves the document photo paths to the database and logs every stored record. It then decides
     * on the upload from the active network. On Wi-Fi the upload service starts at once. On mobile
     * data the user chooses between uploading now and skipping. Without a network nothing starts
     * and the records remain in the database.
     */
    private void handleImg(String type, String taskId, String userId, String backId, List<LocalImageHelper.LocalFile> localFiles) {
        DbControl.getInstance().insertData(type, taskId, userId, backId, localFiles);
        List<ImageBean> beans = DbControl.getInstance().selectAll();
        for (int i = 0; i < beans.size(); i++) {
            LogUtil.d(beans.get(i).getPaths());
        }
        ConnectivityManager manager = (ConnectivityManager)
                SmartSeal.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mActiveNetInfo = manager.getActiveNetworkInfo();
        if (mActiveNetInfo != null) {
            if (mActiveNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                startService(new Intent(mContext, UploadImageService.class));
                // Normal applications close this screen once the upload decision is made.
                // Emergency ones stay, because their submit has already opened the stamp list.
                if (applyMode != APPLY_MODE_CLAMENT) {
                    finish();
                }
            } else if (mActiveNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                ShowDialog.showSelectDialog(mContext, "警告", "您当前正在使用移动网络，" +
                                "将会产生大量流量", "推荐在WIFI下上传",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startService(new Intent(mContext, UploadImageService.class));
                                if (applyMode != APPLY_MODE_CLAMENT) {
                                    finish();
                                }
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (applyMode != APPLY_MODE_CLAMENT) {
                                    finish();
                                }
                            }
                        });
            }
        } else {
            if (applyMode != APPLY_MODE_CLAMENT) {
                finish();
            }
        }
    }

}
