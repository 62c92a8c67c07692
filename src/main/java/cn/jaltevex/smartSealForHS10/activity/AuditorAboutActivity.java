package cn.jaltevex.smartSealForHS10.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.utils.ShowDialog;

import java.util.Locale;

public class AuditorAboutActivity extends TitleBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auditor_about);
        setTitleBarText("关于章务通");
        TextView tvVersion = (TextView) findViewById(R.id.tv_auditor_about_version);

        TextView tvCompany = (TextView) findViewById(R.id.tv_company_info);
        SpannableStringBuilder spanText = new SpannableStringBuilder("版权：示例数码软件开发股份公司\n服务电话：400-000-0000");
        // 电话号码部分可点击
        spanText.setSpan(new TextClick(), 21, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvCompany.setText(spanText);
        // Without LinkMovementMethod the span would draw but never receive taps; a highlight color
        // of 0 removes the tint shown while the span is pressed.
        tvCompany.setMovementMethod(LinkMovementMethod.getInstance());
        tvCompany.setHighlightColor(0);

        //显示版本号
        try {
            PackageManager pm = getPackageManager();
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            String currentVersion = info.versionName;
            // If the lookup throws, the error is logged and the version view keeps its layout
            // text.
            tvVersion.setText(String.format(Locale.CHINA, "当前版本号:%s", currentVersion));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //服务协议
        findViewById(R.id.tv_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AgreementActivity.class);
                startActivity(intent);
            }
        });

        //隐私协议
        findViewById(R.id.tv_secret).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SecretActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Clickable span for the phone number: it recolors the text, and because updateDrawState does
     * not call super, it draws without the usual link underline.
     */
    private class TextClick extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint textPaint) {
            textPaint.setColor(ContextCompat.getColor(mContext, R.color.blue1));
        }

        @Override
        public void onClick(View view) {
            ShowDialog.showSelectDialog(mContext, "提示信息", "是否确定拨打电话", "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //服务电话
                    Intent intent = new Intent();
                    // ACTION_CALL dials at once instead of opening the dialer, which the platform
                    // allows only when the app holds the call-phone permission.
                    intent.setAction("android.intent.action.CALL");
                    intent.setData(Uri.parse("tel:400-000-0000"));
                    startActivity(intent);
                }
            });
        }
    }
}
