/*
 * Binds each seal record under review to a row. The row shows the operator, a status label, the
 * sealing location with a map link, and either the record's pictures or a no-picture tile, plus a
 * check box for marking the record. Two selection states are kept: each bean's own checked flag,
 * counted by getCount, and a set of record ids ticked on the no-picture tile. Both are read back
 * on bind, so a redrawn row shows them again. Picture taps and no-picture toggles are passed to
 * the two listener interfaces, which must be set before the user can tap a row.
 */
package cn.jaltevex.smartSealForHS10.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelveno.localalbum.ui.UrlImageCheckScrollView;
import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.bean.AuditorSealRecordsBean;
import cn.jaltevex.smartSealForHS10.utils.LogUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 描述：审地审核适配器
 */
public class AuditorReviewAdapter extends RecyclerView.Adapter<AuditorReviewAdapter.AuditorReviewViewHolder> {
    /**
     * Scratch list reused by every bind that has pictures. It is cleared and refilled from the
     * comma-separated path string before being handed to the picture view.
     */
    private ArrayList<String> files = new ArrayList<>();
    /**
     * Record ids whose no-picture tile is ticked. The set lives in the adapter, not the row, so a
     * row bound again restores the tick from here.
     */
    private Set<String> noPicCheckedIds = new HashSet<>();
    private List<AuditorSealRecordsBean> auditorSealRecordsBeanList;
    private Context context;
    private boolean isReviewLose;
    private boolean isShowCheck;
    OnItemClickListener onItemClickListener;
    OnNoPictureClickLinstener onNoPictureClickLinstener;

    /**
     * Counts the records whose checked flag is set, walking the whole list on each call; an empty
     * list gives 0.
     */
    public int getCount() {
        int sum = 0;
        for (AuditorSealRecordsBean bean : auditorSealRecordsBeanList) {
            if (bean.isChecked()) {
                sum++;
            }
        }
        return sum;
    }

    public final void setOnItemClickListener(OnItemClickListener linstener) {
        this.onItemClickListener = linstener;
    }

    public final void setOnNoPictureClickLinstener(OnNoPictureClickLinstener onNoPictureClickLinstener) {
        this.onNoPictureClickLinstener = onNoPictureClickLinstener;
    }

    /**
     * Decides whether an app is installed by testing whether a directory named after its package
     * exists under /data/data.
     */
    @SuppressLint("SdCardPath")
    private boolean isInstallByRead(String packageName) {
        return new File("/data/data/" + packageName).exists();
    }

    public AuditorReviewAdapter(Context context, List<AuditorSealRecordsBean> auditorSealRecordsBeanList) {
        this.context = context;
        this.auditorSealRecordsBeanList = auditorSealRecordsBeanList;
    }

    public void setReviewLose(boolean reviewLose) {
        isReviewLose = reviewLose;
    }

    public void setShowCheck(boolean showCheck) {
        isShowCheck = showCheck;
    }

