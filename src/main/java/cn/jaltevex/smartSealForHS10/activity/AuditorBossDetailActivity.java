/*
 * Detail view of one unlock application, which is deserialized from a JSON extra into a row object
 * and rendered once. The status code drives both the status label and the bottom button. A pending
 * application gets an audit button that passes its boss id to the audit screen and closes this
 * one. Any other state gets a grey button that only closes the screen. initView must run before
 * setData, which writes into the views it finds.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.bean.AuditorBossBean;
import cn.jaltevex.smartSealForHS10.utils.ImageUtil;
import cn.jaltevex.smartSealForHS10.view.RoundImgView;

import com.google.gson.Gson;

public class AuditorBossDetailActivity extends TitleBarActivity {
    private AuditorBossBean.RowsEntity item;

    private RoundImgView ivAvatar;
    private TextView tvCreatedBy;
    private TextView tvCreatedDate;
    private TextView tvBeginBy;
    private TextView tvEndBy;
    private TextView tvBeginDate;
    private TextView tvEndDate;
    private TextView tvStatus;

    private TextView tvReason;
    private LinearLayout llFail;
    private TextView tvFailReason;
    private TextView tvIsValid;
    private TextView pressBtn;
    private String bossApplyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auditor_boss_detail);
        setTitleBarText("信印解锁详情");
        String bossBean = getIntent().getStringExtra("bossBean");
        // Gson turns the bossBean extra back into the row; a missing extra yields null, and
        // setData needs a non-null item.
        item = new Gson().fromJson(bossBean, AuditorBossBean.RowsEntity.class);
        initView();
        setData();
    }

    public void initView() {
        pressBtn = (TextView) findViewById(R.id.auditor_tv_unlock_use);
        tvStatus = (TextView) findViewById(R.id.auditor_boss_mode_detail_status);
        ivAvatar = (RoundImgView) findViewById(R.id.auditor_boss_mode_detail_avatar);
        tvCreatedBy = (TextView) findViewById(R.id.auditor_boss_mode_detail_apply);
        tvCreatedDate = (TextView) findViewById(R.id.auditor_boss_mode_detail_date);
        tvBeginBy = (TextView) findViewById(R.id.auditor_boss_mode_detail_begin);
        tvEndBy = (TextView) findViewById(R.id.auditor_boss_mode_detail_end);
        tvBeginDate = (TextView) findViewById(R.id.auditor_boss_mode_detail_begin_date);
        tvEndDate = (TextView) findViewById(R.id.auditor_boss_mode_detail_end_date);
        tvReason = (TextView) findViewById(R.id.auditor_boss_mode_detail_reason);
        llFail = (LinearLayout) findViewById(R.id.auditor_boss_mode_detail_fail);
        tvFailReason = (TextView) findViewById(R.id.auditor_boss_mode_detail_fail_reason);
        tvIsValid = (TextView) findViewById(R.id.auditor_boss_mode_detail_isValid);
    }

    public void setData() {
        // Status is a string code: a null status throws here, as any switch on a null String does,
        // and an unlisted code falls through to the expired label.
        switch (item.getStatus()) {
            case "0":
                tvStatus.setText("外带中");
                break;
            case "1":
                tvStatus.setText("审核通过");
                break;
            case "2":
                tvStatus.setText("审核中");
                break;
            // Only the failure status reveals the failure row with the server's reason; otherwise
            // the row keeps its layout visibility.
            case "3":
                tvStatus.setText("审核失败");
                llFail.setVisibility(View.VISIBLE);
                tvFailReason.setText(item.getAuditFailedReason());
                break;
            case "4":
                tvStatus.setText("审核过期");
                break;
            case "5":
                tvStatus.setText("授权过期");
                break;
            case "6":
                tvStatus.setText("已完成");
                break;
            default:
                tvStatus.setText("过期");
                break;
        }

        // Only the exact string 0 counts as valid; null or any other value shows the seal-changed
        // invalid label.
        if ("0".equals(item.getIsValid())) {
            tvIsValid.setText("正常");
        } else {
            tvIsValid.setText("换章失效");
        }

        // Same status check as case 2 above: pending applications are the only ones that can be
        // audited from this screen.
        if (TextUtils.equals(item.getStatus(), "2")) {
            pressBtn.setText("审核");
            pressBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(AuditorBossDetailActivity.this, AuditorBossInstanceActivity.class)
                            .putExtra("bossId", item.getBossId()));
                    // Finishing after the launch means that returning from the audit screen skips
                    // this detail, which is now out of date.
                    finish();
                }
            });
        } else {
            pressBtn.setText("取消");
            pressBtn.setBackgroundColor(Color.GRAY);
            pressBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // Falls back to the default avatar drawable; the remaining fields are copied as the server
        // sent them.
        ImageUtil.loadAvatarImage(item.getAvatar(), ivAvatar, R.drawable.iv_avatar_default);
        tvCreatedBy.setText(item.getAppllicant());
        tvCreatedDate.setText(item.getStartTimeReal());
        tvBeginBy.setText(item.getStartByName());
        tvEndBy.setText(item.getStopByName());
        tvBeginDate.setText(item.getStartDateReal());
        tvEndDate.setText(item.getStopDateReal());
        tvReason.setText(item.getApplyReason());
    }

}
