/*
 * Supplies the auditor's two pager pages. Both fragments are created once in the constructor, and
 * getItem returns those same instances by position (0 is seal-use, 1 is device management), so
 * getCount is always 2.
 */
package cn.jaltevex.smartSealForHS10.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.jaltevex.smartSealForHS10.fragment.AuditorDeviceManageFragment;
import cn.jaltevex.smartSealForHS10.fragment.AuditorSealManageFragment;

import java.util.ArrayList;

/**
 * The auditor's two tabs: seal-use management first, device management second.
 */
public class AuditorMainTabAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;

    public AuditorMainTabAdapter(FragmentManager fm, String role, String label) {
        super(fm);
        this.fragments = new ArrayList<>();
        this.fragments.add(new AuditorSealManageFragment());
        this.fragments.add(new AuditorDeviceManageFragment());
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
