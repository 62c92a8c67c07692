/*
 * Starts ShowLocationActivity with the latitude, longitude and geogPosition of the activity's
 * auditorReviewDetailBean.
 */
package cn.jaltevex.smartSealForHS10.activity

import android.content.Intent
import android.view.View

// Opens the map screen at the position stored in the reviewed record.
class ShowLocationClickListener(private val activity: AuditorFirstInstanceActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The !! reads require auditorReviewDetailBean to be loaded before any click; while it is
        // null, a click throws.
        activity.startActivity(Intent(activity.mContext, ShowLocationActivity::class.java).putExtra("latitude", activity.auditorReviewDetailBean!!.latitude).putExtra("longitude", activity.auditorReviewDetailBean!!.longitude).putExtra("geogPosition", activity.auditorReviewDetailBean!!.geogPosition))
    }
}
