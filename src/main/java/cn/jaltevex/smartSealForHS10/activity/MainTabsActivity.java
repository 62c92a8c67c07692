/*
 * Builds the home screen from the logged-in user's data. The user type and device type pick the
 * pages through MainTabAdapter, and a weighted RadioButton is generated for each page. Each button
 * stores its page index as its tag, and the change listener uses that tag to switch the pager
 * without animation. A double back press within two seconds closes every tracked activity and
 * stops the Bluetooth LE service.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.adapter.MainTabAdapter;
import cn.jaltevex.smartSealForHS10.bean.LoginBean;
import cn.jaltevex.smartSealForHS10.fragment.DeviceManageFragment;
import cn.jaltevex.smartSealForHS10.fragment.PersonCenterFragment;
import cn.jaltevex.smartSealForHS10.fragment.SealManageFragment;
import cn.jaltevex.smartSealForHS10.fragment.UserManageFragment;
import cn.jaltevex.smartSealForHS10.service.BluetoothLeService;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;
import cn.jaltevex.smartSealForHS10.view.MainTabsViewPager;

import com.google.gson.Gson;

/**
 * 设备用户（管理员、操作员、普通用户）的主页：按角色和设备类型生成的Tab，底部按钮切换页面
 */
public class MainTabsActivity extends BaseActivity {
    private MainTabsViewPager vpMain;
    private long exitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tabs);
        // The login data comes from the "loginbean" extra first. If that is absent, it is rebuilt
        // from the JSON saved under "login_json".
        LoginBean loginBean = getIntent().getParcelableExtra("loginbean");
        if (loginBean == null) {
            loginBean = new Gson().fromJson(SPUtil.getString("login_json"), LoginBean.class);
        }
        String equipType = null;
        // When there is no device registration info, equipType stays null for the adapter. The
        // inherited macAddress and sn are then left as they were.
        if (loginBean.getEquipRegisterInfo() != null) {
            equipType = loginBean.getEquipRegisterInfo().getEquipType();
            macAddress = loginBean.getEquipRegisterInfo().getBlueToothMac();
            sn = SPUtil.getString("coreSn");
        }

        vpMain = (MainTabsViewPager) findViewById(R.id.vp_main_container);
        MainTabAdapter adapter = new MainTabAdapter(getSupportFragmentManager(),
                loginBean.getUserLogin().getUserType(), equipType);
        vpMain.setAdapter(adapter);
        // A limit equal to the page count keeps every tab page alive while the user switches
        // between tabs.
        vpMain.setOffscreenPageLimit(adapter.getCount());

        RadioGroup rgTabs = (RadioGroup) findViewById(R.id.tabs_main_bottom);
        // ColorStateList uses the first state set that matches. Checked buttons get blue1, and the
        // empty set matches everything else, giving gray.
        int[][] states = new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}};
        ColorStateList textColors = new ColorStateList(states,
                new int[]{ContextCompat.getColor(mContext, R.color.blue1), Color.GRAY});
        for (int i = 0; i < adapter.getCount(); i++) {
            RadioButton rb = new RadioButton(mContext);
            // Button ids start at 1, one above each page index, so check(1) selects the first
            // page. The tag keeps the zero-based index that the listener reads back.
            rb.setId(i + 1);
            rb.setTag(i);
            rb.setButtonDrawable(null);
            rb.setGravity(Gravity.CENTER);
            rb.setTextSize(15);
            rb.setTextColor(textColors);
            rb.setText(tabName(adapter.getItem(i)));
            // A width of 0 with weight 1 makes all buttons share the bar's width equally.
            rgTabs.addView(rb, new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // The first button is checked before the listener is attached, so this initial selection
        // does not trigger a page switch. The pager is already showing page 0.
        rgTabs.check(1);
        rgTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                vpMain.setCurrentItem((Integer) group.findViewById(checkedId).getTag(), false);
            }
        });
    }

    /**
     * Maps a page to its label by fragment class. Any page that matches none of the four classes
     * is labelled "设置".
     */
    private String tabName(Fragment fragment) {
        if (fragment instanceof SealManageFragment) {
            return "用印管理";
        } else if (fragment instanceof DeviceManageFragment) {
            return "设备管理";
        } else if (fragment instanceof PersonCenterFragment) {
            return "个人中心";
        } else if (fragment instanceof UserManageFragment) {
            return "用户管理";
        } else {
            return "设置";
        }
    }

    @Override
    public void onBackPressed() {
        // 两秒内再按一次返回键退出程序
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ShowToast.shortTime("再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
            AtyManager.INSTANCE.finishAllActivities();
            stopService(new Intent(mContext, BluetoothLeService.class));
        }
    }
}
