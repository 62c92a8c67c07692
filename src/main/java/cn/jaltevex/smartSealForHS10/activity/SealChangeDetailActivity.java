/*
 * Shows one seal-change application, passed in as JSON under the "changeSeal" extra and parsed
 * into a ChangeSeal. onCreate must run initView before setData, because setData writes to the
 * views that initView binds. setData turns status codes into labels. Only an approved, still-valid
 * application shows a button that opens SealChangeTipsActivity with the application id.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.bean.ChangeSeal;
import cn.jaltevex.smartSealForHS10.utils.ImageUtil;
import cn.jaltevex.smartSealForHS10.view.RoundImgView;

import com.google.gson.Gson;

public class SealChangeDetailActivity extends TitleBarActivity {

	private TextView tvStatus, tvApply, tvOperate, tvDate, tvReason, tvIsValid, newSeal, oldSeal;
	private LinearLayout llFail;
	private TextView tvFailReason;
	private RoundImgView ivAvatar;
	private TextView detailBtn; //点击进行换章操作

	private ChangeSeal item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seal_change_detail);
		setTitleBarText("换章详情");
		// setData reads item without a null check, so the caller must supply this extra.
		String json = getIntent().getStringExtra("changeSeal");
		Gson gson = new Gson();
		item = gson.fromJson(json, ChangeSeal.class);
		initView();
		setData();
	}


	public void initView() {
		detailBtn = findViewById(R.id.tv_stamp_detail_btn);
		tvStatus = findViewById(R.id.seal_change_detail_status);
		ivAvatar = findViewById(R.id.seal_change_detail_avatar);
		tvApply = findViewById(R.id.seal_change_detail_apply);
		tvOperate = findViewById(R.id.seal_change_detail_operate);
		tvDate = findViewById(R.id.seal_change_detail_date);
		tvReason = findViewById(R.id.seal_change_detail_reason);
		llFail = findViewById(R.id.seal_change_detail_fail);
		tvFailReason = findViewById(R.id.seal_change_detail_fail_reason);
		tvIsValid = findViewById(R.id.seal_change_detail_isValid);
		newSeal = findViewById(R.id.seal_change_detail_new);
		oldSeal = findViewById(R.id.seal_change_detail_old);


	}

	public void setData() {
		// Any status not listed here, e.g. "6", falls to the default "失效" label; only "2" also
		// shows the failure-reason row.
		switch (item.getStatus()) {
			case "-1": {
				tvStatus.setText("审核过期");
				break;
			}
			case "-2": {
				tvStatus.setText("授权过期");
				break;
			}
			case "0": {
				tvStatus.setText("审核中");
				break;
			}
			case "1": {
				tvStatus.setText("审核通过");
				break;
			}
			case "2": {
				tvStatus.setText("审核失败");
				llFail.setVisibility(View.VISIBLE);
				tvFailReason.setText(item.getCheckedFailReason());
				break;
			}
			case "3": {
				tvStatus.setText("换章结束");
				break;
			}
			case "4": {
				tvStatus.setText("放弃执行");
				break;
			}
			case "5": {
				tvStatus.setText("换章中");
				break;
			}
			default:
				tvStatus.setText("失效");
		}
		//0:正常，其他:换章失效
		if ("0".equals(item.getIsValid())) {
			tvIsValid.setText("正常");
		}else {
			tvIsValid.setText("换章失效");
		}
		//状态通过，未失效
		if ("0".equals(item.getIsValid()) && "1".equals(item.getStatus())) {
			detailBtn.setVisibility(View.VISIBLE);
			detailBtn.setText("点击进行换章操作");
			detailBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(new Intent(SealChangeDetailActivity.this,SealChangeTipsActivity.class).putExtra("applyId",item.getReplaceSealApplyId()));
					// This screen closes after launching the tips screen, so going back from there
					// skips this detail page.
					SealChangeDetailActivity.this.finish();
				}
			});

		}
		newSeal.setText(item.getSealNameNew());
		oldSeal.setText(item.getOldSealName());
		ImageUtil.loadAvatarImage(item.getApplicantUserAvatar(), ivAvatar, R.drawable.iv_avatar_default);
		tvApply.setText(item.getApplicantUserName());
		tvOperate.setText(item.getExecutorUserName());
		tvDate.setText(item.getCreatedDateStr());
		tvReason.setText(item.getReason());
	}

}
