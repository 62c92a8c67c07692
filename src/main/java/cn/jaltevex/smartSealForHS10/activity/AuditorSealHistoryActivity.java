/*
 * Lists the auditor's seal-check history in pages and reloads it from page 0 each time the screen
 * resumes. Pull-to-refresh and the recycler's load-more both call sendRequest, which adds parsed
 * rows to the list shared with the adapter and moves pageNo forward. The title bar's right icon
 * opens AuditorSearchActivity; coming back from it resumes this screen and so refreshes the list.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.adapter.AuditorSealManagerAdapter;
import cn.jaltevex.smartSealForHS10.bean.AuditorSealBean;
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

public class AuditorSealHistoryActivity extends TitleBarActivity {

    private AutoRecyclerView auditorRecyclerView;
    /**
     * Shared with the adapter; a refresh clears and refills it in place.
     */
    private List<AuditorSealBean> auditorSealListBean = new ArrayList<>();
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    /**
     * Next page for load-more; a successful refresh resets it to 0 and the parse step then moves
     * it to 1.
     */
    private int pageNo = 0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auditor_seal_manager);
        setTitleBarText("历史记录");
        ptrClassicFrameLayout = this.findViewById(R.id.ptr_auditor_seal);
        auditorRecyclerView = this.findViewById(R.id.rv_auditor_seal);
        setTitleBarRight(R.drawable.ic_history_search);
        setTitleBarRightClick(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startActivity(new Intent(mContext, AuditorSearchActivity.class));
            }
        });
        AuditorSealManagerAdapter adapter = new AuditorSealManagerAdapter(mContext, auditorSealListBean);
        auditorRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 1));
        auditorRecyclerView.setAdapter(adapter);
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                sendRequest(true);
            }
        });

        // Set at creation as well, so a load-more before any refresh asks for pageNo, which starts
        // at 0.
        auditorRecyclerView.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
            @Override public void onLoadMore() {
                sendRequest(false);
            }
        });

    }

    private void sendRequest(final boolean isRefresh) {
        // A refresh asks for page 0; load-more asks for pageNo.
        final int page = isRefresh ? 0 : pageNo;
        getEnqueue("/api/v1/sealCheck/sealCheckList?page=" + page, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String backJson) {
                // Old rows are cleared only once the reply arrives; the listener is set again to
                // the same load-more request.
                if (isRefresh) {
                    auditorSealListBean.clear();
                    pageNo = 0;
                    auditorRecyclerView.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
                        @Override public void onLoadMore() {
                            sendRequest(false);
                        }
                    });
                }
                try {
                    JSONObject object = new JSONObject(backJson);
                    JSONArray data = object.getJSONArray("rows");
                    Gson gson = new Gson();
                    List<AuditorSealBean> sealManIHistoryBeans = gson.fromJson(data.toString(), new TypeToken<ArrayList<AuditorSealBean>>() {
                    }.getType());
                    auditorSealListBean.addAll(sealManIHistoryBeans);
                    auditorRecyclerView.getAdapter().notifyDataSetChanged();
                    // Runs here after the parse succeeds; a JSON error completes it in the
                    // catch below.
                    ptrClassicFrameLayout.refreshComplete();
                    // Example: a refresh moves pageNo from 0 to 1, so the next load-more asks for
                    // page 1.
                    pageNo++;
                    //加载更多
                    if (sealManIHistoryBeans.size() < 20) {
                        auditorRecyclerView.loadMoreComplete(true);
                    } else {
                        auditorRecyclerView.loadMoreComplete(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    auditorRecyclerView.getAdapter().notifyDataSetChanged();
                    ptrClassicFrameLayout.refreshComplete();
                    auditorRecyclerView.loadMoreComplete(false);
                    ShowToast.shortTime(e.getMessage());
                }

            }

            @Override
            public void onFailed(String failedStr) {
                // pageNo stays unchanged, so the next load-more repeats the failed page.
                ptrClassicFrameLayout.refreshComplete();
                auditorRecyclerView.loadMoreComplete(false);
                ShowToast.shortTime("816-" + failedStr);
            }
        });

    }

    /**
     * Runs on first start and on each return, including back from the search screen; posting waits
     * for the list to be attached before autoRefresh triggers sendRequest(true).
     */
    @Override protected void onResume() {
        super.onResume();
        auditorRecyclerView.post(new Runnable() {
            @Override public void run() {
                ptrClassicFrameLayout.autoRefresh();
            }
        });
    }
}
