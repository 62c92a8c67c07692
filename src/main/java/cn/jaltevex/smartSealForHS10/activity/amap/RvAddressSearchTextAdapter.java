/*
 * A RecyclerView adapter that renders address search results, one inflated row per
 * AddressSearchTextEntity, showing its title and snippet. A check icon appears only on entries
 * whose isChoose is true. Row taps go back to the owner through OnItemClickLitener with the bound
 * position. The list is stored by reference, so the owner changes it in place and then calls
 * notifyDataSetChanged.
 */
package cn.jaltevex.smartSealForHS10.activity.amap;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;

import java.util.List;

public class RvAddressSearchTextAdapter extends RecyclerView.Adapter<RvAddressSearchTextAdapter.MyViewHolder> {

    /**
     * Keeps the caller's list object and never copies it, so changes the caller makes appear after
     * the next notify call.
     */
    List<AddressSearchTextEntity> addressSearchTextEntity;
    Context mContext;

    public RvAddressSearchTextAdapter(Context context, List<AddressSearchTextEntity> addressSearchTextEntity) {
        this.addressSearchTextEntity = addressSearchTextEntity;
        this.mContext = context;
    }

    @Override
    public RvAddressSearchTextAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_poi_keyword_search, parent, false);
        MyViewHolder mh = new MyViewHolder(view);
        return mh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Reads the entity for this position and fills the recycled holder's views from it.
        AddressSearchTextEntity addressSearchTextEntity = this.addressSearchTextEntity.get(position);
        holder.tv_detailAddress.setText(addressSearchTextEntity.getTitle());
        holder.tv_content.setText(addressSearchTextEntity.getSnippet());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so setOnItemClickLitener must run
                // before any row can be tapped.
                onItemClickLitener.onItemClick(holder.itemView, position);
            }
        });
        // Both branches are needed because holders are recycled: setting only VISIBLE would leave
        // the icon on a reused row whose new entity is not chosen.
        if (addressSearchTextEntity.isChoose()) {
            holder.iv_choose.setVisibility(View.VISIBLE);
        } else {
            holder.iv_choose.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        if (this.addressSearchTextEntity != null) {
            return this.addressSearchTextEntity.size();
        }
        return 0;
    }


    // 列表项点击回调
    interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    /**
     * Single callback slot; calling the setter again replaces the previous listener.
     */
    private OnItemClickLitener onItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }

    /**
     * Looks up the row's child views once per inflated row, so binding does not search the view
     * tree each time.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_detailAddress;
        TextView tv_content;
        LinearLayout ll_item_layout;
        ImageView iv_choose;

        public MyViewHolder(View items_view) {
            super(items_view);
            tv_detailAddress = (TextView) items_view.findViewById(R.id.tv_detailAddress);
            tv_content = (TextView) items_view.findViewById(R.id.tv_content);
            ll_item_layout = (LinearLayout) items_view.findViewById(R.id.ll_item_layout);
            iv_choose = (ImageView) items_view.findViewById(R.id.iv_choose);
        }
    }
}
