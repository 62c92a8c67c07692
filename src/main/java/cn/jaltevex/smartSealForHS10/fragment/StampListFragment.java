/*
 * Shows a paged, pull-to-refresh list of approved seal-use applications and starts a stamping
 * session from a row. Pages of 20 come from /api/v1/sealApply/checkedList into stampList, which
 * the adapter displays and the click handlers index by position. A row's use button first asks the
 * server whether the device is occupied, then opens StampActivity with the apply id, Bluetooth MAC
 * and device serial. A row's stop button suspends the application and refreshes the list.
 * Searching replaces this fragment with StampSearchFragment inside the host StampListActivity.
 */
package cn.jaltevex.smartSealForHS10.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.activity.StampActivity;
import cn.jaltevex.smartSealForHS10.activity.StampDetailActivity;
import cn.jaltevex.smartSealForHS10.activity.StampListActivity;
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

/**
 * @Description: 印章
 */
public class StampListFragment extends TitleBarFragment {

    private DeviceTypeBean deviceTypeBean;
    /**
     * Backing list handed to RvStampListAdapter. It is changed in place and then
     * notifyDataSetChanged is called, so the adapter and the position-based click handlers read
     * the same list instance.
     */
    private List<StampListBean.RowsEntity> stampList;
    private EditText etInfo;
    private PtrClassicFrameLayout ptrStampList;
    private AutoRecyclerView rvStamp;
    /**
     * Next page to request; set to page + 1 after each successful response.
     */
    private int pageIndex;
    private StampListBean stampListBean;
    /**
     * Each refresh increments it, and responses tagged with an older value are dropped.
     */
    private int requestSeq = 0;

    public StampListFragment() {
        this.stampList = new ArrayList<>();
        this.pageIndex = 0;
    }

    public static StampListFragment getInstance() {
        StampListFragment stampListFragment = new StampListFragment();
        return stampListFragment;
    }

    @Override
    public int setLayoutResource() {
        return R.layout.fragment_stamp_list;
    }

