/*
 * Lists take-out unlock applications page by page from the takeout applyList endpoint, ten rows
 * per request. Pull-to-refresh and load-more share sendRequsetToGetList. list holds every row
 * merged since the last refresh, and pageIndex holds the next page to request. A row tap sends the
 * whole row as JSON to AuditorBossPcDetailActivity, which reads it from the "bossPcBean" extra.
 * The deal button sends only tokeOutApplyId to the instance screen, the same extra the detail
 * screen's audit button sends. A refresh starts automatically after creation and on each resume.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.adapter.AuditorBossPcAdapter;
import cn.jaltevex.smartSealForHS10.bean.AuditorBossPcBean;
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

/******************************************************************************
 * Describle :   章盾解锁列表
 ******************************************************************************/
public class AuditorBossPcListActivity extends TitleBarActivity {

    private PtrClassicFrameLayout ptrcBossPcList;
    private AutoRecyclerView rvBossPcList;
    /**
     * Backing rows for the adapter, which receives this same list object. A successful refresh
     * clears it and each successful page appends to it.
     */
    private List<AuditorBossPcBean.RowsEntity> list;
    /**
     * Next zero-based page to request. It is reset by a refresh and incremented only in onSucceed,
     * so failures never skip a page.
     */
    private int pageIndex;

    public AuditorBossPcListActivity(){
        list = new ArrayList<>();
        pageIndex = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auditor_boss_pc_list_acitvity);
        setTitleBarText("章盾解锁申请");
        initView();
        // initView runs first because initData uses the views it finds.
        initData();
    }

    private void initView() {
        ptrcBossPcList = (PtrClassicFrameLayout) findViewById(R.id.ptr_boss_pc_list);
        rvBossPcList = (AutoRecyclerView) findViewById(R.id.rv_boss_pc_list);
    }

    private void initData() {
        // One column, so the grid behaves as a vertical list.
        rvBossPcList.setLayoutManager(new GridLayoutManager(mContext,1));
        final AuditorBossPcAdapter adapter = new AuditorBossPcAdapter(AuditorBossPcListActivity.this, list);
        rvBossPcList.setAdapter(adapter);
        adapter.setOnDetailListener(new AuditorBossPcAdapter.OnDetailListener() {
            @Override
            public void onDetailClick(View view, int position) {
                // The clicked row is looked up in the shared list by adapter position and sent
                // whole as JSON, so the detail screen needs no further request.
                String bossPcItemStr = new Gson().toJson(list.get(position));
                startActivity(new Intent(AuditorBossPcListActivity.this, AuditorBossPcDetailActivity.class).putExtra("bossPcBean",bossPcItemStr));
            }
        });
        adapter.OnDealBossListener(new AuditorBossPcAdapter.OnDealBossPcListener() {
            @Override
            public void onClick(AuditorBossPcBean.RowsEntity rowsEntity) {
                // The deal callback goes straight to the audit screen without passing through the
                // detail screen.
                startActivity(new Intent(AuditorBossPcListActivity.this, AuditorBossPcInstanceActivity.class).putExtra("tokeOutApplyId",rowsEntity.getTokeOutApplyId()));
            }
        });

        ptrcBossPcList.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //  刷新数据
                sendRequsetToGetList(true);
            }
        });

        // 加载更多
        rvBossPcList.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
            @Override
            public void onLoadMore() {
                sendRequsetToGetList(false);
            }
        });

        // autoRefresh
        ptrcBossPcList.post(new Runnable() {
            @Override
            public void run() {
                // Deferred with post so it runs after onCreate returns; autoRefresh then reaches
                // onRefreshBegin, which requests page 0.
                ptrcBossPcList.autoRefresh();
            }
        });

    }

    private void sendRequsetToGetList(final boolean isRefresh) {
        if (isRefresh){
            // Example: after a refresh, page=0 is requested and success moves pageIndex to 1. A
            // following load-more then requests page=1 and moves it to 2.
            pageIndex = 0;
        }
        // The size=10 here and the under-10 last-page check below must change together.
        String apiRoot = String.format(Locale.CHINA, "/api/v1/equip/takeout/applyList?page=%d&size=10",pageIndex);
        getEnqueue(apiRoot, new OkHttpUtil.NetCallBack() {

            @Override
            public void onSucceed(String result) {
                if (isRefresh){
                    // Clearing waits for the new first page, so a failed refresh keeps the old
                    // rows visible.
                    list.clear();
                    // Sets a load-more callback equivalent to the one from initData, again
                    // requesting the next page.
                    rvBossPcList.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
                        @Override
                        public void onLoadMore() {
                            sendRequsetToGetList(false);
                        }
                    });
                }
                AuditorBossPcBean auditorBossPcBean = new Gson().fromJson(result, AuditorBossPcBean.class);
                list.addAll(auditorBossPcBean.getRows());
                rvBossPcList.getAdapter().notifyDataSetChanged();
                // Fewer than 10 rows marks the last page: true stops load-more, false allows
                // another page. For example, 10 rows keeps it open and 3 closes it.
                if (auditorBossPcBean.getRows().size()<10){
                    rvBossPcList.loadMoreComplete(true);
                }else {
                    rvBossPcList.loadMoreComplete(false);
                }
                ptrcBossPcList.refreshComplete();
                // Advanced after the page is merged, so it matches the count of pages loaded since
                // the refresh.
                pageIndex++;
            }

            @Override
            public void onFailed(String errorMessage) {
                // The failure message is shown and both the refresh and load-more indicators stop.
                // pageIndex is unchanged, and false leaves load-more open for a retry.
                ShowToast.shortTime(errorMessage);
                ptrcBossPcList.refreshComplete();
                rvBossPcList.loadMoreComplete(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume, the first one included, posts another full refresh from page 0.
        rvBossPcList.post(new Runnable() {
            @Override
            public void run() {
                ptrcBossPcList.autoRefresh();
            }
        });
    }
}
