/*
 * Shows the registered device's details. One GET to /api/v1/equip/regInfo is parsed with Gson into
 * DeviceInfoBean, whose serial, registration date, seal name and organisation fill four text
 * views. initView must run before setData because the callback writes straight into those views.
 * bytesToHexString is a standalone helper that renders bytes as lowercase hex.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.bean.DeviceInfoBean;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;

import com.google.gson.Gson;

/**
 * Describe 设备详情
 */
public class DeviceInfoActivity extends TitleBarActivity {

    private TextView tvSn;
    private TextView tvRegisterTime;
    private TextView tvSealName;
    private TextView tvCompanyName;
    private DeviceInfoBean data;    //数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        setTitleBarText("设备信息");
        initView();
        setData();
    }

    private void initView() {
        tvSn = (TextView) findViewById(R.id.tv_id);
        tvRegisterTime = (TextView) findViewById(R.id.tv_register_time);
        tvSealName = (TextView) findViewById(R.id.tv_seal_name);
        tvCompanyName = (TextView) findViewById(R.id.tv_company_name);
    }

    private void setData() {
        getEnqueue("/api/v1/equip/regInfo", new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String json) {
                // The whole response body is mapped onto the bean, which stays in data after the
                // views are filled.
                data = new Gson().fromJson(json, DeviceInfoBean.class);
                tvSn.setText(data.getAscSn());
                tvRegisterTime.setText(data.getCreatedDate());
                tvSealName.setText(data.getSealName());
                tvCompanyName.setText(data.getSealOrg());
            }

            @Override
            public void onFailed(String errorMessage) {
                // The 853 prefix tags this screen's error toast.
                ShowToast.shortTime("853-"+errorMessage);
            }
        });
    }

    /* 字节数组转成16进制表示格式的字符串
     * @param src	要转换的字节数组
     * @return      16进制表示格式的字符串
     **/
    private static String bytesToHexString(byte[] src) {
        // 对字节数组字符串进行转换
        StringBuilder builder = new StringBuilder();
        // Null or zero-length input returns null rather than a string.
        if (src == null || src.length <= 0)
            return null;
        for (int i = 0; i < src.length; i++) {
            // 将字节数组中每个字节拆解成2位16进制整数
            int v = src[i] & 0xFF;  // &0xFF does an unsigned int conversion.
            String hv = Integer.toHexString(v);
            // toHexString drops leading zeros, so values below 16 get a 0 added: byte 10 gives "a"
            // and then "0a", while byte -1 masks to 255 and gives "ff". Each byte therefore yields
            // exactly two characters.
            if (hv.length() < 2) {
                builder.append(0);
            }
            builder.append(hv);
        }
        return builder.toString();
    }
}