    @Override
    public void findViewInThisFunction(View view) {
        setTitleBarText("用印");
        setTitleBarLeft(R.drawable.ic_action_back);
        setTitleBarLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.finish();
            }
        });

        initView(view);
        initData();
    }

    private void initView(View view) {

        etInfo = (EditText) view.findViewById(R.id.et_stamp_list_search_info);
        TextView tvSearch = (TextView) view.findViewById(R.id.tv_stamp_list_search);
        ptrStampList = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_stamp_list);
        rvStamp = (AutoRecyclerView) view.findViewById(R.id.rv_stamp_list);

        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty query only shows a toast. Otherwise the keyboard is hidden and this
                // fragment is replaced inside R.id.ll_stamp_list; the cast requires the context to
                // be a StampListActivity.
                if (TextUtils.isEmpty(etInfo.getText())) {
                    ShowToast.shortTime("请输入搜索的关键字！");
                } else {
                    InputMethodManager imm = ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
                    imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    ((StampListActivity) mContext).changeFragment(StampSearchFragment.getInstance(etInfo.getText().toString()), false, R.id.ll_stamp_list);
                }
            }
        });
    }

    private void initData() {
        rvStamp.setLayoutManager(new GridLayoutManager(mContext, 1));
        RvStampListAdapter rvStampListAdapter = new RvStampListAdapter(mContext, stampList);
        rvStamp.setAdapter(rvStampListAdapter);
        rvStampListAdapter.setOnItemClickListener(new RvStampListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                startActivity(new Intent(mContext, StampDetailActivity.class).putExtra("sealApplyId", stampList.get(position).getSealApplyId()));
            }
        });
        rvStampListAdapter.setOnButtonClickListener(new RvStampListAdapter.OnButtonClickListener() {
            @Override
            public void onButtonClick(View view, int position, int id) {
                // Button id 0 starts the use flow through the occupancy check and id 1 ends the
                // application early; other ids are ignored.
                switch (id) {
                    case 0:
                        //检查设备是否被占用后用印
                        sendRequestToCheckIsUse(stampList.get(position), position);
                        break;
                    case 1:
                        clickToStopStamp(stampList.get(position).getSealApplyId());
                        break;
                }
            }
        });
        ptrStampList.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                sendRequestToGetStampList(true);
            }
        });
        rvStamp.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
            @Override
            public void onLoadMore() {
                sendRequestToGetStampList(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted so autoRefresh runs on a later pass of the UI loop. Because this happens on every
        // resume, coming back from a stamping screen reloads page 0.
        ptrStampList.post(new Runnable() {
            @Override
            public void run() {
                ptrStampList.autoRefresh();
            }
        });
    }

    private void sendRequestToGetStampList(final boolean isRefresh) {
        // A refresh always requests page 0 and takes a new sequence number, while load-more
        // requests pageIndex under the current number. Example: a load-more for page 2 is sent
        // with seq 3, the user then pulls to refresh (seq 4), and the late page-2 response is
        // discarded so it cannot be appended to the fresh list.
        final int page = isRefresh ? 0 : pageIndex;
        final int seq = isRefresh ? ++requestSeq : requestSeq;
        getEnqueue(String.format(Locale.CHINA, "/api/v1/sealApply/checkedList?size=20&page=%d", page), new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String json) {
                if (seq != requestSeq) {
                    return;
                }
                // A refresh empties the list and registers the load-more listener again before the
                // new rows are added.
                if (isRefresh) {
                    stampList.clear();
                    rvStamp.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
                        @Override
                        public void onLoadMore() {
                            sendRequestToGetStampList(false);
                        }
                    });
                }
                // A null body or missing rows adds nothing, but the adapter is still notified.
                stampListBean = new Gson().fromJson(json, StampListBean.class);
                if (stampListBean != null && stampListBean.getRows() != null) {
                    stampList.addAll(stampListBean.getRows());
                }
                rvStamp.getAdapter().notifyDataSetChanged();

                // A page with fewer than 20 rows, or with no parsable rows, passes true to
                // loadMoreComplete; a full page of 20 passes false.
                if (stampListBean == null || stampListBean.getRows() == null || stampListBean.getRows().size() < 20) {
                    rvStamp.loadMoreComplete(true);
                } else {
                    rvStamp.loadMoreComplete(false);
                }

                ptrStampList.refreshComplete();
                // Based on the page actually requested (page 0 → 1, page 1 → 2), so every refresh
                // restarts paging.
                pageIndex = page + 1;
            }

            @Override
            public void onFailed(String errMsg) {
                // A failure stops both the refresh and load-more indicators and leaves pageIndex
                // and the list unchanged.
                ShowToast.shortTime("8029-" + errMsg);
                ptrStampList.refreshComplete();
                rvStamp.loadMoreComplete(false);
            }
        });
    }

    /**
     * 获取剩余的用印次数
     */
    private void sendRequestToGetTimes(final int pos) {
        // Shows a progress dialog and requests the application's authority. On success it opens
        // StampTimeLimitActivity with the same three extras as clickToStamp, without reading the
        // response body. pos is looked up in stampList when the response arrives.
        mProcessDialog.setTitle("正在获取用印信息").showNormal();
        getEnqueue(String.format(Locale.CHINA, "/api/v1/public/sealApply/authority/%s", stampList.get(pos).getSealApplyId()), new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String json) {
                mProcessDialog.dismiss();
                Intent intent = new Intent(mContext, StampTimeLimitActivity.class);
                intent.putExtra("sealApplyId", stampList.get(pos).getSealApplyId());
                intent.putExtra("macAddress", stampList.get(pos).getSealEquipBlueToothMac());
                intent.putExtra("equipSn", stampList.get(pos).getEmbenedSn());
                mContext.startActivity(intent);
            }

            @Override
            public void onFailed(String errMsg) {
                mProcessDialog.dismiss();
                ShowToast.shortTime("8030-" + errMsg);
            }
        });
    }

    /**
     * 用印之前应该先判断设备是否被占用
     */
    private void sendRequestToCheckIsUse(final StampListBean.RowsEntity rowsBean, final int pos) {
        // Asks for device status for the GlobalData.USESEAL action and this row's device serial.
        // The row object is captured rather than its position, so a list refresh during the
        // request does not change which application opens.
        getEnqueue(String.format(Locale.CHINA, "/api/v1/equip/status/%s?embenedSn=%s", GlobalData.USESEAL, rowsBean.getEmbenedSn()), new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String json) {
                deviceTypeBean = new Gson().fromJson(json, DeviceTypeBean.class);//这里为true，表示设备无人占用
                if (deviceTypeBean.isAllowed()) {
                    clickToStamp(rowsBean);
                } else {
                    //设备被占用时提示后仍继续用印
                    ShowToast.shortTime("8080-" + deviceTypeBean.getMessage());
                    clickToStamp(rowsBean);
                }
            }

            @Override
            public void onFailed(String errMsg) {
                // On failure only the 8031 toast appears and no stamping screen opens.
                ShowToast.shortTime("8031-" + errMsg);
            }
        });
    }

    private void clickToStamp(StampListBean.RowsEntity rowsBean) {
        // Uses the extra keys sealApplyId, macAddress and equipSn, the same ones
        // sendRequestToGetTimes sends to StampTimeLimitActivity.
        Intent intent = new Intent(mContext, StampActivity.class);
        intent.putExtra("sealApplyId", rowsBean.getSealApplyId());
        intent.putExtra("macAddress", rowsBean.getSealEquipBlueToothMac());
        intent.putExtra("equipSn", rowsBean.getEmbenedSn());
        mContext.startActivity(intent);
    }

    /**
     * 点此提前结束用印
     */
    private void clickToStopStamp(final String sealApplyId) {
        // The suspend request is sent only after confirmation. On success the list reloads from
        // page 0; on failure only the 8032 toast appears.
        ShowDialog.showSelectDialog(mContext, "警告", "确定将结束用印，剩余次数无法使用", "", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> param = new HashMap<>();
                param.put("sealApplyId", sealApplyId);
                StampListFragment.this.postJsonEnqueue("/api/v1/seal/suspend", param, new OkHttpUtil.NetCallBack() {
                    @Override
                    public void onSucceed(String json) {
                        sendRequestToGetStampList(true);
                    }

                    @Override
                    public void onFailed(String errMsg) {
                        ShowToast.shortTime("8032-提前结束用印失败，请重试");
                    }
                });
            }
        });
    }
}
