/*
 * Shows a paged list of unlock applications from the bossmode apply history endpoint.
 * Pull-to-refresh and load-more both go through sendRequsetToGetList. The shared list backs the
 * adapter: a successful refresh clears it, and each successful page appends up to 10 rows, while
 * pageIndex tracks the next page to request. Tapping a row sends the whole entry as JSON to the
 * detail screen, and the deal button sends only its boss id to the instance screen. A refresh
 * starts automatically after creation and again on every resume.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.adapter.AuditorBossAdapter;
import cn.jaltevex.smartSealForHS10.bean.AuditorBossBean;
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

public class AuditorBossListActivity extends TitleBarActivity {

    private PtrClassicFrameLayout ptrcBossList;
    private AutoRecyclerView rvBossList;
    /**
     * Rows from every page merged since the latest refresh, in server order. The adapter is built
     * over this same list object, so rows are changed here and then announced with
     * notifyDataSetChanged.
     */
    private List<AuditorBossBean.RowsEntity> list;
    /**
     * Zero-based number of the next page to request. A refresh resets it to 0, and it advances
     * only after a successful response, so a failed load-more asks for the same page again.
     */
    private int pageIndex;

    public AuditorBossListActivity(){
        list = new ArrayList<>();
        pageIndex = 0;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auditor_boss_list);
        setTitleBarText("信印解锁申请");
        // initView must run before initData, because initData configures the views that initView
        // looks up.
        initView();
        initData();
    }

    private void initView() {
        ptrcBossList = (PtrClassicFrameLayout) findViewById(R.id.ptr_boss_list);
        rvBossList = (AutoRecyclerView) findViewById(R.id.rv_boss_list);
    }

    private void initData() {
        // A grid with one column, which lays the rows out as a plain vertical list.
        rvBossList.setLayoutManager(new GridLayoutManager(mContext,1));
        final AuditorBossAdapter adapter = new AuditorBossAdapter(AuditorBossListActivity.this, list);
        rvBossList.setAdapter(adapter);
        adapter.setOnDetailListener(new AuditorBossAdapter.OnDetailListener() {
            @Override
            public void onDetailClick(View view, int position) {
                // position indexes the shared list, so the clicked row is serialized with Gson and
                // passed as the "bossBean" string extra for the next screen to parse.
                String bossItemStr = new Gson().toJson(list.get(position));
                startActivity(new Intent(AuditorBossListActivity.this, AuditorBossDetailActivity.class).putExtra("bossBean",bossItemStr));
            }
        });
        adapter.OnDealBossListener(new AuditorBossAdapter.OnDealBossListener() {
            @Override
            public void onClick(AuditorBossBean.RowsEntity rowsEntity) {
                startActivity(new Intent(AuditorBossListActivity.this, AuditorBossInstanceActivity.class).putExtra("bossId",rowsEntity.getBossId()));
            }
        });

        ptrcBossList.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //  刷新数据
                sendRequsetToGetList(true);
            }
        });

        // 加载更多
        rvBossList.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
            @Override
            public void onLoadMore() {
                sendRequsetToGetList(false);
            }
        });

        // autoRefresh
        ptrcBossList.post(new Runnable() {
            @Override
            public void run() {
                // Posting defers the call to a later pass of the UI message queue instead of
                // running it inside onCreate. autoRefresh then starts a pull-to-refresh, which
                // reaches onRefreshBegin and requests page 0.
                ptrcBossList.autoRefresh();
            }
        });

    }

    private void sendRequsetToGetList(final boolean isRefresh) {
        if (isRefresh){
            // Example: a refresh sets this to 0 and requests page=0&size=10. On success pageIndex
            // becomes 1, so the next load-more requests page=1.
            pageIndex = 0;
        }
        // Locale.CHINA fixes how %d is formatted. The page size of 10 must match the last-page
        // test in onSucceed.
        String apiRoot = String.format(Locale.CHINA, "/api/v1/equip/bossmode/apply/history?page=%d&size=10",pageIndex);
        getEnqueue(apiRoot, new OkHttpUtil.NetCallBack() {

            @Override
            public void onSucceed(String result) {
                if (isRefresh){
                    // Old rows are cleared only after the new first page arrives, so a failed
                    // refresh leaves the current list on screen.
                    list.clear();
                    // Installs a load-more callback equivalent to the one from initData; it
                    // requests the next page without resetting pageIndex.
                    rvBossList.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
                        @Override
                        public void onLoadMore() {
                            sendRequsetToGetList(false);
                        }
                    });
                }
                AuditorBossBean auditorBossBean = new Gson().fromJson(result, AuditorBossBean.class);
                list.addAll(auditorBossBean.getRows());
                rvBossList.getAdapter().notifyDataSetChanged();
                // A page with fewer than 10 rows is treated as the last one. true ends load-more,
                // and false leaves it open. For example, 7 rows means no more pages.
                if (auditorBossBean.getRows().size()<10){
                    rvBossList.loadMoreComplete(true);
                }else {
                    rvBossList.loadMoreComplete(false);
                }
                ptrcBossList.refreshComplete();
                // Incremented after the rows are appended, so it equals the number of pages merged
                // into list since the latest refresh.
                pageIndex++;
            }

            @Override
            public void onFailed(String errorMessage) {
                // On failure the error text is shown and both indicators are stopped, and
                // pageIndex stays unchanged. Passing false keeps load-more open so the same page
                // can be retried.
                ShowToast.shortTime(errorMessage);
                ptrcBossList.refreshComplete();
                rvBossList.loadMoreComplete(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, including the first one after onCreate, runs another refresh from page 0,
        // so the list is reloaded from the server.
        rvBossList.post(new Runnable() {
            @Override
            public void run() {
                ptrcBossList.autoRefresh();
            }
        });
    }
}
