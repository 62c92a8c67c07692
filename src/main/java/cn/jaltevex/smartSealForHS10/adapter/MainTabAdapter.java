/*
 * Builds the fixed list of main-screen pages once, from the user's role and label, and serves them
 * to a pager by position. The seal page is always first and the settings page always last. Label
 * "3" puts only the personal-center page between them; otherwise the role decides.
 */
package cn.jaltevex.smartSealForHS10.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import cn.jaltevex.smartSealForHS10.fragment.DeviceManageFragment;
import cn.jaltevex.smartSealForHS10.fragment.PersonCenterFragment;
import cn.jaltevex.smartSealForHS10.fragment.SealManageFragment;
import cn.jaltevex.smartSealForHS10.fragment.SettingFragment;
import cn.jaltevex.smartSealForHS10.fragment.UserManageFragment;

import java.util.ArrayList;

public class MainTabAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;

    public MainTabAdapter(FragmentManager fm, String role, String label) {
        super(fm);
        this.fragments = new ArrayList<>();
        this.fragments.add(new SealManageFragment());
        if (TextUtils.equals("3", label)) {
            this.fragments.add(new PersonCenterFragment());
        } else {
            // role must not be null here, because a switch on a null String throws
            // NullPointerException. For example, EQUIP_ADMIN with label "1" gives five pages:
            // seal, device, personal, user and settings. Label "0" drops the device page.
            switch (role) {
                case "EQUIP_OPERATOR":
                    if (!TextUtils.equals(label, "0")) this.fragments.add(new DeviceManageFragment());
                    this.fragments.add(new PersonCenterFragment());
                    break;
                case "EQUIP_ADMIN":
                    if (!TextUtils.equals(label, "0")) this.fragments.add(new DeviceManageFragment());
                    this.fragments.add(new PersonCenterFragment());
                    this.fragments.add(new UserManageFragment());
                    break;
                default:
                    this.fragments.add(new PersonCenterFragment());
                    break;
            }
        }
        this.fragments.add(SettingFragment.Companion.getInstance());
    }

    /**
     * The empty body skips FragmentPagerAdapter's usual detach, so pages scrolled away keep their
     * fragment attached.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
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
