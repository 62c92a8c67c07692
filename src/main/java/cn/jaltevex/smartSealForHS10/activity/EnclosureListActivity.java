/*
 * Lists a record's attachments and opens the one the user taps. The list comes from the beanJson
 * extra, parsed as AuditorReviewDetailBean when from is "1" and as DetailBean otherwise, and is
 * shown in a one-column RecyclerView. A tap picks the viewer from the file extension: wps, et and
 * dps go to WpsUtil when the package checked below is installed, and every other file goes to
 * FileDisplayActivity.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.adapter.EnclosureListAdapter;
import cn.jaltevex.smartSealForHS10.bean.AuditorReviewDetailBean;
import cn.jaltevex.smartSealForHS10.bean.DetailBean;
import cn.jaltevex.smartSealForHS10.bean.EnclosureBean;
import cn.jaltevex.smartSealForHS10.constants.UrlConstants;
import cn.jaltevex.smartSealForHS10.utils.LogUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;
import cn.jaltevex.smartSealForHS10.utils.WpsUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe 附件列表界面
 */
public class EnclosureListActivity extends TitleBarActivity implements WpsUtil.WpsInterface {

    private RecyclerView rvEnclosure;

    private WpsUtil wpsUtil;

    private List<EnclosureBean> list = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enclosure_list);
        setTitleBarText("附件列表");
        if("1".equals(getIntent().getStringExtra("from"))){
            AuditorReviewDetailBean bean = new Gson().fromJson(getIntent().getStringExtra("beanJson"), AuditorReviewDetailBean.class);
            list.addAll(bean.getAttachList());
        }else{
            DetailBean bean = new Gson().fromJson(getIntent().getStringExtra("beanJson"), DetailBean.class);
            list.addAll(bean.getAttachList());
        }
        // finish() only schedules closing, so the rest of onCreate still runs and binds an empty
        // adapter before the screen goes.
        if(list.isEmpty()){
            ShowToast.shortTime("附件列表为空");
            finish();
        }
        initView();
        initData();
    }

    private void initView() {
        rvEnclosure = (RecyclerView) findViewById(R.id.rv_enclosure_list);
    }

    private void initData() {
        // A span count of 1 lays the grid out as a single column.
        rvEnclosure.setLayoutManager(new GridLayoutManager(mContext,1));
        EnclosureListAdapter adapter = new EnclosureListAdapter(this,list);
        rvEnclosure.setAdapter(adapter);
        adapter.setOnDetailListener(new EnclosureListAdapter.OnDetailListener() {
            @Override
            public void onDetailClick(View v, int position) {
                // The extension is the text after the last dot; for example, "files/a.v2.et" gives
                // "et". With no dot, lastIndexOf is -1, so the whole path is used and the file
                // goes to FileDisplayActivity.
                int dotPosition = list.get(position).getPath().lastIndexOf('.');
                String verifyType = list.get(position).getPath().substring(dotPosition+1);
                // Relative paths are joined to UrlConstants.ROOTURL with a slash; for example,
                // "upload/a.pdf" becomes ROOTURL + "/upload/a.pdf". Any path starting with http is
                // kept as is.
                String filePath = list.get(position).getPath().startsWith("http")? list.get(position).getPath():UrlConstants.ROOTURL + "/"+list.get(position).getPath();
                // The match is case-sensitive, so "WPS" or "ET" fall through to
                // FileDisplayActivity.
                if (TextUtils.equals(verifyType, "wps") || TextUtils.equals(verifyType, "et") ||
                        TextUtils.equals(verifyType, "dps")) {
                    //如果当前手机没安装WPS
                    if (getPackageManager().getLaunchIntentForPackage("cn.wps.moffice_eng") == null) {
                        ShowToast.shortTime("请安装WPS查看附件");
                    } else {
                        // The launch-intent check above is null when the package is absent or has
                        // no launcher entry. This activity passes itself as the WpsInterface
                        // callback.
                        wpsUtil = new WpsUtil(EnclosureListActivity.this, "", filePath,
                                false, EnclosureListActivity.this);
                        wpsUtil.openDocument();
                    }
                } else {
                    FileDisplayActivity.show(mContext, filePath);
                }
            }
        });
    }

    @Override
    public void doRequest(String path) {
        LogUtil.d("这里处理你的文件保存事件");
    }

    @Override
    public void doFinish() {

    }
}