    @Override
    public AuditorReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AuditorReviewViewHolder(LayoutInflater.from(context).inflate(R.layout.item_auditor_review, parent, false));
    }

    @Override
    public void onBindViewHolder(AuditorReviewViewHolder holder, final int position) {
        // The tick boxes inside the picture view follow the adapter-wide show-check switch. That
        // switch only takes effect on rows bound after setShowCheck is called.
        holder.reviewPic.setCheckBosShow(isShowCheck);
        holder.reviewName.setText(auditorSealRecordsBeanList.get(position).getOperator());
        // Maps status codes "0" to "5" to labels. Any other code leaves whatever text the row
        // already had.
        switch (auditorSealRecordsBeanList.get(position).getStatus()) {
            case "0":
                holder.reviewStatus.setText("授权");
                break;
            case "1":
                holder.reviewStatus.setText("已盖章");
                break;
            case "2":
                holder.reviewStatus.setText("图片上传完成");
                break;
            case "3":
                holder.reviewStatus.setText("复核失败");
                break;
            case "4":
                holder.reviewStatus.setText("图片补拍");
                break;
            case "5":
                holder.reviewStatus.setText("补拍图片上传");
                break;
        }
        // 纬度为-200表示用印地址未上传
        if (auditorSealRecordsBeanList.get(position).getLatitude() == -200d) {
            holder.map.setVisibility(View.GONE);
            holder.location.setText("章盾用印地址未上传");
        } else {
            holder.map.setVisibility(View.VISIBLE);
            holder.location.setText(auditorSealRecordsBeanList.get(position).getLocationName());
        }
        holder.map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the external map app at the record's latitude and longitude through its
                // own URI scheme, or shows a toast when that app's package directory is absent.
                if (isInstallByRead("com.autonavi.minimap")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("androidamap://viewMap?sourceApplication=智能盖章" + "&poiname=" + "用印位置"
                            + "&lat=" + auditorSealRecordsBeanList.get(position).getLatitude()
                            + "&lon=" + auditorSealRecordsBeanList.get(position).getLongtitude() + "&dev=0"));
                    context.startActivity(intent);
                } else {
                    ShowToast.shortTime("您的手机没有安装高德地图");
                }
            }
        });
        // An empty or null picture path shows the no-picture tile. Its tick box comes from
        // noPicCheckedIds and is only visible while checks are shown.
        if (TextUtils.isEmpty(auditorSealRecordsBeanList.get(position).getSealRecordsPicPath())) {
            holder.rlNoPic.setVisibility(View.VISIBLE);
            holder.reviewPic.setVisibility(View.GONE);
            holder.noPicCheck.setChecked(noPicCheckedIds.contains(auditorSealRecordsBeanList.get(position).getSealRecordId()));
            if (isShowCheck) {
                holder.noPicCheck.setVisibility(View.VISIBLE);
            } else {
                holder.noPicCheck.setVisibility(View.GONE);
            }
        } else {
            holder.rlNoPic.setVisibility(View.GONE);
            holder.reviewPic.setVisibility(View.VISIBLE);
            files.clear();
            // Paths are comma-separated. For example, "a.jpg,b.jpg" gives two files in that order.
            String[] linkName = auditorSealRecordsBeanList.get(position).getSealRecordsPicPath().split(",");
            for (int j = 0; j < linkName.length; j++) {
                files.add(linkName[j]);
            }
            // The picture view keeps the ids and checks of the record it was bound to, so a row is
            // never handed on to another record; its old files are still cleared first.
            holder.setIsRecyclable(false);
            holder.reviewPic.getFiles().clear();

            List<String> ids = new ArrayList<>();
            // Picture ids, when present, are split the same way and passed along with the files.
            // Without them, only the files are added.
            if (auditorSealRecordsBeanList.get(position).getPicIds() != null) {
                String[] id = auditorSealRecordsBeanList.get(position).getPicIds().split(",");
                for (int j = 0; j < id.length; j++) {
                    ids.add(id[j]);
                }
                holder.reviewPic.addFiles(files, ids);
            } else {
                holder.reviewPic.addFiles(files);
            }
        }
        // The row check box mirrors the bean's flag, so getCount and the display agree after
        // rebinding.
        holder.checkBox.setChecked(auditorSealRecordsBeanList.get(position).isChecked());
        holder.llLose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box is set from the negated old flag before the flag itself is flipped. Both
                // therefore end on the same new value; reversing the order would leave the box
                // showing the old state.
                holder.checkBox.setChecked(!auditorSealRecordsBeanList.get(position).isChecked());
                auditorSealRecordsBeanList.get(position).setChecked(!auditorSealRecordsBeanList.get(position).isChecked());
            }
        });
        holder.reviewPic.setOnItemClickListener(new UrlImageCheckScrollView.OnItemClickListener() {
            @Override
            public void onClick(List<String> ids) {
                LogUtil.d("id长度:" + ids.size());
                // Forwards the ids the picture view reports, together with this row's position and
                // record id. The listener must already be set.
                onItemClickListener.onClick(ids, position, auditorSealRecordsBeanList.get(position).getSealRecordId());
            }
        });
        holder.noPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the tile's tick, records the change in noPicCheckedIds so a rebind shows
                // it, and reports the new state to the listener.
                if (holder.noPicCheck.isChecked()) {
                    holder.noPicCheck.setChecked(false);
                    noPicCheckedIds.remove(auditorSealRecordsBeanList.get(position).getSealRecordId());
                    onNoPictureClickLinstener.onClick(position, auditorSealRecordsBeanList.get(position).getSealRecordId(), false);
                } else {
                    holder.noPicCheck.setChecked(true);
                    noPicCheckedIds.add(auditorSealRecordsBeanList.get(position).getSealRecordId());
                    onNoPictureClickLinstener.onClick(position, auditorSealRecordsBeanList.get(position).getSealRecordId(), true);
                }
            }
        });
    }


    /**
     * Called with the ids chosen in a row's picture view, the row position and that row's record
     * id.
     */
    public interface OnItemClickListener {
        void onClick(List<String> id, int position, String sealRecordId);
    }

    /**
     * Called when a no-picture tile is toggled, with the row position, record id and the new
     * ticked state.
     */
    public interface OnNoPictureClickLinstener {
        void onClick(int position, String sealRecordId, boolean isCheck);
    }

    @Override
    public int getItemCount() {
        return auditorSealRecordsBeanList.size();
    }

    class AuditorReviewViewHolder extends RecyclerView.ViewHolder {
        TextView reviewName;
        TextView reviewStatus;
        TextView location;
        TextView map;
        TextView reviewTime;
        TextView reviewOperator;
        CheckBox checkBox;
        LinearLayout llLose;
        UrlImageCheckScrollView reviewPic;
        ImageView noPic;
        CheckBox noPicCheck;
        RelativeLayout rlNoPic;

        AuditorReviewViewHolder(View itemView) {
            super(itemView);
            reviewPic = (UrlImageCheckScrollView) itemView.findViewById(R.id.iv_apply_review_add_file_pic);
            noPic = (ImageView) itemView.findViewById(R.id.iv_apply_review_no_pic);
            reviewName = (TextView) itemView.findViewById(R.id.tv_auditor_review_operator_name);
            reviewStatus = (TextView) itemView.findViewById(R.id.tv_auditor_review_status);
            location = (TextView) itemView.findViewById(R.id.tv_auditor_review_location);
            map = (TextView) itemView.findViewById(R.id.tv_auditor_review_map);
            reviewTime = (TextView) itemView.findViewById(R.id.tv_auditor_review_time);
            reviewOperator = (TextView) itemView.findViewById(R.id.tv_auditor_operator_review);
            checkBox = (CheckBox) itemView.findViewById(R.id.ck_auditor_review_check);
            llLose = (LinearLayout) itemView.findViewById(R.id.ll_review_lose_check);
            noPicCheck = (CheckBox) itemView.findViewById(R.id.cb_no_pic_check);
            rlNoPic = (RelativeLayout) itemView.findViewById(R.id.rl_no_pic);
        }
    }
}
