/*
 * Hosts the auditor's main screen: a bottom radio group whose buttons switch a view pager of tab
 * pages, plus a double-press back handler that closes the app. Each button's tag holds its page
 * index, and checking a button jumps the pager to that page.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.adapter.AuditorMainTabAdapter;
import cn.jaltevex.smartSealForHS10.bean.LoginBean;
import cn.jaltevex.smartSealForHS10.service.BluetoothLeService;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;
import cn.jaltevex.smartSealForHS10.view.MainTabsViewPager;
import cn.jaltevex.smartSealForHS10.widget.DrawableRadioButton;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AuditorMainTabsActivity extends BaseActivity  {
    private MainTabsViewPager vpMain;
    private RadioGroup rgAuditorTabGroup;
    private List<DrawableRadioButton> radioButtonList = new ArrayList<>();
    private long exitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auditor_main_tabs);
        // Without a loginbean extra, the login JSON saved under login_json is read and parsed
        // instead.
        if (getIntent().getParcelableExtra("loginbean") == null) {
            String s = SPUtil.getString("login_json");
            LoginBean loginBean = new Gson().fromJson(s, LoginBean.class);
        }
        rgAuditorTabGroup = (RadioGroup) findViewById(R.id.tabs_auditor_main_bottom);
        DrawableRadioButton rbAuditorTabGuide0 = (DrawableRadioButton) findViewById(R.id.tabs_auditor_main_guide0);
        DrawableRadioButton rbAuditorTabGuide1 = (DrawableRadioButton) findViewById(R.id.tabs_auditor_main_guide1);

        radioButtonList.add(rbAuditorTabGuide0);
        radioButtonList.add(rbAuditorTabGuide1);

        initRadioButtonOnCheckedChangeListener();

        vpMain = (MainTabsViewPager) findViewById(R.id.vp_auditor_main_container);

        vpMain.setAdapter(new AuditorMainTabAdapter(getSupportFragmentManager(), "", ""));
        vpMain.setOffscreenPageLimit(2);
    }

    private void initRadioButtonOnCheckedChangeListener() {
        // The first tab is checked before any listener is attached, so no callback fires here
        // while vpMain is still unassigned.
        rgAuditorTabGroup.check(R.id.tabs_auditor_main_guide0);
        for (int i = 0; i < radioButtonList.size(); i++) {
            DrawableRadioButton rb = radioButtonList.get(i);
            // The tag is the button's position in radioButtonList, which is also its pager page:
            // guide0 maps to page 0 and guide1 to page 1.
            rb.setTag(i);
            rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton arrowRadioButton, boolean b) {
                    // The button being unchecked also fires, with b false, and is ignored.
                    if (b) {
                        vpMain.setCurrentItem((Integer) arrowRadioButton.getTag(), false);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Exit needs two presses within 2000 ms. Because exitTime starts at 0, the first press
        // always shows the toast. A second press 1500 ms later exits, while one 2500 ms later only
        // shows the toast again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ShowToast.shortTime("再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
            // Every activity tracked by AtyManager is finished and the Bluetooth LE service is
            // stopped.
            AtyManager.INSTANCE.finishAllActivities();
            stopService(new Intent(mContext, BluetoothLeService.class));
        }
    }
}
