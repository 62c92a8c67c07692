/*
 * Shows the user's seal-application history as a pull-to-refresh list that loads further pages on
 * scroll. Both gestures go through sendRequest. A refresh fetches page 0 and replaces the rows of
 * dataList, which the adapter renders, while load-more fetches pageIndex and appends. A generation
 * counter lets only responses from the latest refresh round touch the list. Tapping a row opens
 * its details, the row button recalls the application and then refreshes, and the title-bar icon
 * opens the search screen.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.adapter.HistoryListAdapter;
import cn.jaltevex.smartSealForHS10.bean.HistoryListBean;
import cn.jaltevex.smartSealForHS10.utils.LogUtil;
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
 * 历史记录界面
 */

public class HistoryActivity extends TitleBarActivity {

    //UI对象
    private PtrClassicFrameLayout ptrHistoryList;
    private AutoRecyclerView rvHistoryList;

    // 历史申请记录列表
    private List<HistoryListBean.RowsBean> dataList = new ArrayList<HistoryListBean.RowsBean>();
    /**
     * Next page for load-more. It is set to the fetched page plus one after each success, so a
     * failed load-more asks for the same page again.
     */
    private int pageIndex = 0;//刷新页数
    // Bumped on every refresh so responses to requests sent before it are ignored.
    private int requestGeneration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        setTitleBarText("历史记录");
        setTitleBarRight(R.drawable.ic_history_search);
        setTitleBarRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HistoryActivity.this, HistorySearchActivity.class));
            }
        });

        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every return so changes made on other screens appear. On first launch
        // initData posts a refresh as well; if both send requests, the generation check applies
        // only the later one's response.
        rvHistoryList.post(new Runnable() {
            @Override
            public void run() {
                ptrHistoryList.autoRefresh();
            }
        });
    }

    /**
     * 初始化View
     */
    private void initView() {
        ptrHistoryList = (PtrClassicFrameLayout) findViewById(R.id.ptr_history_list);
        rvHistoryList = (AutoRecyclerView) findViewById(R.id.rv_history_list);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // A one-column grid, so rows stack like a vertical list.
        rvHistoryList.setLayoutManager(new GridLayoutManager(mContext, 1));
        // dataList is only cleared and appended in place, never reassigned, and each change is
        // followed by notifyDataSetChanged.
        HistoryListAdapter adapter = new HistoryListAdapter(this, dataList);
        rvHistoryList.setAdapter(adapter);

        adapter.setOnClickListener(new HistoryListAdapter.OnClickListener() {
            @Override
            public void onClick(View view, int position) {
                Intent intent = new Intent(HistoryActivity.this, HistoryDetailsActivity.class);
                // position indexes dataList directly, which matches the adapter because both share
                // that list.
                intent.putExtra("sealApplyId", dataList.get(position).getSealApplyId());
                startActivity(intent);
            }
        });

        adapter.setOnButtonClickListener(new HistoryListAdapter.OnButtonClickListener() {
            @Override
            public void onButtonClick(View view, int position) {
                toRecllSealApply(dataList.get(position).getSealApplyId());
            }
        });

        // Pull-down and autoRefresh both arrive here, so every refresh reloads from page 0.
        ptrHistoryList.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                sendRequest(true);
            }
        });
        rvHistoryList.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
            @Override
            public void onLoadMore() {
                sendRequest(false);
            }
        });
        ptrHistoryList.post(new Runnable() {
            @Override
            public void run() {
                ptrHistoryList.autoRefresh();
            }
        });

    }

    /**
     * 执行网络请求
     *
     * @param isRefresh 是否是刷新请求
     */
    private void sendRequest(final boolean isRefresh) {
        // Refresh always asks for page 0, and load-more asks for pageIndex. Only refreshes bump
        // the generation. Example: a load-more captures generation 1, then the user pulls and
        // generation becomes 2. When the load-more returns, it sees 1 ≠ 2 and is ignored.
        final int page = isRefresh ? 0 : pageIndex;
        if (isRefresh) {
            requestGeneration++;
        }
        final int generation = requestGeneration;
        getEnqueue(String.format(Locale.CHINA, "/api/v1/sealApply/history?page=%d", page), new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                if (generation != requestGeneration) {
                    return;
                }
                if (isRefresh) {//刷新操作
                    // The old rows are cleared only after the new first page has arrived, so they
                    // stay visible during the request. A fresh load-more listener is installed
                    // with them.
                    dataList.clear();
                    rvHistoryList.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
                        @Override
                        public void onLoadMore() {
                            sendRequest(false);
                        }
                    });
                }
                HistoryListBean data = new Gson().fromJson(result, HistoryListBean.class);
                dataList.addAll(data.getRows());
                rvHistoryList.getAdapter().notifyDataSetChanged();

                // A page with fewer than 20 rows is taken as the last and reported with
                // loadMoreComplete(true). A full page reports false. Example: 20 rows on page 0
                // sets pageIndex to 1, and 7 rows on page 1 ends paging with pageIndex 2.
                if (data.getRows().size() < 20) {
                    rvHistoryList.loadMoreComplete(true);
                } else {
                    rvHistoryList.loadMoreComplete(false);
                }
                ptrHistoryList.refreshComplete();
                pageIndex = page + 1;

            }

            @Override
            public void onFailed(String msg) {
                // Stale failures are ignored like stale results. Otherwise both loading indicators
                // stop and pageIndex stays put.
                if (generation != requestGeneration) {
                    return;
                }
                ShowToast.shortTime("859-" + msg);
                ptrHistoryList.refreshComplete();
                rvHistoryList.loadMoreComplete(false);
            }
        });

    }

    /**
     * 撤销申请
     */
    private void toRecllSealApply(String sealApplyId) {
        // Posts an empty JSON body, with the id carried only in the path. On success, the posted
        // autoRefresh reloads from page 0 and bumps the generation, so any open load-more is
        // dropped.
        LogUtil.d("----------sealApplyId:" + sealApplyId);
        Map<String, String> params = new HashMap<>();
        postJsonEnqueue("/api/sealApply/recall/" + sealApplyId, params, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                ShowToast.shortTime("申请撤回成功");
                rvHistoryList.post(new Runnable() {
                    @Override
                    public void run() {
                        ptrHistoryList.autoRefresh();
                    }
                });
            }

            @Override
            public void onFailed(String msg) {
                ShowToast.shortTime(msg);
            }
        });
    }


}
