/*
 * Read-only screen for one alarm record. Every field comes from string extras on the launching
 * intent and is copied into text views once in onCreate, after the views are looked up. Tapping
 * the map label opens the alarm's latitude and longitude in an external map app if that app's
 * package is installed, and shows a toast otherwise.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;

public class AlarmDetailActivity extends TitleBarActivity {

    private TextView tvSealName, tvOperaterName, tvStartTime, tvEndTime,tvMap,tvLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_detail);
        setTitleBarText("报警信息详情");
        initView();
        // Must run after initView, since initData writes into the views that initView looks up.
        initData();
    }

    private void initView() {
        tvSealName = (TextView) findViewById(R.id.tv_alarm_detail_seal_name);
        tvOperaterName = (TextView) findViewById(R.id.tv_alarm_detail_operater_name);
        tvStartTime = (TextView) findViewById(R.id.tv_alarm_detail_start_time);
        tvEndTime = (TextView) findViewById(R.id.tv_alarm_detail_end_time);
        tvMap = (TextView) findViewById(R.id.tv_alarm_detail_map);
        tvLocation = (TextView) findViewById(R.id.tv_alarm_detail_location);

    }

    private void initData() {
        tvSealName.setText(getIntent().getStringExtra("sealName"));
        tvOperaterName.setText(getIntent().getStringExtra("operatorName"));
        tvStartTime.setText(getIntent().getStringExtra("startTime"));
        tvEndTime.setText(getIntent().getStringExtra("endTime"));
        tvLocation.setText(getIntent().getStringExtra("alarmLocation"));
        tvMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isInstallGaoDeMap = isInstallByRead("com.autonavi.minimap");
                if (isInstallGaoDeMap) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // The coordinates are read from the intent at tap time and concatenated as
                    // they are, so a missing extra becomes the text null inside the URI.
                    intent.setData(Uri
                            .parse("androidamap://viewMap?sourceApplication="
                                    + "智能盖章"
                                    + "&poiname=" + "用印位置"
                                    + "&lat=" + getIntent().getStringExtra("latitude")
                                    + "&lon=" + getIntent().getStringExtra("longitude") + "&dev=0"));
                    startActivity(intent);
                } else {
                    ShowToast.shortTime("您的手机没有安装高德地图");
                }
            }
        });
    }

    /**
     * Reports whether a package is installed by asking the package manager for its info: a found
     * package returns true, and NameNotFoundException returns false.
     */
    private boolean isInstallByRead(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
