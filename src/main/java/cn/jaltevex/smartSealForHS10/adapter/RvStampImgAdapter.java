/*
 * Shows a list of stamp images followed by one trailing add cell, reporting taps on either kind
 * through a single listener. Callers tell the add cell apart because its position equals the
 * bitmap count.
 */
package cn.jaltevex.smartSealForHS10.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jaltevex.smartSealForHS10.R;

import java.util.List;

public class RvStampImgAdapter extends RecyclerView.Adapter<RvStampImgAdapter.MyViewHolder>{

    private Context context;
    private List<Bitmap> bitmaps;
    private OnItemClickListener onItemClickListener;

    public RvStampImgAdapter(Context context, List<Bitmap> bitmaps){
        this.context=context;
        this.bitmaps=bitmaps;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(context).inflate(R.layout.item_stamp_img,parent,false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        //最后一项显示添加按钮
        if(position==bitmaps.size()){
            holder.ivAdd.setVisibility(View.VISIBLE);
            holder.ivImg.setVisibility(View.INVISIBLE);
        }else{
            holder.ivAdd.setVisibility(View.INVISIBLE);
            holder.ivImg.setVisibility(View.VISIBLE);
            holder.ivImg.setImageBitmap(bitmaps.get(position));
        }
        //给布局设置点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.itemView,
                            position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per bitmap plus the add cell.
        return bitmaps.size()+1;
    }


    @Override
    public int getItemViewType(int position) {
        // Gives each position its own view type, so RecyclerView only hands a recycled holder back
        // to the position it was created for, and the add cell's holder is never rebound as an
        // image cell.
        return position;
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView ivAdd;
        ImageView ivImg;
        MyViewHolder(View itemView) {
            super(itemView);
            ivAdd=(ImageView)itemView.findViewById(R.id.iv_item_add);
            ivImg=(ImageView)itemView.findViewById(R.id.iv_item_img);
        }
    }

    /**
     * 点击事件
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * 在activity里面调用此方法，在activity里面写点击事件
     * @param onItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
