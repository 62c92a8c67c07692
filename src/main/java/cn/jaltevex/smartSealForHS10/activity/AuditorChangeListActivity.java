/*
 * Shows a pull-to-refresh, paged list of seal-change applications from the replace-seal history
 * endpoint. A pull, or the automatic refresh posted on create and on every resume, requests page 0
 * and replaces the list. Scrolling to the end requests the page held in pageIndex and appends it.
 * Both paths go through sendRequsetToGetList, whose success callback updates the shared list,
 * pageIndex and the adapter, and tells the recycler whether more pages may follow. Tapping a row
 * opens its detail screen, and the deal button opens the handling screen for that application.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.adapter.AuditorChangeAdapter;
import cn.jaltevex.smartSealForHS10.bean.AuditorChangeBean;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;
import cn.jaltevex.smartSealForHS10.widget.AutoRecyclerView;

import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AuditorChangeListActivity extends TitleBarActivity {
    private PtrClassicFrameLayout ptrcChangeList;
    private AutoRecyclerView rvChangeList;

    /**
     * Backing list shared with the adapter by reference, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    List<AuditorChangeBean.RowsEntity> list = new ArrayList<>();
    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auditor_change_list);
        setTitleBarText("换章申请");
        initView();
        initData();
    }

    private void initView() {
        ptrcChangeList = (PtrClassicFrameLayout) findViewById(R.id.ptr_change_list);
        rvChangeList = (AutoRecyclerView) findViewById(R.id.rv_change_list);
    }

    private void initData() {
        rvChangeList.setLayoutManager(new GridLayoutManager(mContext, 1));
        AuditorChangeAdapter adapter = new AuditorChangeAdapter(this, list);
        rvChangeList.setAdapter(adapter);
        adapter.setOnDetailListener(new AuditorChangeAdapter.OnDetailListener() {
            @Override
            public void onDetailClick(View view, int position) {
                // The whole row is serialised back to JSON and passed as the string extra
                // changeBean, so the detail screen gets the row's data without another request.
                String s = new Gson().toJson(list.get(position));
                startActivity(new Intent(AuditorChangeListActivity.this, AuditorChangeDetailActivity.class)
                        .putExtra("changeBean", s));
            }
        });
        //点击处理换章按钮后的响应事件
        adapter.setOnStealChangeListener(new AuditorChangeAdapter.OnDealChangeListener() {
            @Override
            public void onClick(AuditorChangeBean.RowsEntity changeBean) {
                startActivity(new Intent(AuditorChangeListActivity.this, AuditorChangeInstanceActivity.class)
                        .putExtra("replaceSealApplyId", changeBean.getReplaceSealApplyId()));
            }
        });
        ptrcChangeList.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                sendRequsetToGetList(true);
            }

        });
        rvChangeList.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
            @Override
            public void onLoadMore() {
                sendRequsetToGetList(false);
            }
        });

        // Posted so the refresh starts once the layout is attached, not while onCreate is still
        // running.
        ptrcChangeList.post(new Runnable() {
            @Override
            public void run() {
                ptrcChangeList.autoRefresh();
            }
        });

    }

    private void sendRequsetToGetList(final boolean isRefresh) {
        // A refresh always asks for page 0 whatever pageIndex holds. For example, after two loaded
        // pages pageIndex is 2, so a load-more requests page=2 but a pull requests page=0.
        final int page = isRefresh ? 0 : pageIndex;
        // Page numbers start at 0; pageIndex only changes after a successful response.
        String url = String.format(Locale.CHINA, "/api/v1/equip/replace/seal/history?page=%d", page);
        getEnqueue(url, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String json) {
                // Clearing waits for the refresh response, so the old rows stay on screen if the
                // request fails.
                if (isRefresh) {
                    list.clear();
                    pageIndex = 0;
                    rvChangeList.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
                        @Override
                        public void onLoadMore() {
                            sendRequsetToGetList(false);
                        }
                    });
                }
                AuditorChangeBean bean = new Gson().fromJson(json, AuditorChangeBean.class);
                list.addAll(bean.getRows());
                rvChangeList.getAdapter().notifyDataSetChanged();
                // A page with fewer than 20 rows is taken as the last one and true is passed; a
                // full page of 20 passes false so another load-more may follow.
                if (bean.getRows().size() < 20) {
                    rvChangeList.loadMoreComplete(true);
                } else {
                    rvChangeList.loadMoreComplete(false);
                }
                ptrcChangeList.refreshComplete();
                // Incremented after every success, so after a refresh resets it to 0, the next
                // load-more asks for page 1.
                pageIndex++;
            }

            @Override
            public void onFailed(String message) {
                ShowToast.shortTime(message);
                ptrcChangeList.refreshComplete();
                rvChangeList.loadMoreComplete(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched again from page 0 each time the screen resumes, including on return
        // from the detail or handling screen.
        rvChangeList.post(new Runnable() {
            @Override
            public void run() {
                ptrcChangeList.autoRefresh();
            }
        });
    }

}
