/*
 * ViewPager that shows a list of MediaInfo, one MediaFragment per page. setFragmentManager
 * installs a FragmentStatePagerAdapter over the shared mediaList; addMedia appends to that list
 * and notifies the adapter, so setFragmentManager must run first or getAdapter() is null. Each
 * page's fragment receives its MediaInfo through arguments, and its view asks that info's loader
 * to fill a fitted ImageView.
 */
package cn.jaltevex.smartSealForHS10.widget.galleryview;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen gallery that pages through its pictures, one fragment per picture.
 */
public class ScrollGalleryView extends ViewPager {

    private List<MediaInfo> mediaList = new ArrayList<>();

    public ScrollGalleryView(Context context) {
        super(context);
    }

    public ScrollGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The pages are fragments, so the manager must be given before any media is added.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        setAdapter(new FragmentStatePagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                // Fragments are built on demand from the list position, so list order decides page
                // order.
                return MediaFragment.newInstance(mediaList.get(position));
            }

            @Override
            public int getCount() {
                return mediaList.size();
            }
        });
    }

    public void addMedia(List<MediaInfo> infos) {
        mediaList.addAll(infos);
        // Only appends, so pictures already shown keep their places, e.g. adding 3 to 2 gives
        // pages 0-4 with the new ones at 2-4.
        getAdapter().notifyDataSetChanged();
    }

    /**
     * One page: the picture of its MediaInfo, fitted to the screen.
     */
    public static class MediaFragment extends Fragment {

        static MediaFragment newInstance(MediaInfo info) {
            MediaFragment fragment = new MediaFragment();
            Bundle args = new Bundle();
            // Stored as Serializable in the arguments, so a recreated fragment reads the same info
            // back, which is why its loader must be Serializable too.
            args.putSerializable("media", info);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            MediaInfo info = (MediaInfo) getArguments().getSerializable("media");
            // The loader decides the source; e.g. GlideLoader fetches its URL into this view.
            info.getLoader().loadMedia(getContext(), imageView);
            return imageView;
        }
    }
}
