/*
 * ViewPager for viewing local images full-screen; its inner adapter, built over a list of
 * LocalFile, creates one ImageView per page on demand and loads the file's original URI into it,
 * fitted inside the page. Pages are plain views, so destroyItem just removes them and
 * isViewFromObject compares identities. The adapter is an inner class using the pager's context,
 * so it is created through a pager instance.
 */
package cn.pelveno.localalbum.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.pelveno.localalbum.common.LocalImageHelper;
import cn.jaltevex.smartSealForHS10.utils.ImageUtil;

import java.util.List;

/**
 * Full-screen pager of images, one page per file, each shown whole from its original URI.
 */
public class AlbumViewPager extends ViewPager {

    public AlbumViewPager(Context context) {
        super(context);
    }

    public AlbumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public class LocalViewPagerAdapter extends PagerAdapter {
        private List<LocalImageHelper.LocalFile> paths;

        public LocalViewPagerAdapter(List<LocalImageHelper.LocalFile> paths) {
            // Holds the caller's list itself; after changing it, call notifyDataSetChanged on this
            // adapter before the pager sees the change.
            this.paths = paths;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Loads the full original rather than the thumbnail the album grid uses.
            ImageUtil.loadImage(paths.get(position).getOriginalUri(), imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The object that instantiateItem returned is the ImageView itself, so it is removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
