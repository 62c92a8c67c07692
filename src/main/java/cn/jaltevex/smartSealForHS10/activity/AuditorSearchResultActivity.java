/*
 * Runs a paged, pull-to-refresh search of seal approval records for the auditor side, using filter
 * values passed in by the launching intent. In onCreate the isFirst extra sets the title and the
 * search flag, and initView wires one shared list into the adapter and attaches the refresh and
 * load-more hooks. Both hooks call sendRequest, which posts every filter to the searchCheck
 * endpoint with a page number. The callback appends the parsed rows to the shared list and
 * advances pageNo, clearing the list first on a refresh. Each onResume starts an automatic
 * refresh, so the list is reloaded from page 0 whenever the screen returns.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.adapter.AuditorSealManagerAdapter;
import cn.jaltevex.smartSealForHS10.bean.AuditorSealBean;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;
import cn.jaltevex.smartSealForHS10.widget.AutoRecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审核人员端查询结果页面
 */
public class AuditorSearchResultActivity extends TitleBarActivity {

    private AutoRecyclerView searchRecyclerView;

    /**
     * Next page to ask for on load-more; it counts pages loaded since the last successful refresh,
     * so after a refresh that succeeds it is 1 and the next load-more asks for page=1.
     */
    private int pageNo = 0;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    /**
     * The same list object is handed to the adapter, so it is changed in place and then announced
     * with notifyDataSetChanged rather than replaced.
     */
    private List<AuditorSealBean> auditorSealSearchListBean = new ArrayList<>();
    // isFirst  0: 审批; 1: 复审; 其他: 查询结果
    private Intent data;
    /**
     * Sent to the server as the search parameter: it stays "0" for the approval and review modes
     * and becomes "1" only in the query-result mode.
     */
    private String search = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = getIntent();
        // The title and search flag are picked from isFirst; for example "1" gives the review
        // title with search "0", while any other value such as "2" falls to default and sets
        // search to "1".
        switch (data.getStringExtra("isFirst")) {
            case "0":
                setTitleBarText("审批");
                break;
            case "1":
                setTitleBarText("复审");
                break;
            default:
                setTitleBarText("查询结果");
                search = "1";
                break;
        }
        setContentView(R.layout.activity_auditor_seal_manager);
        initView();
    }

    private void initView() {
        searchRecyclerView = (AutoRecyclerView) findViewById(R.id.rv_auditor_seal);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_auditor_seal);
        AuditorSealManagerAdapter auditorSealManagerAdapter = new AuditorSealManagerAdapter(mContext, auditorSealSearchListBean);
        searchRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 1));
        searchRecyclerView.setAdapter(auditorSealManagerAdapter);
        // A pull refresh always reloads from page 0, while scrolling to the end asks for the page
        // held in pageNo.
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                sendRequest(true);
            }
        });
        searchRecyclerView.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
            @Override
            public void onLoadMore() {
                sendRequest(false);
            }
        });
    }

    private void sendRequest(final boolean isRefresh) {
        String path = "/api/v1/sealCheck/searchCheck?";
        Map<String, String> map = new HashMap<>();
        // Every filter is copied from the launch intent on each call, so an extra the caller did
        // not set goes into the map as a null value.
        map.put("applicantUserName", data.getStringExtra("applicantUserName"));
        map.put("sealName", data.getStringExtra("sealName"));
        map.put("status", data.getStringExtra("status"));
        map.put("isValid", data.getStringExtra("isValid"));
        map.put("applyReasonType", data.getStringExtra("applyReasonType"));
        map.put("applyType", data.getStringExtra("applyType"));
        map.put("applyTimeStart", data.getStringExtra("applyTimeStart"));
        map.put("applyTimeEnd", data.getStringExtra("applyTimeEnd"));
        map.put("authTimeStart", data.getStringExtra("authTimeStart"));
        map.put("authTimeEnd", data.getStringExtra("authTimeEnd"));
        map.put("reviewTimeStart", data.getStringExtra("reviewTimeStart"));
        map.put("reviewTimeEnd", data.getStringExtra("reviewTimeEnd"));
        map.put("checkOrReviewPage", data.getStringExtra("auditorAuth"));
        map.put("search", search);
        // A refresh ignores pageNo and asks for page 0; pageNo itself is reset only in the success
        // branch, so a failed refresh leaves the old rows and the old page count in place.
        final int page = isRefresh ? 0 : pageNo;
        postJsonEnqueue(path + "page=" + page, map, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String jsonResult) {
                if (isRefresh) {
                    auditorSealSearchListBean.clear();
                    pageNo = 0;
                    ptrClassicFrameLayout.refreshComplete();
                    // After a refresh the load-more listener is set again, with the same
                    // behaviour, so paging resumes from the freshly reset list.
                    searchRecyclerView.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
                        @Override
                        public void onLoadMore() {
                            sendRequest(false);
                        }
                    });
                }
                try {
                    JSONObject jsonObject = new JSONObject(jsonResult);
                    JSONArray jsonArray = jsonObject.getJSONArray("rows");
                    List<AuditorSealBean> more = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<AuditorSealBean>>() {
                    }.getType());
                    auditorSealSearchListBean.addAll(more);
                    // pageNo moves up only after a page parses, so a page that fails is asked for
                    // again on the next load-more.
                    pageNo++;
                    //通知adapter更新数据
                    searchRecyclerView.getAdapter().notifyDataSetChanged();
                    // A page with fewer than 20 rows is taken as the last one; for example 7 rows
                    // calls loadMoreComplete(true), while exactly 20 calls loadMoreComplete(false)
                    // and leaves paging open.
                    if (more.size() < 20) {
                        searchRecyclerView.loadMoreComplete(true);
                    } else {
                        searchRecyclerView.loadMoreComplete(false);
                    }
                } catch (JSONException e) {
                    // On a parse error the rows already shown are kept, and paging is left open so
                    // the same page can be tried again.
                    e.printStackTrace();
                    searchRecyclerView.getAdapter().notifyDataSetChanged();
                    searchRecyclerView.loadMoreComplete(false);
                    ShowToast.shortTime("817-" + e.getMessage());
                }
            }

            @Override
            public void onFailed(String e) {
                // Both indicators are stopped because the failure may come from either a refresh
                // or a load-more.
                searchRecyclerView.loadMoreComplete(false);
                ptrClassicFrameLayout.refreshComplete();
                ShowToast.shortTime("817-" + e);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted to the view so the automatic refresh runs after layout, once the pull-to-refresh
        // frame is ready.
        searchRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                ptrClassicFrameLayout.autoRefresh();
            }
        });
    }
}
