/*
 * Fetches the replacement seal candidates for the seal named in the "oldSealName" extra and lists
 * them in a single-column RecyclerView. Tapping one returns its id and name to the caller as a
 * RESULT_OK result and closes the screen. The network callback fills the shared sealList that the
 * inner adapter reads from, and a single request is made per screen. An empty or failed response
 * finishes the screen without setting a result.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ReplaceSealsActivity extends TitleBarActivity {

    private RecyclerView recyclerView;
    private ReplaceSealAdapter replaceSealAdapter;
    /**
     * Shared between the network callback that fills it and the adapter that reads it; it starts
     * empty, so the adapter shows nothing until the response arrives.
     */
    private List<ReplaceSeal> sealList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replace_seals);
        setTitleBarText("选择印章名称");
        recyclerView = findViewById(R.id.rv_replace_seals_list);
        // A grid with a span count of 1 lays the items out as a plain vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 1));
        replaceSealAdapter = new ReplaceSealAdapter(mContext);
        recyclerView.setAdapter(replaceSealAdapter);

        String oldSealName = getIntent().getStringExtra("oldSealName");
        sendRequestToGetSealList(oldSealName);
    }

    private void sendRequestToGetSealList(String oldSealName) {
        // Both callbacks dismiss this dialog before doing anything else.
        mProcessDialog.setTitle("正在获取印章名称").showNormal();
        // The seal name is appended to the query string exactly as given.
        getEnqueue("/api/sealLifecycle/replaceSeal?sealName=" + oldSealName, new OkHttpUtil.NetCallBack() {

            @Override
            public void onSucceed(String data) {
                mProcessDialog.dismiss();
                SealListBean sealListBean = new Gson().fromJson(data, SealListBean.class);
                // A missing typeList (Gson leaves the field at its null default when the key is
                // absent) and an empty one are handled alike: toast and close.
                if (sealListBean.typeList == null || sealListBean.typeList.isEmpty()) {
                    ShowToast.shortTime("换章列表为空");
                    ReplaceSealsActivity.this.finish();
                } else {
                    sealList.addAll(sealListBean.typeList);
                }
                replaceSealAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(String message) {
                mProcessDialog.dismiss();
                ShowToast.shortTime(message);
                // Closing here leaves the caller with RESULT_CANCELED, since no result was set.
                ReplaceSealsActivity.this.finish();
            }
        });
    }

    class SealViewHolder extends RecyclerView.ViewHolder {
        TextView tvSealName;

        public SealViewHolder(View itemView) {
            super(itemView);
            tvSealName = itemView.findViewById(R.id.tv_replace_seal_name);
        }
    }

    class ReplaceSealAdapter extends RecyclerView.Adapter<SealViewHolder> {

        private Context context;

        public ReplaceSealAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public SealViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SealViewHolder(LayoutInflater.from(context).inflate(R.layout.rv_replace_seals_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SealViewHolder holder, final int position) {
            holder.tvSealName.setText(sealList.get(position).sealName);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SealChangeApplyActivity.class);
                    // The caller reads these two extras from the returned result; the intent is
                    // only passed to setResult, so its target class is never started.
                    intent.putExtra("which_replace_seal_id", sealList.get(position).sealId);
                    intent.putExtra("which_replace_seal_name", sealList.get(position).sealName);
                    ReplaceSealsActivity.this.setResult(RESULT_OK, intent);
                    ReplaceSealsActivity.this.finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return sealList.size();
        }
    }

    /**
     * Gson targets for the response: only typeList and, within each element, sealId and sealName
     * are read, and other JSON keys are ignored.
     */
    class SealListBean {
        List<ReplaceSeal> typeList = null;
    }

    class ReplaceSeal {
        String sealId;
        String sealName;
    }
}
