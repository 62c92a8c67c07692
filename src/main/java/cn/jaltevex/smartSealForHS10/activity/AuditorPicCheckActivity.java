/*
 * Shows a full-screen swipeable gallery of the image URLs passed in the picList string-array
 * extra, each loaded through a Glide-based loader. The title bar is hidden, and the activity's own
 * back icon closes it.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;
import cn.jaltevex.smartSealForHS10.widget.galleryview.GlideLoader;
import cn.jaltevex.smartSealForHS10.widget.galleryview.MediaInfo;
import cn.jaltevex.smartSealForHS10.widget.galleryview.ScrollGalleryView;

import java.util.ArrayList;
import java.util.List;

public class AuditorPicCheckActivity extends TitleBarActivity implements View.OnClickListener {
    private ImageView back;
    private List<MediaInfo> infos;
    private ScrollGalleryView scrollGalleryView;
    private String[] urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auditor_check_pic);
        setTitleBarVisibility(View.GONE);
        back = (ImageView) findViewById(R.id.iv_pic_album_finish);
        scrollGalleryView = (ScrollGalleryView) findViewById(R.id.sgv_auditor_pic_check);
        // The gallery gets the fragment manager before initData adds any media.
        scrollGalleryView.setFragmentManager(getSupportFragmentManager());
        initData();
        back.setOnClickListener(this);
    }

    private void initData() {
        infos = new ArrayList<>();
        // Without the extra, only a toast is shown and the gallery stays empty; an empty array
        // adds an empty list.
        if (getIntent().hasExtra("picList")) {
            urls = getIntent().getStringArrayExtra("picList");
            for (int i = 0; i < urls.length; i++) {
                infos.add(MediaInfo.mediaLoader(new GlideLoader(urls[i])));
            }
            scrollGalleryView.addMedia(infos);
        } else {
            ShowToast.shortTime("812-无法查看图片");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_pic_album_finish) {
            this.finish();
        }
    }
}
