/*
 * Lists seal applications that match criteria handed over by the launching intent, with
 * pull-to-refresh and paged load-more. Each request posts the extras content, status, begin and
 * end as keyWord, status, startTime and endTime, with the page number in the query string. A
 * refresh replaces the rows of dataList and load-more appends to them. A generation counter
 * discards responses from before the latest refresh. Rows open the detail screen, and the row
 * button recalls the application and reloads the results.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.adapter.HistoryListAdapter;
import cn.jaltevex.smartSealForHS10.bean.HistoryListBean;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;
import cn.jaltevex.smartSealForHS10.widget.AutoRecyclerView;

import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 搜索结果界面
 */

public class HistorySearchResultActivity extends TitleBarActivity {

    //UI对象
    private PtrClassicFrameLayout ptrHistorySearchList;
    private AutoRecyclerView rvHistorySearchList;

    // 历史申请记录列表
    private List<HistoryListBean.RowsBean> dataList = new ArrayList<HistoryListBean.RowsBean>();
    /**
     * The zero-based page index. A refresh requests page zero, and the index advances only after a
     * successful response.
     */
    private int pageIndex = 0;//刷新页数
    // Bumped on every refresh so responses to requests sent before it are ignored.
    private int requestGeneration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_search_result);
        setTitleBarText("搜索结果");

        initView();
        // The first request is sent by the autoRefresh posted in initData.
        initData();

    }

    /**
     * 初始化View
     */
    private void initView() {
        ptrHistorySearchList = (PtrClassicFrameLayout) findViewById(R.id.ptr_history_search_list);
        rvHistorySearchList = (AutoRecyclerView) findViewById(R.id.rv_history_search_list);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        rvHistorySearchList.setLayoutManager(new GridLayoutManager(mContext, 1));
        // dataList is only cleared and appended, never reassigned, and each change is followed by
        // notifyDataSetChanged.
        HistoryListAdapter adapter = new HistoryListAdapter(this, dataList);
        rvHistorySearchList.setAdapter(adapter);

        adapter.setOnClickListener(new HistoryListAdapter.OnClickListener() {
            @Override
            public void onClick(View view, int position) {
                Intent intent = new Intent(HistorySearchResultActivity.this, HistoryDetailsActivity.class);
                // position indexes dataList directly, which matches the adapter because both share
                // that list.
                intent.putExtra("sealApplyId", dataList.get(position).getSealApplyId());
                startActivity(intent);
            }
        });
        // 撤回审批中的申请，成功后重新加载
        adapter.setOnButtonClickListener(new HistoryListAdapter.OnButtonClickListener() {
            @Override
            public void onButtonClick(View view, int position) {
                // The body is an empty JSON map and the id travels in the path. On success,
                // autoRefresh goes through the refresh handler, reloading from page 0 and bumping
                // the generation.
                postJsonEnqueue("/api/sealApply/recall/" + dataList.get(position).getSealApplyId(), new HashMap<String, String>(), new OkHttpUtil.NetCallBack() {
                    @Override
                    public void onSucceed(String result) {
                        ShowToast.shortTime("申请撤回成功");
                        ptrHistorySearchList.autoRefresh();
                    }

                    @Override
                    public void onFailed(String msg) {
                        ShowToast.shortTime(msg);
                    }
                });
            }
        });

        // Both the pull gesture and every autoRefresh call land here, so each refresh restarts
        // from page 0.
        ptrHistorySearchList.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                sendRequest(true);
            }
        });
        rvHistorySearchList.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
            @Override
            public void onLoadMore() {
                sendRequest(false);
            }
        });
        // This screen has no onResume refresh, so this posted call is its only automatic load.
        ptrHistorySearchList.post(new Runnable() {
            @Override
            public void run() {
                ptrHistorySearchList.autoRefresh();
            }
        });

    }

    /**
     * 执行网络请求
     *
     * @param isRefresh 是否是刷新请求
     */
    private void sendRequest(final boolean isRefresh) {
        // Refresh asks for page 0, and load-more asks for pageIndex. Only refreshes bump the
        // generation. Example: a load-more holds generation 3, then a recall refresh makes it 4.
        // The load-more's reply then sees 3 ≠ 4 and is ignored.
        final int page = isRefresh ? 0 : pageIndex;
        if (isRefresh) {
            requestGeneration++;
        }
        final int generation = requestGeneration;
        // The criteria are read from the intent again for every page, so all pages share one
        // filter. A missing extra is put into the map as null.
        Map<String, String> params = new HashMap<>();
        params.put("keyWord", getIntent().getStringExtra("content"));
        params.put("status", getIntent().getStringExtra("status"));
        params.put("startTime", getIntent().getStringExtra("begin"));
        params.put("endTime", getIntent().getStringExtra("end"));
        postJsonEnqueue(String.format(Locale.CHINA, "/api/v1/sealApply/history/search?page=%d", page), params, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                if (generation != requestGeneration) {
                    return;
                }
                if (isRefresh) {//刷新操作
                    // Clearing waits for the new first page, so old results stay visible while it
                    // loads.
                    dataList.clear();
                    rvHistorySearchList.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
                        @Override
                        public void onLoadMore() {
                            sendRequest(false);
                        }
                    });
                }
                HistoryListBean data = new Gson().fromJson(result, HistoryListBean.class);
                dataList.addAll(data.getRows());
                rvHistorySearchList.getAdapter().notifyDataSetChanged();
                // Fewer than 20 rows marks the last page with loadMoreComplete(true). A full page
                // leaves load-more open. Example: 20 rows then 5 rows ends paging after page 1,
                // with pageIndex at 2.
                if (data.getRows().size() < 20) {
                    rvHistorySearchList.loadMoreComplete(true);
                } else {
                    rvHistorySearchList.loadMoreComplete(false);
                }
                ptrHistorySearchList.refreshComplete();
                // Failures never reach this line, so after an error the next load-more repeats the
                // same page.
                pageIndex = page + 1;

            }

            @Override
            public void onFailed(String msg) {
                // Stale failures are ignored too. Otherwise the error is shown and both loading
                // indicators stop.
                if (generation != requestGeneration) {
                    return;
                }
                ShowToast.shortTime("862-" + msg);
                ptrHistorySearchList.refreshComplete();
                rvHistorySearchList.loadMoreComplete(false);
            }
        });

    }

}
