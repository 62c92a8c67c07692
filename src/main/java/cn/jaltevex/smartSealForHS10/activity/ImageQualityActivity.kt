/*
 * Lets the user choose high or low image quality for uploads and stores the choice as the
 * "highQualityUpload" boolean through SPUtil. Only the high button has a listener. Because the
 * radio group unchecks high whenever low is picked, that same listener also writes false.
 */
package cn.jaltevex.smartSealForHS10.activity

import android.os.Bundle
import android.widget.RadioGroup
import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.utils.SPUtil
import cn.jaltevex.smartSealForHS10.widget.DrawableRadioButton

class ImageQualityActivity : TitleBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_quality)
        setTitleBarText("图片设置")
        // If the key has never been saved, high quality is assumed and preselected.
        if (SPUtil.getBoolean("highQualityUpload", true)) {
            findViewById<RadioGroup>(R.id.rg_image_quality).check(R.id.rb_image_quality_high)
        } else {
            findViewById<RadioGroup>(R.id.rg_image_quality).check(R.id.rb_image_quality_low)
        }
        // The listener is attached after the initial check, so restoring the saved state does not
        // write the preference again.
        findViewById<DrawableRadioButton>(R.id.rb_image_quality_high)
                .setOnCheckedChangeListener{buttonView, isChecked ->  if (isChecked) SPUtil.setBoolean("highQualityUpload", true) else SPUtil.setBoolean("highQualityUpload", false)}
    }
}
