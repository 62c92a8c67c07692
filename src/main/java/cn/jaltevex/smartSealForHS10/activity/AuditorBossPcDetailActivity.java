/*
 * Shows one take-out unlock application that the list screen passes as JSON under the "bossPcBean"
 * extra. onCreate parses the row first, then looks up the views and fills them in setData. setData
 * turns the status code into a label, reveals the failure block only for a rejected request, and
 * sets the validity text. Only a row still in status "0" gets an audit button, which opens
 * AuditorBossPcInstanceActivity with its tokeOutApplyId. Every other status gets a grey cancel
 * button that just closes the screen.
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
import cn.jaltevex.smartSealForHS10.bean.AuditorBossPcBean;
import cn.jaltevex.smartSealForHS10.utils.ImageUtil;
import cn.jaltevex.smartSealForHS10.view.RoundImgView;

import com.google.gson.Gson;

/******************************************************************************
 * Describle :   章盾解锁详情
 ******************************************************************************/
public class AuditorBossPcDetailActivity extends TitleBarActivity {

    /**
     * The bottom action button. setData chooses its text, colour and click behaviour from the
     * row's status.
     */
    private TextView pressBtn;
    private TextView tvStatus;
    private RoundImgView ivAvatar;
    private TextView tvCreatedBy;   //申请人
    private TextView tvCreatedDate; //申请日期
    private TextView tvBeginBy;     //发起人
    private TextView tvEndBy;       //接收人
    private TextView tvBeginDate;   //开始时间
    private TextView tvEndDate;     //结束时间
    private TextView tvReason;      //申请原因

    /**
     * Made visible only for status "-1", together with the failure reason text.
     */
    private LinearLayout llFail;
    private TextView tvFailReason;
    /**
     * The row parsed from the intent extra. Every value shown on this screen is read from it, so
     * it must be set before setData runs.
     */
    private AuditorBossPcBean.RowsEntity item;
    private TextView tvIsValid;

    public AuditorBossPcDetailActivity(){

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auditor_boss_pc_detail);
        setTitleBarText("章盾解锁详情");
        String bossItemStr = getIntent().getStringExtra("bossPcBean");
        // Parsed before initView and setData because setData reads item. The list screen writes
        // this extra with Gson from the same RowsEntity type, so both sides share one field
        // layout.
        item = new Gson().fromJson(bossItemStr, AuditorBossPcBean.RowsEntity.class);
        initView();
        setData();
    }

    public void initView() {
        pressBtn = (TextView) findViewById(R.id.auditor_tv_boss_pc_unlock_use);
        tvStatus = (TextView) findViewById(R.id.auditor_boss_mode_pc_detail_status);
        ivAvatar = (RoundImgView) findViewById(R.id.auditor_boss_mode_pc_detail_avatar);
        tvCreatedBy = (TextView) findViewById(R.id.auditor_boss_mode_pc_detail_apply);
        tvCreatedDate = (TextView) findViewById(R.id.auditor_boss_mode_pc_detail_date);
        tvBeginBy = (TextView) findViewById(R.id.auditor_boss_mode_pc_detail_begin);
        tvEndBy = (TextView) findViewById(R.id.auditor_boss_mode_pc_detail_end);
        tvBeginDate = (TextView) findViewById(R.id.auditor_boss_mode_pc_detail_begin_date);
        tvEndDate = (TextView) findViewById(R.id.auditor_boss_mode_pc_detail_end_date);
        tvReason = (TextView) findViewById(R.id.auditor_boss_mode_pc_detail_reason);
        llFail = (LinearLayout) findViewById(R.id.auditor_boss_mode_pc_detail_fail);
        tvFailReason = (TextView) findViewById(R.id.auditor_boss_mode_pc_detail_fail_reason);
        tvIsValid = (TextView) findViewById(R.id.auditor_boss_mode_pc_detail_isValid);
    }

    public void setData() {

        String status = item.getStatus();
        // Status codes are strings, not numbers. "0" is pending, "1" approved, "2" in use, "3" and
        // "4" returned on time or late, "-1" rejected, "-2" authorization expired unused and "-3"
        // overdue. Any other value, such as "5", falls to default and is labelled expired.
        switch (status) {
            case "0":
                tvStatus.setText("审核中");
                break;
            case "1":
                tvStatus.setText("审核通过");
                break;
            case "2":
                tvStatus.setText("使用中");
                break;
            case "-1":
                tvStatus.setText("审核失败");
                // Only the rejected case reveals the failure block; other statuses leave it as the
                // layout declares it.
                llFail.setVisibility(View.VISIBLE);
                tvFailReason.setText(item.getAuthorizationFailReason());
                break;
            case "3":
                tvStatus.setText("使用完毕按时归还");
                break;
            case "4":
                tvStatus.setText("使用完毕超期归还");
                break;
            case "-2":
                tvStatus.setText("授权自动过期未使用");
                break;
            case "-3":
                tvStatus.setText("过期未归还");
                break;
            default:
                tvStatus.setText("过期");
                break;
        }


        // With the literal first, a null isValid takes the else branch. Only exactly "0" shows as
        // normal; any other value shows as invalidated by a seal change.
        if("0".equals(item.getIsValid())){
            tvIsValid.setText("正常");
        }else {
            tvIsValid.setText("换章失效");
        }
        // 不是审核中状态 已审核  取消
        if(!TextUtils.equals(item.getStatus(),"0")){
            pressBtn.setText("取消");
            // The grey background marks this as a cancel action, and its click only finishes this
            // screen.
            pressBtn.setBackgroundColor(Color.GRAY);
            pressBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }else{
            // Pending rows keep the button background from the layout.
            pressBtn.setText("审核");

            pressBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The instance screen receives only the application id, under the
                    // "tokeOutApplyId" key. Calling finish removes this detail screen from the
                    // back stack, so going back from the instance screen skips it.
                    startActivity(new Intent(AuditorBossPcDetailActivity.this, AuditorBossPcInstanceActivity.class).putExtra("tokeOutApplyId",item.getTokeOutApplyId()));
                    finish();
                }
            });
        }

        ImageUtil.loadAvatarImage(item.getApplicantUserAvatar(),ivAvatar, R.drawable.iv_avatar_default);
        tvCreatedBy.setText(item.getApplicantUserName());  // 申请人
        tvCreatedDate.setText(item.getCreatedDate());  // 申请日期
        tvBeginBy.setText(item.getTakeoutStartBy());    // 发起人
        tvEndBy.setText(item.getTakeoutEndBy());      // 接收人
        tvBeginDate.setText(item.getTakeoutRealStartTime());   // 开始时间
        tvEndDate.setText(item.getTakeoutRealEndTime());     // 结束时间
        // Values are copied as given; a null from a getter leaves that TextView showing empty
        // text.
        tvReason.setText(item.getApplicantReason());

    }

}
