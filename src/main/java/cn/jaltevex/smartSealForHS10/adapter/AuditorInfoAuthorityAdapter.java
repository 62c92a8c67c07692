/*
 * Lists permission names as plain text, one string per row in the list's order. The caller's list
 * is kept by reference, so the row count and texts follow that list whenever the adapter is
 * refreshed.
 */
package cn.jaltevex.smartSealForHS10.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;

import java.util.List;

/**
 * 描述：审地信息权限适配器
 */
public class AuditorInfoAuthorityAdapter extends RecyclerView.Adapter<AuditorInfoAuthorityAdapter.AuthorityViewHolder> {
    private List<String> authority;
    private Context context;

    public AuditorInfoAuthorityAdapter(Context context, List<String> authority) {
        this.authority = authority;
        this.context = context;
    }

    @Override
    public AuthorityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AuthorityViewHolder(LayoutInflater.from(context).inflate(R.layout.item_auditor_authority, parent, false));
    }

    @Override
    public void onBindViewHolder(AuthorityViewHolder holder, int position) {
        // The string is shown as given, with no mapping or formatting.
        holder.textView.setText(authority.get(position));
    }

    @Override
    public int getItemCount() {
        return authority.size();
    }

    class AuthorityViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        AuthorityViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_auditor_authority);
        }
    }
}
