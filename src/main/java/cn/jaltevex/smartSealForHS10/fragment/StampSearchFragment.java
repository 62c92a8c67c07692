/*
 * Shows the seal applications that match a search keyword in a pull-to-refresh list, and lets the
 * user start or end using a seal from each row. getInstance stores the keyword in the arguments.
 * initData reads it back, wires the adapter, the refresh handler and load-more, then starts a
 * refresh that posts the keyword to the search endpoint one page at a time. stampList is shared
 * with the adapter, so replies change it in place and then notify the adapter; pageIndex and
 * requestSeq carry paging and reply-ordering state between requests. A start button checks the
 * device status before opening either the count-limited or the time-limited stamping screen, and
 * an end button asks for confirmation, suspends the application and refreshes.
 */
package cn.jaltevex.smartSealForHS10.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.activity.StampActivity;
import cn.jaltevex.smartSealForHS10.activity.StampDetailActivity;
import cn.jaltevex.smartSealForHS10.activity.StampTimeLimitActivity;
import cn.jaltevex.smartSealForHS10.adapter.RvStampListAdapter;
import cn.jaltevex.smartSealForHS10.bean.DeviceTypeBean;
import cn.jaltevex.smartSealForHS10.bean.StampListBean;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowDialog;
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

public class StampSearchFragment extends TitleBarFragment {
    private PtrClassicFrameLayout ptrStampList;
    private AutoRecyclerView rvStamp;
    /**
     * Handed to the adapter by reference and cleared and refilled in place, never replaced, so the
     * adapter always sees the current rows.
     */
    private List<StampListBean.RowsEntity> stampList = new ArrayList<>();
    /**
     * Last parsed search reply; it is only read inside the same success callback that sets it.
     */
    private StampListBean stampListBean;
    private DeviceTypeBean deviceTypeBean;
    private String keyWord;
    /**
     * 分页的页数
     */
    private int pageIndex = 0;
    /**
     * Bumped on each refresh; replies sent before the latest refresh are ignored.
     */
    private int requestSeq = 0;

    /**
     * The keyword goes under "key", the argument that initData reads back.
     */
    public static StampSearchFragment getInstance(String keyWord) {
        StampSearchFragment stampSearchFragment = new StampSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key", keyWord);
        stampSearchFragment.setArguments(bundle);
        return stampSearchFragment;
    }

    @Override
    public int setLayoutResource() {
        return R.layout.fragment_stamp_search_list;
    }

