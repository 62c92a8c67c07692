/*
 * Shows the alarm list page by page in a single-column list, with pull-to-refresh and load-more. A
 * refresh asks for page 0 and replaces the rows. A load-more asks for the page held in pageIndex
 * and adds its rows to the end. Both paths go through sendRequestToGetAlarmList, and only its
 * success callback changes the shared list and pageIndex. Tapping a row opens AlarmDetailActivity
 * and passes that row's fields as string extras.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.adapter.RvAlarmListAdapter;
import cn.jaltevex.smartSealForHS10.adapter.RvStampListAdapter;
import cn.jaltevex.smartSealForHS10.bean.AlarmListBean;
import cn.jaltevex.smartSealForHS10.constants.UrlConstants;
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

/**
 * 报警信息列表，分页加载，点击进入报警详情
 */
public class AlarmListActivity extends TitleBarActivity {
    // 每页条数，与GET_ALERT_INFO中的size一致
    private static final int PAGE_SIZE = 10;
    private PtrClassicFrameLayout ptrAlarmList;
    private AutoRecyclerView rvAlarmList;
    /**
     * The adapter holds this same list object. Each change is made in place and followed by
     * notifyDataSetChanged, so the adapter never needs a new list.
     */
    private List<AlarmListBean.RowsEntity> list = new ArrayList<>();
    // 第几页
    private int pageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_list);
        setTitleBarText("报警信息");
        initView();
        // Posting defers the first automatic refresh to a later UI-thread message, so it starts
        // only after onCreate has finished setting up the views.
        rvAlarmList.post(new Runnable() {
            @Override
            public void run() {
                ptrAlarmList.autoRefresh();
            }
        });
    }

    private void initView() {
        ptrAlarmList = findViewById(R.id.ptr_alarm_list);
        rvAlarmList = findViewById(R.id.rv_alarm_list);
        rvAlarmList.setLayoutManager(new GridLayoutManager(this, 1));
        RvAlarmListAdapter adapter = new RvAlarmListAdapter(mContext, list);
        adapter.setOnItemClickListener(new RvStampListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the shared list, which matches the visible rows because every
                // change to the list is followed by notifyDataSetChanged. latitude and longitude
                // are passed on as strings, the type the bean holds them in.
                AlarmListBean.RowsEntity item = list.get(position);
                Intent intent = new Intent(mContext, AlarmDetailActivity.class);
                intent.putExtra("sealName", item.getSealName());
                intent.putExtra("operatorName", item.getOperatorName());
                intent.putExtra("startTime", item.getAlarmTimeStartStr());
                intent.putExtra("endTime", item.getAlarmTimeEndStr());
                intent.putExtra("alarmLocation", item.getAlarmLocation());
                intent.putExtra("latitude", item.getLatitude());
                intent.putExtra("longitude", item.getLongitude());
                startActivity(intent);
            }
        });
        rvAlarmList.setAdapter(adapter);
        ptrAlarmList.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                sendRequestToGetAlarmList(true);
            }
        });
        rvAlarmList.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
            @Override
            public void onLoadMore() {
                sendRequestToGetAlarmList(false);
            }
        });
    }

    /**
     * @param isRefresh true：从第0页重新加载
     */
    private void sendRequestToGetAlarmList(final boolean isRefresh) {
        // A refresh always asks for page 0. A load-more asks for pageIndex, which the last success
        // left pointing at the next page. Example: a refresh loads page 0 and sets pageIndex to 1,
        // and the next load-more asks for page 1 and leaves pageIndex at 2.
        final int page = isRefresh ? 0 : pageIndex;
        getEnqueue(String.format(Locale.CHINA, UrlConstants.GET_ALERT_INFO, page), new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                AlarmListBean bean = new Gson().fromJson(result, AlarmListBean.class);
                List<AlarmListBean.RowsEntity> newList = new ArrayList<>();
                // Gson returns null for an empty body, and rows stays null when the key is absent.
                // Both cases fall back to an empty page, so a refresh that returns no rows empties
                // the list.
                if (bean != null && bean.getRows() != null) {
                    newList = bean.getRows();
                }
                if (isRefresh) {
                    // The old rows are cleared only once a refresh succeeds, so a failed refresh
                    // leaves them on screen.
                    list.clear();
                    pageIndex = 0;
                }
                list.addAll(newList);
                rvAlarmList.getAdapter().notifyDataSetChanged();
                // Both loaders are ended on every success. For example, a page of 10 rows leaves
                // load-more open, while a page of 4 rows (4 < PAGE_SIZE) marks the end.
                ptrAlarmList.refreshComplete();
                // 本页不足一页，没有更多数据
                rvAlarmList.loadMoreComplete(newList.size() < PAGE_SIZE);
                // The counter advances after every success, even a short or empty page. A failure
                // leaves it unchanged, so the next load-more asks for the same page again.
                pageIndex++;
            }

            @Override
            public void onFailed(String errorMsg) {
                ShowToast.shortTime("获取报警信息失败:" + errorMsg);
                ptrAlarmList.refreshComplete();
                // After a failure, load-more is ended with the same flag as a full page, so the
                // user can try loading more again.
                rvAlarmList.loadMoreComplete(false);
            }
        });
    }
}
