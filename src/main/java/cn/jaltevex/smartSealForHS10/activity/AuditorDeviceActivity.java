/*
 * Shows a paged, pull-to-refresh list of equipment records from the sealCheck equipment endpoint.
 * A refresh, started automatically once the view is posted, fetches page 0 and clears the list.
 * Only then does it install the load-more listener, so paging can start only after a first
 * successful refresh. The rows array of each response is parsed with Gson into the shared list,
 * pageNo advances by one, and a page shorter than 20 items marks the end.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.adapter.AuditorDeviceAdapter;
import cn.jaltevex.smartSealForHS10.bean.AuditorEquipInfoBean;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuditorDeviceActivity extends TitleBarActivity {
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private AutoRecyclerView recyclerView;
    /**
     * Shared by reference with the adapter; it is cleared and appended in place.
     */
    private List<AuditorEquipInfoBean> auditorEquipInfoBeanList = new ArrayList<>();
    private AuditorDeviceAdapter adapter;
    private GridLayoutManager manager;
    private int pageNo = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarText("设备信息");
        setContentView(R.layout.activity_auditor_device);
        initView();
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                ptrClassicFrameLayout.autoRefresh();
            }
        });
    }

    private void initView() {
        ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_auditor_device);
        recyclerView = (AutoRecyclerView) findViewById(R.id.rv_auditor_device);
        adapter = new AuditorDeviceAdapter(mContext, auditorEquipInfoBeanList);
        manager = new GridLayoutManager(mContext, 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                sendRequest(true);
            }

        });
    }

    private void sendRequest(final boolean isRefresh) {
        // Refresh always asks for page 0, and load-more asks for pageNo, which counts successful
        // parses; after pages 0 and 1 it is 2.
        final int page = isRefresh ? 0 : pageNo;
        String url = "/api/v1/sealCheck/ManageEquipInfo"
                + "?page=" + page;

        getEnqueue(url, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String json) {
                if (isRefresh) {
                    auditorEquipInfoBeanList.clear();
                    pageNo = 0;
                    // The pull indicator is closed here on a refreshing success and in onFailed
                    // on a failed refresh.
                    ptrClassicFrameLayout.refreshComplete();
                    // Set here rather than in initView, so load-more cannot fire before page 0 has
                    // arrived.
                    recyclerView.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
                        @Override
                        public void onLoadMore() {
                            sendRequest(false);
                        }
                    });

                }
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray array = jsonObject.getJSONArray("rows");
                    if (array == null) {
                        array = new JSONArray();
                    }
                    // The TypeToken keeps the generic element type, so Gson builds
                    // AuditorEquipInfoBean objects rather than maps.
                    List<AuditorEquipInfoBean> infoList = new Gson().fromJson(array.toString(), new TypeToken<ArrayList<AuditorEquipInfoBean>>() {
                    }.getType());

                    auditorEquipInfoBeanList.addAll(infoList);
                    // Advanced only after the rows parsed, so a malformed response leaves the next
                    // page number unchanged.
                    pageNo++;
                    recyclerView.getAdapter().notifyDataSetChanged();
                    if (infoList.size() < 20) {
                        recyclerView.loadMoreComplete(true);
                    } else {
                        recyclerView.loadMoreComplete(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a refresh the list was already cleared before parsing, so this notify
                    // shows the empty list instead of stale rows.
                    recyclerView.getAdapter().notifyDataSetChanged();
                    ShowToast.shortTime("" + e.getMessage());
                    recyclerView.loadMoreComplete(false);
                }
            }

            @Override
            public void onFailed(String message) {
                ShowToast.shortTime("809-" + message);
                // Only the indicator this request opened is closed: the pull header for a refresh,
                // the load-more footer otherwise.
                if (isRefresh) {
                    ptrClassicFrameLayout.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete(false);
                }
            }
        })
        ;
    }
}
