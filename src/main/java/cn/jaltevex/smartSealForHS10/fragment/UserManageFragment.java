/*
 * Lists managed users in a pull-to-refresh list and opens their details or the add-user screen.
 * initView wires the adapter over the shared list and a refresh handler that reloads page 0. Each
 * successful refresh clears the list, resets pageNo and arms load-more, which requests the page
 * pageNo points to. A reply's "rows" array is appended to list and pageNo advances by one. A
 * refresh starts on every resume and whenever the fragment becomes visible to the user.
 */
package cn.jaltevex.smartSealForHS10.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.activity.AddUserActivity;
import cn.jaltevex.smartSealForHS10.activity.UserDetailActivity;
import cn.jaltevex.smartSealForHS10.adapter.UserListAdapter;
import cn.jaltevex.smartSealForHS10.bean.ManagedUser;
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

public class UserManageFragment extends TitleBarFragment {
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private AutoRecyclerView recyclerView;
    /**
     * The next page for load-more; it advances only after a page is parsed and added. Example: a
     * refresh loads page 0 and leaves pageNo at 1, then a load-more loads page 1 and leaves it at
     * 2.
     */
    private int pageNo = 0;
    /**
     * Shared with the adapter and changed in place, so notifyDataSetChanged is enough to show new
     * rows.
     */
    private List<ManagedUser> list = new ArrayList<>();

    @Override
    public int setLayoutResource() {
        return R.layout.fragment_user_manage;
    }

    public static UserManageFragment getInstance() {
        UserManageFragment userManageFragment = new UserManageFragment();
        Bundle bundle = new Bundle();
        userManageFragment.setArguments(bundle);
        return userManageFragment;
    }

    @Override
    public void findViewInThisFunction(View contentView) {
        setTitleBarText("用户管理");
        setTitleBarRight(R.drawable.iv_add_plus);
        setTitleBarRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AddUserActivity.class);
                startActivity(intent);
            }
        });
        initView(contentView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void initView(View view) {
        ptrClassicFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.user_manage_layout);
        recyclerView = (AutoRecyclerView) view.findViewById(R.id.user_manage_list);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 1));
        final UserListAdapter adapter = new UserListAdapter(getActivity(), list);
        recyclerView.setAdapter(adapter);
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                sendRequest(true);
            }
        });
        // A tap sends the whole ManagedUser to the detail screen, serialized by Gson as a JSON
        // string under "user_info".
        adapter.setOnItemClickListener(new UserListAdapter.onItemClickListener() {
            @Override
            public void onClick(int position) {
                //跳转到下个Activity
                String s = new Gson().toJson(list.get(position));
                Intent intent = new Intent(getActivity(), UserDetailActivity.class);
                intent.putExtra("user_info", s);
                startActivity(intent);
            }
        });

    }

    private void sendRequest(final boolean isRefresh) {
        final int page = isRefresh ? 0 : pageNo;
        // Only the page number is sent. The 20 used below to detect the last page is not part of
        // the request.
        getEnqueue("/api/v1/user/userManage/list?page=" + page, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                try {
                    // Clearing and resetting happen only once the reply is in, so the old rows
                    // stay shown until then. pageNo goes to 0 here, and the increment below makes
                    // it 1.
                    if (isRefresh) {
                        list.clear();
                        pageNo = 0;
                        // Load-more is armed only here, after a refresh succeeds, so no load-more
                        // can be requested before page 0 has arrived.
                        recyclerView.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
                            @Override
                            public void onLoadMore() {
                                sendRequest(false);
                            }
                        });
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    Gson gson = new Gson();
                    // Only the "rows" array is read; a missing key throws JSONException, which is
                    // logged and ends the refresh and load-more in the catch below.
                    List<ManagedUser> msgList = gson.fromJson(jsonObject.getJSONArray("rows").toString(), new TypeToken<List<ManagedUser>>() {
                    }.getType());
                    list.addAll(msgList);
                    /**没问题,pageNo就+1*/
                    pageNo++;
                    recyclerView.getAdapter().notifyDataSetChanged();
                    ptrClassicFrameLayout.refreshComplete();
                    if (msgList.size() < 20) {
                        recyclerView.loadMoreComplete(true);
                    } else {
                        recyclerView.loadMoreComplete(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The adapter is still notified because a refresh may already have cleared the
                    // list before parsing failed.
                    recyclerView.getAdapter().notifyDataSetChanged();
                    recyclerView.loadMoreComplete(false);
                    ptrClassicFrameLayout.refreshComplete();
                }
            }

            @Override
            public void onFailed(String errMsg) {
                // This failure may come from either a refresh or a load-more, so both indicators
                // are ended. pageNo is left as it was, so the next load-more repeats the same
                // page.
                recyclerView.loadMoreComplete(false);
                ptrClassicFrameLayout.refreshComplete();
                ShowToast.shortTime("8038-" + errMsg);
            }
        });
    }

    /**
     * This can be called before the view exists, while ptrClassicFrameLayout is still null, which
     * is why the null check is needed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Through the pull-to-refresh, which ignores a second refresh while one runs (see onResume).
        if (isVisibleToUser && ptrClassicFrameLayout != null) {
            ptrClassicFrameLayout.autoRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                ptrClassicFrameLayout.autoRefresh();
            }
        });
    }
}
