/*
 * Shows one managed user's details and lets the operator reset that user's password or delete the
 * user. onCreate binds the views first, then setData decodes the user passed in the launching
 * intent and fills them. setData also hides the delete entry for the signed-in user and for
 * EQUIP_COMMON_USER accounts. onClick then either opens the password-reset screen with the user's
 * id, or asks for confirmation and posts a delete request whose callbacks close the screen on
 * success.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.bean.ManagedUser;
import cn.jaltevex.smartSealForHS10.utils.GlideApp;
import cn.jaltevex.smartSealForHS10.utils.LogUtil;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;
import cn.jaltevex.smartSealForHS10.view.RoundImgView;

import com.google.gson.Gson;

import java.util.HashMap;

public class UserDetailActivity extends TitleBarActivity implements View.OnClickListener {

    /**
     * Decoded once in setData and read later by the click handlers, so both actions act on the
     * user this screen was opened with.
     */
    private ManagedUser user;

    private RoundImgView avatar;
    private TextView username;
    private TextView realName;
    private TextView phone;
    private TextView delete;
    private TextView resetPwd;
    private TextView department;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);

        setTitleBarText("用户信息");

        // The order matters because setData writes into the views that initView looks up; swapping
        // the two calls would hit unassigned fields.
        initView();
        setData();
    }

    public void initView() {
        avatar = (RoundImgView) findViewById(R.id.user_info_avatar);
        username = (TextView) findViewById(R.id.user_info_username);
        realName = (TextView) findViewById(R.id.user_info_realname);
        phone = (TextView) findViewById(R.id.user_info_phone);
        delete = (TextView) findViewById(R.id.user_info_delete);
        resetPwd = (TextView) findViewById(R.id.user_info_reset);
        department = (TextView) findViewById(R.id.user_info_department);

        // Only these two views get the listener, so onClick sees only these two ids.
        resetPwd.setOnClickListener(this);
        delete.setOnClickListener(this);
    }

    public void setData() {
        Intent intent = getIntent();
        String info = intent.getStringExtra("user_info");
        // The launching intent must carry a "user_info" JSON string that maps onto ManagedUser,
        // because every later line dereferences user without a check.
        user = new Gson().fromJson(info, ManagedUser.class);
        LogUtil.d(user.toString());
        // The default avatar drawable shows until the remote image loads.
        GlideApp.with(this)
                .load(user.getAvatar())
                .placeholder(R.drawable.iv_avatar_default)
                .into(avatar);

        // The current user and common equipment users cannot be deleted
        String id = SPUtil.getString("user_id");
        // equals is called on the shown user's id, so that id must be non-null, while a missing
        // stored "user_id" just fails to match. For example, a stored id of "7" hides delete for
        // the user with id "7" and leaves it visible for every other user who is not
        // EQUIP_COMMON_USER.
        if (user.getuserId().equals(id) || user.getUserType().equals("EQUIP_COMMON_USER")) {
            delete.setVisibility(View.GONE);
        }

        username.setText(user.getUserName());
        realName.setText(user.getRealName());
        phone.setText(user.getPhone());
        department.setText(user.getDepartment());
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatches on the clicked view's id; any other id falls through and does nothing.
        switch (v.getId()) {
            case R.id.user_info_reset:
                intent = new Intent(this, ResetUserPasswordActivity.class);
                // Only the id is handed on, so the reset screen gets nothing else about the user.
                intent.putExtra("user_id", user.getuserId());
                startActivity(intent);
                break;
            case R.id.user_info_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("确定删除该用户吗");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request body is an empty map, because the user to delete travels as
                        // the last path segment of the URL.
                        HashMap jsonMap = new HashMap<>(5);
                        // The dialog stays open while the request runs, and each callback
                        // dismisses it itself.
                        postJsonEnqueue("/api/v1/user/userManage/delete/"+user.getuserId(), jsonMap, new OkHttpUtil.NetCallBack() {
                            @Override
                            public void onSucceed(String result) {
                                dialog.dismiss();
                                ShowToast.shortTime("删除用户成功");
                                // On success the detail screen closes, because the user it shows
                                // no longer exists.
                                finish();
                            }

                            @Override
                            public void onFailed(String message) {
                                dialog.dismiss();
                                // On failure the screen stays open and the server message is shown
                                // after a fixed prefix, so the operator can try again.
                                ShowToast.shortTime("8006-"+message);
                            }
                        });
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling only closes the dialog, and no request is sent.
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
        }
    }

}
