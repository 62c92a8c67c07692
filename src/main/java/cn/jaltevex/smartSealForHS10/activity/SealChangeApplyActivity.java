/*
 * Collects a request to replace the device's seal and posts it to "/api/v1/equip/replace/seal".
 * The current seal name comes from the login JSON stored in SPUtil. When
 * GlobalData.openSealLifecycle equals "1", the new seal is picked from a list screen opened for a
 * result, which fills sealId and the displayed name; otherwise the user types the name. onClick
 * reads the same flag to choose which input to check and send, and closes the screen once the
 * server accepts the request.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.bean.LoginBean;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;
import cn.jaltevex.smartSealForHS10.utils.TextLengthWatch;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class SealChangeApplyActivity extends TitleBarActivity implements View.OnClickListener {

	private TextView btnSure,wordsLimit;
	private EditText etNewName;
	private EditText etReason;
	private TextView tvSealNameSelect;
	private String loginJson;
	private LoginBean loginInfo;
	/**
	 * Request code for the seal list screen; onActivityResult only handles results that carry this
	 * code.
	 */
	private final int REPLACE_SEAL_LIST = 7001;// 印章名称列表返回码
	// 旧章名称
	private String oldSealName = "";
	/**
	 * Id of the seal picked from the list; it stays "" until a pick comes back, and in list mode
	 * an empty value blocks submission.
	 */
	private String sealId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seal_change_apply);

		setTitleBarText("换章申请");

		// getEquipRegisterInfo() is dereferenced without a check, so the stored login JSON must
		// contain the register info.
		loginJson = SPUtil.getString("login_json");
		Gson gson = new Gson();
		loginInfo = gson.fromJson(loginJson, LoginBean.class);
		oldSealName = loginInfo.getEquipRegisterInfo().getSealName();
		initView();
	}

	public void initView() {
		etNewName = findViewById(R.id.seal_change_apply_new);
		etReason = findViewById(R.id.seal_change_apply_reason);
		btnSure = findViewById(R.id.seal_change_apply_sure);
		wordsLimit = findViewById(R.id.tv_seal_change_apply_words_limit);

		// The edit box starts with the current seal name, so in free-text mode an untouched field
		// submits the old name.
		etNewName.setText(loginInfo.getEquipRegisterInfo().getSealName());

		btnSure.setOnClickListener(this);

		// The filter caps the reason at 100 characters, and the counter below turns red only at
		// exactly the cap, e.g. 99 characters show black and 100 red.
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
				wordsLimit.setText(String.format(getString(R.string.number_limit_100,s.toString().length())));
				if (s.toString().length()==100) {
					wordsLimit.setTextColor(Color.RED);
				}else {
					wordsLimit.setTextColor(Color.BLACK);
				}
			}
		});

		tvSealNameSelect = findViewById(R.id.tv_seal_change_apply_new);
		tvSealNameSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The old name goes to the list screen; its reply returns through onActivityResult
				// under REPLACE_SEAL_LIST.
				startActivityForResult(new Intent(mContext,ReplaceSealsActivity.class).putExtra("oldSealName",oldSealName),REPLACE_SEAL_LIST);
			}
		});
		// Only one of the two name inputs is shown, and onClick tests the same flag to decide
		// which one to read.
		if (TextUtils.equals(GlobalData.openSealLifecycle, "1")) {
			tvSealNameSelect.setVisibility(View.VISIBLE);
			etNewName.setVisibility(View.GONE);
		}else {
			tvSealNameSelect.setVisibility(View.GONE);
			etNewName.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		String newSealName = TextUtils.equals(GlobalData.openSealLifecycle, "1") ? tvSealNameSelect.getText().toString() : etNewName.getText().toString();
		String reason = etReason.getText().toString();

		//判断印章名称
		if (!TextUtils.equals(GlobalData.openSealLifecycle, "1")) {
			//未改造不需要选择印章名称只需判是否为空即可
			if (newSealName == null || "".equals(newSealName) ) {
				ShowToast.shortTime("新印章名不能为空");
				return;
			}
		}else {
			// In list mode the check is on sealId, not on the shown text, so a name with no
			// returned id still counts as empty.
			if ("".equals(sealId)) {
				ShowToast.shortTime("新印章名不能为空");
				return;
			}
		}

		if (reason == null || "".equals(reason)) {
			ShowToast.shortTime("换章原因不能为空");
			return;
		}
		final Map<String, String> reqMap = new HashMap<>();

		reqMap.put("newSealName", newSealName);
		reqMap.put("reason", reason);
		// newSealId is added only in list mode; free-text requests carry only the name and the
		// reason.
		if (TextUtils.equals(GlobalData.openSealLifecycle, "1")) {
			reqMap.put("newSealId", sealId);
		}
		postJsonEnqueue("/api/v1/equip/replace/seal", reqMap, new OkHttpUtil.NetCallBack() {
			@Override
			public void onSucceed(String result) {
				ShowToast.shortTime("提交申请成功,等待审核");
				SealChangeApplyActivity.this.finish();
			}

			@Override
			public void onFailed(String error) {
				// On failure the error is shown with the prefix 877 and the screen stays open, so
				// the user can submit again.
				ShowToast.shortTime("877-" + error);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code is taken as long as data is non-null; a return without data leaves the
		// earlier selection unchanged.
		if (requestCode ==REPLACE_SEAL_LIST && data != null) {
			//获取所选印章id
			sealId = data.getStringExtra("which_replace_seal_id");
			tvSealNameSelect.setText(data.getStringExtra("which_replace_seal_name"));
		}
	}
}
