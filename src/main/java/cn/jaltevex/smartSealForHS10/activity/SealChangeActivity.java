/*
 * Lists the user's seal replacement history page by page from the server. It reloads from the
 * first page each time the screen resumes and appends further pages on load-more. The list field
 * is both the adapter's data and what the detail click serializes, so each change to it is
 * followed by notifyDataSetChanged. Starting a replacement first asks the server whether the
 * device allows it, and only then opens the tips screen and closes this one. The title bar's plus
 * button opens a new replacement application.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.adapter.ChangeSealListAdapter;
import cn.jaltevex.smartSealForHS10.bean.ChangeSeal;
import cn.jaltevex.smartSealForHS10.bean.DeviceTypeBean;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;
import cn.jaltevex.smartSealForHS10.widget.AutoRecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 印章更换的页面
 * **/
public class SealChangeActivity extends TitleBarActivity {
    private AutoRecyclerView rvChange;
    private PtrClassicFrameLayout ptrChangeList;

    // 第几页
    private int pageIndex;
    // 设备状态
    private DeviceTypeBean deviceTypeBean;
    // 承载印章更换实体类的集合
    private List<ChangeSeal> list = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        // Posted to the view's queue instead of being called directly; every resume, the first
        // included, reloads page 0 through onRefreshBegin.
        rvChange.post(new Runnable() {
            @Override
            public void run() {
                ptrChangeList.autoRefresh();
            }
        });
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seal_change);
        setTitleBarText("换章");
        setTitleBarRightPadding(R.drawable.iv_add_plus);
        setTitleBarRightClick(new View.OnClickListener() {
            @Override
            public void onClick( View v) {
                Intent intent = new Intent(mContext, SealChangeApplyActivity.class);
                startActivity(intent);
            }
        });
        initView();
    }

    public void initView() {
        ptrChangeList = findViewById(R.id.ptr_seal_change_list);
        rvChange = findViewById(R.id.rv_seal_change_list);
        // A single column makes the grid a plain vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        rvChange.setLayoutManager(gridLayoutManager);
        final ChangeSealListAdapter adapter = new ChangeSealListAdapter(mContext, list);
        rvChange.setAdapter(adapter);
        ptrChangeList.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                sendRequestToGetStampList(true);
            }
        });
        rvChange.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
            @Override
            public void onLoadMore() {
                sendRequestToGetStampList(false);
            }
        });
        // 换章
        adapter.setOnStealChangeListener(new ChangeSealListAdapter.OnStealChangeListener() {
            @Override
            public void onClick(final ChangeSeal item) {
                sendRequestToCheckIsChange(item);
            }
        });
        // 详情
        adapter.setOnDetailListener(new ChangeSealListAdapter.OnDetailListener() {
            @Override
            public void onDetailClick(View item,  int position) {
                Intent intent = new Intent(mContext, SealChangeDetailActivity.class);
                // The item is passed as JSON, and position indexes list, which must still match
                // what the adapter shows.
                intent.putExtra("changeSeal", new Gson().toJson(list.get(position)));
                startActivity(intent);
            }
        });

    }

    /**
     * isRefresh requests page 0, and paging resets once it arrives. Otherwise the request loads the
     * page after the last successful one.
     */
    private void sendRequestToGetStampList(final boolean isRefresh) {
        final int page = isRefresh ? 0 : pageIndex;
        getEnqueue("/api/v1/equip/replace/seal/history?page=" + page, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed( String result) {
                try {
                    // 将结果转为json
                    JSONObject jsonObject = new JSONObject(result);
                    if (isRefresh) {
                        // 下拉刷新，先清空
                        list.clear();
                        pageIndex = 0;
                        // Installs the same load-more callback as initView once list and pageIndex
                        // have been reset.
                        rvChange.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
                            @Override
                            public void onLoadMore() {
                                sendRequestToGetStampList(false);
                            }
                        });
                    }
                    // getJSONArray throws JSONException when "rows" is absent; on a refresh the
                    // list is already cleared by then, which is why the catch still notifies the
                    // adapter.
                    List<ChangeSeal> newList = new Gson().fromJson(jsonObject.getJSONArray("rows").toString(),  //返回json中对应的key
                            new TypeToken<List<ChangeSeal>>() {
                            }.getType());  // 获取对应json中的集合
                    // 将这次查询到的数据添加到集合中
                    list.addAll(newList);
                    rvChange.getAdapter().notifyDataSetChanged();
                    //头部刷新控键需要调用一次
                    ptrChangeList.refreshComplete();
                    // The test is on this page alone, so a page that comes back short ends
                    // load-more.
                    if (newList.size() < 20) {
                        //数据不足20条，没有更多数据
                        rvChange.loadMoreComplete(true);
                    } else {
                        //还可以继续加载更多
                        rvChange.loadMoreComplete(false);
                    }
                    // Counted only after a successful parse. A refresh leaves it at 1, so the
                    // first load-more asks for page=1; a failed request leaves it unchanged, so
                    // the same page is asked for again.
                    pageIndex++;
                } catch (JSONException e) {
                    e.printStackTrace();
                    rvChange.getAdapter().notifyDataSetChanged();
                    ShowToast.shortTime(e.getMessage());
                    ptrChangeList.refreshComplete();
                    // Passing false keeps load-more available, so paging can be retried after a
                    // parse error.
                    rvChange.loadMoreComplete(false);
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                ShowToast.shortTime("875-" + errorMsg);
                // Both indicators are stopped so neither the pull header nor the load-more footer
                // keeps waiting.
                ptrChangeList.refreshComplete();
                rvChange.loadMoreComplete(false);
            }
        });
    }

    // 检查是否能换章
    private void sendRequestToCheckIsChange(final ChangeSeal item) {
        // Status is asked for GlobalData.REPLACESEAL; only the allowed flag and the message of the
        // answer are used.
        getEnqueue("/api/v1/equip/status/" + GlobalData.REPLACESEAL, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed( String result) {
                deviceTypeBean = new Gson().fromJson(result, DeviceTypeBean.class);
                if (deviceTypeBean.isAllowed()) {
                    // 允许换章
                    Intent intent = new Intent(mContext, SealChangeTipsActivity.class);
                    // The tips screen gets the tapped item's replacement application id, and this
                    // list then closes.
                    intent.putExtra("applyId", item.getReplaceSealApplyId());
                    startActivity(intent);
                    finish();
                } else {
                    ShowToast.shortTime("8079-" + deviceTypeBean.getMessage());
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                ShowToast.shortTime("876-" + errorMsg);
            }
        });
    }
}
