/*
 * Fills a RecyclerView with a constant 20 rows inflated from item_auditor_seal_pic, with no
 * backing data list. Binding only attaches a click handler to the row's image, and that handler
 * opens AuditorPicCheckActivity.
 */
package cn.jaltevex.smartSealForHS10.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.activity.AuditorPicCheckActivity;

public class AuditorSealPicAdapter extends RecyclerView.Adapter<AuditorSealPicAdapter.PicViewHolder>{
    private Context context;
    public AuditorSealPicAdapter(Context context){
        this.context = context;
    }

    @Override
    public PicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PicViewHolder(LayoutInflater.from(context).inflate(R.layout.item_auditor_seal_pic, parent, false));
    }

    @Override
    public void onBindViewHolder(AuditorSealPicAdapter.PicViewHolder holder, int position) {
        holder.auditorSealPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent carries no extras, so the opened screen is not told which row or
                // position was tapped.
                context.startActivity(new Intent(context, AuditorPicCheckActivity.class));
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count does not depend on any data, so the list shows 20 rows every time it is laid
        // out.
        return 20;
    }

    /**
     * Holds only the image view looked up once at creation, so binds skip the findViewById call.
     */
    class PicViewHolder extends RecyclerView.ViewHolder{
        ImageView auditorSealPic;
        PicViewHolder(View view){
            super(view);
            auditorSealPic = (ImageView) view.findViewById(R.id.iv_auditor_seal_pic);
        }
    }
}