    @Override
    public void findViewInThisFunction(View contentView) {
        setTitleBarText("搜索结果");
        setTitleBarLeft(R.drawable.ic_action_back);
        setTitleBarLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.onBackPressed();
            }
        });
        initView(contentView);
        initData();
    }

    private void initView(View contentView) {
        ptrStampList = (PtrClassicFrameLayout) contentView.findViewById(R.id.ptr_stamp_search_list);
        rvStamp = (AutoRecyclerView) contentView.findViewById(R.id.rv_stamp_search_list);
    }

    private void initData() {

        // With no arguments, keyWord stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            keyWord = (String) bundle.get("key");
        }
        // A span count of 1 makes the grid a single-column list.
        rvStamp.setLayoutManager(new GridLayoutManager(mContext, 1));
        final RvStampListAdapter adapter = new RvStampListAdapter(mContext, stampList);

        rvStamp.setAdapter(adapter);
        adapter.setOnItemClickListener(new RvStampListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens the detail screen for the tapped row, passing only its sealApplyId.
                startActivity(new Intent(getActivity(), StampDetailActivity.class).putExtra("sealApplyId", stampList.get(position).getSealApplyId()));
            }
        });
        adapter.setOnButtonClickListener(new RvStampListAdapter.OnButtonClickListener() {
            @Override
            public void onButtonClick(View view, int position, int buttonID) {
                // Any button ID other than 0 or 1 is ignored.
                switch (buttonID) {
                    case 0:
                        //去使用
                        sendRequestToCheckIsUse(stampList.get(position), position);
                        break;
                    case 1:
                        //结束使用
                        clickToStopStamp(stampList.get(position).getSealApplyId());
                        break;
                }
            }
        });
        // Pull-down and autoRefresh both come through here, so every refresh reloads page 0 and
        // bumps requestSeq.
        ptrStampList.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                sendRequestToGetStampSearchList(true);
            }
        });
        rvStamp.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
            @Override
            public void onLoadMore() {
                sendRequestToGetStampSearchList(false);
            }
        });
        // Posted so autoRefresh runs on a later pass of the main thread, after the views set up
        // above are ready.
        ptrStampList.post(new Runnable() {
            @Override
            public void run() {
                ptrStampList.autoRefresh();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so coming back from the detail or stamping
        // screens reloads the list from page 0.
        ptrStampList.post(new Runnable() {
            @Override
            public void run() {
                ptrStampList.autoRefresh();
            }
        });
    }

    private void sendRequestToGetStampSearchList(final boolean isRefresh) {
        // A refresh always asks for page 0, and load-more asks for pageIndex. Example: a refresh
        // gets page 0 and sets pageIndex to 1, then the next load-more asks for page 1 and sets it
        // to 2.
        final int page = isRefresh ? 0 : pageIndex;
        // Load-more reuses the current number, so its reply is dropped if a refresh starts before
        // it arrives. A refresh takes a new number, which makes every earlier reply stale.
        final int seq = isRefresh ? ++requestSeq : requestSeq;
        Map<String, String> map = new HashMap<>();
        map.put("keyWord", keyWord);
        postJsonEnqueue(String.format(Locale.CHINA, "/api/v1/sealApply/checkedList/search?size=20&page=%d", page), map, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                if (seq != requestSeq) {
                    return;
                }
                if (isRefresh) {
                    // The list is cleared only once the reply is in, so the old rows stay on
                    // screen while the refresh is pending.
                    stampList.clear();
                    // A refresh turns load-more back on, as the stamp list does.
                    rvStamp.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
                        @Override
                        public void onLoadMore() {
                            sendRequestToGetStampSearchList(false);
                        }
                    });
                }
                // Only a non-null parse adds rows; otherwise the list keeps what it had, which is
                // empty after a refresh.
                stampListBean = new Gson().fromJson(result, StampListBean.class);
                if (stampListBean != null) {
                    stampList.addAll(stampListBean.getRows());
                }
                rvStamp.getAdapter().notifyDataSetChanged();
                // A page with fewer rows than the 20 asked for (size=20 in the URL) passes true to
                // loadMoreComplete; a full page or a null parse passes false.
                if (stampListBean != null && stampListBean.getRows().size() < 20) {
                    rvStamp.loadMoreComplete(true);
                } else {
                    rvStamp.loadMoreComplete(false);
                }
                ptrStampList.refreshComplete();
                // Set last, so a failed request leaves pageIndex unchanged and the next load-more
                // asks for the same page again.
                pageIndex = page + 1;
            }

            @Override
            public void onFailed(String errMsg) {
                // This branch cannot tell whether a refresh or a load-more failed, so it ends both
                // indicators; unlike success, it runs whatever requestSeq is.
                ShowToast.shortTime("8033-" + errMsg);
                ptrStampList.refreshComplete();
                rvStamp.loadMoreComplete(false);
            }
        });
    }

    private void sendRequestToGetTimes(final StampListBean.RowsEntity row) {
        // The dialog is dismissed in both callbacks.
        mProcessDialog.setTitle("正在获取用印信息").showNormal();
        getEnqueue(String.format(Locale.CHINA, "/api/v1/public/sealApply/authority/%s", row.getSealApplyId()), new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                // The reply body is not read. Any success opens the time-limited screen with the
                // row's own ID, Bluetooth MAC, SN and real start and end times.
                mProcessDialog.dismiss();
                Intent intent = new Intent(mContext, StampTimeLimitActivity.class);
                intent.putExtra("sealApplyId", row.getSealApplyId());
                intent.putExtra("macAddress", row.getSealEquipBlueToothMac());
                intent.putExtra("equipSn", row.getEmbenedSn());
                intent.putExtra("sealApplyStartTime", row.getApplyStartTimeReal());
                intent.putExtra("sealApplyEndTime", row.getApplyEndTimeReal());
                mContext.startActivity(intent);
            }

            @Override
            public void onFailed(String errMsg) {
                mProcessDialog.dismiss();
                ShowToast.shortTime("8034-" + errMsg);
            }
        });
    }


    private void sendRequestToCheckIsUse(final StampListBean.RowsEntity rowsEntity, final int pos) {
        // Asks for the device status with GlobalData.USESEAL and the row's embedded SN. Only an
        // allowed reply goes on to clickToStamp; otherwise the server's message is shown.
        getEnqueue(String.format(Locale.CHINA, "/api/v1/equip/status/%s?embenedSn=%s", GlobalData.USESEAL, rowsEntity.getEmbenedSn()), new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                deviceTypeBean = new Gson().fromJson(result, DeviceTypeBean.class);
                if (deviceTypeBean.isAllowed()) {
                    clickToStamp(rowsEntity);
                } else {
                    ShowToast.shortTime("8035-" + deviceTypeBean.getMessage());
                }
            }

            @Override
            public void onFailed(String errMsg) {
                ShowToast.shortTime("8036-" + errMsg);
            }
        });
    }

    /**
     * 判定是次数还是时间
     * 1. 次数：打开蓝牙
     * 2. 时间：请求服务器获得时间
     */
    private void clickToStamp(StampListBean.RowsEntity row) {
        // TextUtils.equals treats null as unequal, so a row with no apply type takes the
        // time-limited path.
        if (TextUtils.equals(row.getApplyType(), "COUNT_LIMIT")) {
            Intent openBluToothIntent = new Intent(mContext, StampActivity.class);
            openBluToothIntent.putExtra("sealApplyId", row.getSealApplyId());
            openBluToothIntent.putExtra("macAddress", row.getSealEquipBlueToothMac());
            openBluToothIntent.putExtra("equipSn", row.getEmbenedSn());
            mContext.startActivity(openBluToothIntent);
        } else {
            sendRequestToGetTimes(row);
        }
    }

    private void clickToStopStamp(final String sealApplyId) {
        // Nothing is sent until the user confirms in the dialog.
        ShowDialog.showSelectDialog(mContext, "警告", "确定将结束用印，剩余次数无法使用", "", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> map = new HashMap<>();
                map.put("sealApplyId", sealApplyId);
                postJsonEnqueue("/api/v1/seal/suspend", map, new OkHttpUtil.NetCallBack() {
                    @Override
                    public void onSucceed(String result) {
                        // The list is refreshed rather than edited locally, so the suspended row's
                        // state comes from the server and paging restarts at page 0.
                        sendRequestToGetStampSearchList(true);
                    }

                    @Override
                    public void onFailed(String errMsg) {
                        ShowToast.shortTime("8037-提前结束用印失败，请重试");
                    }
                });
            }
        });
    }

}
