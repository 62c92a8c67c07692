/*
 * Shows the seal-use records of one seal application, chosen by the "sealApplyId" intent extra,
 * and submits an auditor's review of them. Pull-to-refresh and load-more both call
 * sendListRequest, which adds each parsed page of rows to the list the adapter shares. The
 * adapter's click callbacks build recordIds (the chosen records) and idMap (the checked picture
 * ids for each record). The two radio groups set status and reviewResultType and switch the
 * adapter's checkbox mode. The confirm button then calls sendRefuseRequest, which checks the
 * choice, joins both collections into comma strings and posts them, and a successful reply closes
 * the screen.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.adapter.AuditorReviewAdapter;
import cn.jaltevex.smartSealForHS10.bean.AuditorSealRecordsBean;
import cn.jaltevex.smartSealForHS10.utils.LogUtil;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;
import cn.jaltevex.smartSealForHS10.utils.TextLengthWatch;
import cn.jaltevex.smartSealForHS10.widget.AutoRecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuditorReviewActivity extends TitleBarActivity {

    private RadioButton invalid,success,rePic;
    private AutoRecyclerView reviewRv;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private GridLayoutManager manager;
    private LinearLayout loseLinearLayout;
    private RadioGroup reviewType, reviewLoseType;
    private AuditorReviewAdapter auditorReviewAdapter;
    /**
     * Next page to ask for on load-more; a successful refresh resets it to 0, and it goes up by
     * one after each parsed page.
     */
    private int pageNo = 0;
    private TextView reviewOk, reViewCancel,tips,limitWords;
    private String id = "";
    private String status = "6"; //用印复审状态 6通过，7打回重拍
    private String reviewResultType = "RESHOOT";//不合法"ILLEGAL"，重拍"RESHOOT"
    /**
     * Backing list given to the adapter in initView; it is cleared and refilled in place, so the
     * adapter keeps the same reference.
     */
    private List<AuditorSealRecordsBean> auditorSealRecordsBeanList = new ArrayList<>();
    /**
     * Ids of the records chosen for reshoot, kept in the order they were first chosen and without
     * duplicates; toPicIdsStr follows this order.
     */
    private List<String> recordIds = new ArrayList<>();
    /**
     * Copy of the adapter's latest checked-picture list, overwritten on every item click.
     */
    private List<String> checkedIds = new ArrayList<>();
    private EditText reason;//打回重拍原因
    /**
     * Maps a chosen record id to its checked picture ids; a key stays only while its id is in
     * recordIds.
     */
    private Map<String, List<String>> idMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auditor_review);
        // Null if the extra is missing; the value goes unchanged into the list URL and the submit
        // body.
        id = getIntent().getStringExtra("sealApplyId");
        // initView creates the adapter and the layout manager, so it must run before they are
        // attached below.
        initView();
        reviewRv.setLayoutManager(manager);
        reviewRv.setAdapter(auditorReviewAdapter);
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                sendListRequest(true);
            }
        });
        //无图片列表
        auditorReviewAdapter.setOnNoPictureClickLinstener(new AuditorReviewAdapter.OnNoPictureClickLinstener() {
            // Records without pictures only switch their membership in recordIds and never get an
            // idMap entry.
            @Override
            public void onClick(int pos, String sealUseRecordId, boolean isCheck) {
                //选中就加，不选中就减。
                LogUtil.d("无图片:" + sealUseRecordId);
                if (isCheck) {
                    if (!recordIds.contains(sealUseRecordId)) {
                        recordIds.add(sealUseRecordId);
                    }
                } else {
                    if (recordIds.contains(sealUseRecordId)) {
                        recordIds.remove(sealUseRecordId);
                    }
                }

                for (int i = 0; i < recordIds.size(); i++) {
                    LogUtil.d("sealRecordId:" + recordIds.get(i));
                }
            }
        });
        auditorReviewAdapter.setOnItemClickListener(new AuditorReviewAdapter.OnItemClickListener() {
            @Override
            public void onClick(List<String> checkedIds, int pos, String sealUseRecordId) {
                // A record counts as chosen while at least one of its pictures is checked;
                // unchecking the last picture drops it.
                if (checkedIds.size() != 0) {
                    if (!recordIds.contains(sealUseRecordId)) {
                        recordIds.add(sealUseRecordId);
                    }
                } else {
                    if (recordIds.contains(sealUseRecordId)) {
                        recordIds.remove(sealUseRecordId);
                    }
                }
                AuditorReviewActivity.this.checkedIds.clear();
                AuditorReviewActivity.this.checkedIds.addAll(checkedIds);
                // Example: checking p1 of record A stores A→[p1]; unchecking p1 gives an empty
                // list, which drops A from recordIds and so removes its key.
                if (recordIds.contains(sealUseRecordId))
                    idMap.put(sealUseRecordId, checkedIds);
                else {
                    // The removal goes through the iterator, so the map can change during the walk
                    // without a ConcurrentModificationException.
                    Iterator<String> it = idMap.keySet().iterator();
                    while (it.hasNext()) {
                        if (TextUtils.equals(it.next(), sealUseRecordId)) {
                            it.remove();
                        }
                    }
                }
                LogUtil.d("-------map:" + idMap.toString());
            }
        });
        //复审按钮提交结果
        reviewOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRefuseRequest();
            }
        });
        //取消
        reViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //复审成功、失败
        reviewType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Passing hides the failure options and the adapter's checkboxes; recordIds and
                // idMap keep any earlier choices.
                if (checkedId == R.id.rb_auditor_review_success) {
                    loseLinearLayout.setVisibility(View.GONE);
                    auditorReviewAdapter.setReviewLose(false);
                    auditorReviewAdapter.setShowCheck(false);
                    tips.setVisibility(View.GONE);
                    status = "6";
                } else {
                    // Checking the reshoot button fires the lose-type listener if it was not
                    // checked already, so reviewResultType becomes RESHOOT before the next lines
                    // run.
                    rePic.setChecked(true);
                    loseLinearLayout.setVisibility(View.VISIBLE);
                    auditorReviewAdapter.setReviewLose(true);
                    auditorReviewAdapter.setShowCheck(true);
                    tips.setVisibility(View.GONE);
                    status = "7";
                }
                // Redraws every row so the changed adapter flags show.
                reviewRv.getAdapter().notifyDataSetChanged();
            }
        });
        //不合法、重拍
        reviewLoseType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Illegal turns the per-picture checkboxes off; reshoot turns them on and shows
                // the tips view.
                if (checkedId == R.id.rb_auditor_review_invalid) {
                    auditorReviewAdapter.setReviewLose(false);
                    auditorReviewAdapter.setShowCheck(false);
                    reviewResultType = "ILLEGAL";
                    tips.setVisibility(View.GONE);

                } else {
                    auditorReviewAdapter.setReviewLose(true);
                    auditorReviewAdapter.setShowCheck(true);
                    tips.setVisibility(View.VISIBLE);
                    reviewResultType = "RESHOOT";
                }
                reviewRv.getAdapter().notifyDataSetChanged();
            }
        });
        // Posting waits until the list is attached; autoRefresh then runs the pull handler, which
        // loads page 0.
        reviewRv.post(new Runnable() {
            @Override
            public void run() {
                ptrClassicFrameLayout.autoRefresh();
            }
        });

    }

    private void initView() {
        reviewRv = findViewById(R.id.rv_auditor_operator_review);
        ptrClassicFrameLayout = findViewById(R.id.ptr_auditor_operator_review);
        loseLinearLayout = findViewById(R.id.ll_auditor_review_lose);
        reviewType = findViewById(R.id.rg_auditor_review_type);
        reviewLoseType = findViewById(R.id.rg_auditor_review_lose_type);
        LinearLayout buttonLL = findViewById(R.id.ll_auditor_review_button);
        auditorReviewAdapter = new AuditorReviewAdapter(mContext, auditorSealRecordsBeanList);
        manager = new GridLayoutManager(mContext, 1);
        reviewOk = findViewById(R.id.tv_auditor_review_ok);
        reViewCancel = findViewById(R.id.tv_auditor_review_cancel);
        tips = findViewById(R.id.tv_auditor_review_tips);
        reason = findViewById(R.id.et_auditor_review_reason);
        invalid = findViewById(R.id.rb_auditor_review_invalid);
        success = findViewById(R.id.rb_auditor_review_success);
        rePic = findViewById(R.id.rb_auditor_review_repic);
        limitWords = findViewById(R.id.tv_avditor_reviewe_words_limnit);
        // Defaults to true, so a caller that leaves out the extra gets the buttons; false hides
        // submit and cancel and changes the title.
        boolean isButton = getIntent().getBooleanExtra("isButton", true);
        if (isButton) {
            buttonLL.setVisibility(View.VISIBLE);
            setTitleBarText("用印复审");
        } else {
            buttonLL.setVisibility(View.GONE);
            setTitleBarText("盖章记录");
        }
        // The length filter caps input at 100 characters, so the counter below never goes past
        // 100.
        reason.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        reason.addTextChangedListener(new TextLengthWatch(100));
        reason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the current length through the number_limit_100 format string;
                // it turns opaque red exactly at the cap and black otherwise.
                limitWords.setText(String.format(getString(R.string.number_limit_100), s.toString().length()));
                if(s.toString().length() == 100){
                    limitWords.setTextColor(0xffff0000);
                }else {
                    limitWords.setTextColor(0xff000000);
                }

            }
        });
    }

    //通过或者打回重拍
    private void sendRefuseRequest() {
        // Reshoot needs at least one chosen record; this check runs before the reason check, so an
        // empty selection is reported first.
        if (rePic.isChecked() && recordIds.size() == 0 && TextUtils.equals(status, "7")) {
            ShowToast.shortTime("从用印记录中至少选择一张需要补拍的图片");
            return;
        }
        // Any failure result, reshoot or illegal, needs a non-empty reason; a pass may leave it
        // empty.
        if (!success.isChecked()) {
            if (TextUtils.isEmpty(reason.getText().toString())) {
                ShowToast.shortTime("请输入审核失败原因");
                return;
            }
        }
        mProcessDialog.setTitle("复审结果提交中").showNormal();
        Map<String, String> map = new HashMap<>(10);
        map.put("sealApplyId", id);
        // Example: recordIds [A, B] gives sealRecordIds "A,B" and count "2".
        map.put("sealRecordIds", listToString(recordIds));
        map.put("count", recordIds.size() + "");
        map.put("status", status);
        map.put("reviewResultType", reviewResultType);
        map.put("reviewFailReason", reason.getText().toString());
        // With A→[p1, p2] and B→[p3], ids becomes "p1,p2,p3".
        map.put("ids", toPicIdsStr());
        postJsonEnqueue("/api/v1/sealCheck/reviewCheck", map, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String backJson) {
                // The dialog closes on both outcomes; only success closes the screen, and a
                // failure leaves the choices for another try.
                mProcessDialog.dismiss();
                ShowToast.shortTime("复审成功");
                finish();
            }

            @Override
            public void onFailed(String failedStr) {
                mProcessDialog.dismiss();
                ShowToast.shortTime("813-" + failedStr);
            }
        });
    }

    private void sendListRequest(final boolean isRefresh) {
        // A refresh always asks for page 0; load-more asks for pageNo.
        final int page = isRefresh ? 0 : pageNo;
        getEnqueue("/api/v1/sealCheck/sealRecords/" + id + "?page=" + page, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String backJson) {
                // Old rows are cleared only when the reply arrives, so they stay visible until
                // then; the load-more listener is set only here, after a successful refresh.
                if (isRefresh) {
                    auditorSealRecordsBeanList.clear();
                    pageNo = 0;
                    reviewRv.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
                        @Override
                        public void onLoadMore() {
                            sendListRequest(false);
                        }
                    });
                }
                // Called before parsing so the pull indicator stops even when the JSON is bad.
                ptrClassicFrameLayout.refreshComplete();
                try {
                    JSONObject object = new JSONObject(backJson);
                    JSONArray data = object.getJSONArray("rows");
                    LogUtil.d("---------data:" + data);
                    Gson gson = new Gson();
                    List<AuditorSealRecordsBean> sealManIHistoryBeans = gson.fromJson(data.toString(), new TypeToken<ArrayList<AuditorSealRecordsBean>>() {
                    }.getType());
                    auditorSealRecordsBeanList.addAll(sealManIHistoryBeans);
                    reviewRv.getAdapter().notifyDataSetChanged();
                    // Example: after a refresh pageNo goes from 0 to 1, so the next load-more asks
                    // for page 1.
                    pageNo++;
                    //加载更多
                    if (sealManIHistoryBeans.size() < 20) {
                        reviewRv.loadMoreComplete(true);
                    } else {
                        reviewRv.loadMoreComplete(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    reviewRv.getAdapter().notifyDataSetChanged();
                    reviewRv.loadMoreComplete(false);
                    ShowToast.shortTime("814-" + e.getMessage());
                }

            }

            @Override
            public void onFailed(String failedStr) {
                // A failed page leaves pageNo unchanged, so the next load-more asks for the same
                // page again.
                ShowToast.shortTime("814-" + failedStr);
                ptrClassicFrameLayout.refreshComplete();
                reviewRv.loadMoreComplete(false);
            }
        });
    }

    /**
     * Joins with commas and no trailing separator; null or empty input gives "". Example: [a, b,
     * c] gives "a,b,c".
     */
    private String listToString(List<String> list) {
        if (list == null) {
            return "";
        }
        // 用StringBuilder或StringBuffer做字符串连接处理
        StringBuilder builder = new StringBuilder();
        // 把集合遍历一下加入一个特殊符号
        for (int i = 0; i < list.size(); i++) {
            // 判断是否到达集合末尾，到达末尾不追加特殊字符
            if (i == list.size() - 1) {
                builder.append(list.get(i));
            } else {
                builder.append(list.get(i)).append(",");
            }
        }
        LogUtil.d("record:" + builder.toString());
        return builder.toString();
    }

    /**
     * Joins each chosen record's picture list in recordIds order; a record with no idMap entry
     * adds an empty segment, so A→[p1] plus a no-picture record B gives "p1,".
     */
    private String toPicIdsStr() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < recordIds.size(); i++) {
            // 判断是否到达集合末尾，到达末尾不追加特殊字符
            if (i == recordIds.size() - 1) {
                stringBuilder.append(listToString(idMap.get(recordIds.get(i))));
            } else {
                stringBuilder.append(listToString(idMap.get(recordIds.get(i)))).append(",");
            }
        }
        return stringBuilder.toString();
    }

}
