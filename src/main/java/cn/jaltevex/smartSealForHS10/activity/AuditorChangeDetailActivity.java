/*
 * Shows one seal-change application passed as JSON under the "changeBean" extra. It turns the
 * status code into a label and fills in the applicant, executor, date, reason and the old and new
 * seal names. onCreate parses the row before initView and setData, because setData reads both the
 * row and the views. A row still in status "0" gets an audit button, which opens
 * AuditorChangeInstanceActivity with its replaceSealApplyId and closes this screen. Any other
 * status gets a grey cancel button that only closes it.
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
import cn.jaltevex.smartSealForHS10.bean.AuditorChangeBean;
import cn.jaltevex.smartSealForHS10.utils.ImageUtil;
import cn.jaltevex.smartSealForHS10.view.RoundImgView;

import com.google.gson.Gson;

/**
 * 简介： 换章审核详情
 */
public class AuditorChangeDetailActivity extends TitleBarActivity {
    /**
     * The action button; setData sets its text, colour and click handler from the status.
     */
    private TextView detailBtn;
    private TextView tvStatus;
    private RoundImgView ivAvatar;
    private TextView tvApply;   //申请人
    private TextView tvOperate; //操作人
    private TextView tvDate;    //日期
    private TextView tvReason;  //申请原因

    /**
     * Shown only for status "2", together with the failure reason.
     */
    private LinearLayout llFail;
    private TextView tvFailReason;
    private TextView oldSeal;
    private TextView newSeal;
    /**
     * The row from the intent extra, which every setData call reads.
     */
    private AuditorChangeBean.RowsEntity item;
    private TextView tvIsValid;

    public AuditorChangeDetailActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auditor_change_detail);
        String bossItemStr = getIntent().getStringExtra("changeBean");
        // The row is parsed before initView and setData, since setData dereferences item.
        item = new Gson().fromJson(bossItemStr, AuditorChangeBean.RowsEntity.class);
        setTitleBarText("换章审核详情");
        initView();
        setData();
    }

    public void initView() {
        detailBtn = (TextView) findViewById(R.id.auditor_tv_stamp_detail_btn);
        tvStatus = (TextView) findViewById(R.id.auditor_seal_change_detail_status);
        ivAvatar = (RoundImgView) findViewById(R.id.auditor_seal_change_detail_avatar);
        tvApply = (TextView) findViewById(R.id.auditor_seal_change_detail_apply);
        tvOperate = (TextView) findViewById(R.id.auditor_seal_change_detail_operate);
        tvDate = (TextView) findViewById(R.id.auditor_seal_change_detail_date);
        tvReason = (TextView) findViewById(R.id.auditor_seal_change_detail_reason);
        llFail = (LinearLayout) findViewById(R.id.auditor_seal_change_detail_fail);
        tvFailReason = (TextView) findViewById(R.id.auditor_seal_change_detail_fail_reason);
        tvIsValid = (TextView) findViewById(R.id.auditor_seal_change_detail_isValid);
        newSeal = (TextView) findViewById(R.id.auditor_seal_change_detail_new);
        oldSeal = (TextView) findViewById(R.id.auditor_seal_change_detail_old);
    }

    public void setData() {

        String status = item.getStatus();
        // These codes differ from the take-out detail screen. "2" is the rejection that reveals
        // llFail with the checked failure reason, "-1" is audit expired, "-2" authorization
        // expired, "3" change finished, "4" abandoned and "5" change in progress. Any other value,
        // for example "6", shows as invalid.
        switch (status) {
            case "0":
                tvStatus.setText("审核中");
                break;
            case "1":
                tvStatus.setText("审核通过");
                break;
            case "2":
                tvStatus.setText("审核失败");
                llFail.setVisibility(View.VISIBLE);
                tvFailReason.setText(item.getCheckedFailReason());
                break;
            case "-1":
                tvStatus.setText("审核过期");
                break;
            case "-2":
                tvStatus.setText("授权过期");
                break;
            case "3":
                tvStatus.setText("换章结束");
                break;
            case "4":
                tvStatus.setText("放弃执行");
                break;
            case "5":
                tvStatus.setText("换章中");
                break;
            default:
                tvStatus.setText("失效");
                break;
        }

        // Only exactly "0" counts as normal; any other value, null included, shows the
        // seal-change-invalid text.
        if("0".equals(item.getIsValid())){
            tvIsValid.setText("正常");
        }else {
            tvIsValid.setText("换章失效");
        }

        // 审核中状态可审核，其余状态取消
        if(TextUtils.equals(item.getStatus(),"0")){
            // Reached only for status "0"; the button keeps its layout background.
            detailBtn.setText("审核");
            detailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AuditorChangeDetailActivity.this, AuditorChangeInstanceActivity.class);
                    // The instance screen receives only the application id, under the
                    // "replaceSealApplyId" key.
                    intent.putExtra("replaceSealApplyId", item.getReplaceSealApplyId());
                    startActivity(intent);
                    // finish drops this screen from the back stack, so returning from the instance
                    // screen skips it.
                    finish();
                }
            });

        }else{
            // Every non-pending status gets the same grey cancel button, whose click only closes
            // the screen.
            detailBtn.setBackgroundColor(Color.GRAY);
            detailBtn.setText("取消");
            detailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }



        // The new name comes from getSealNameNew and the old one from getOldSealName. A null from
        // either leaves its TextView empty.
        newSeal.setText(item.getSealNameNew());
        oldSeal.setText(item.getOldSealName());
        ImageUtil.loadAvatarImage(item.getApplicantUserAvatar(), ivAvatar, R.drawable.iv_avatar_default);
        tvApply.setText(item.getApplicantUserName());
        // The executor is shown here alongside the applicant, unlike the take-out screen, which
        // shows start and end handlers instead.
        tvOperate.setText(item.getExecutorUserName());
        tvDate.setText(item.getCreatedDateStr());
        tvReason.setText(item.getReason());

    }

}
