/*
 * 记录已打开的Activity，退出登录或退出程序时一起关闭
 */
package cn.jaltevex.smartSealForHS10.activity

import android.app.Activity

/**
 * Keeps one process-wide list in the order activities were added. Duplicates are kept, and
 * removeActivity drops only the first match.
 */
object AtyManager {
    private val activities = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun finishAllActivities() {
        // The loop walks a copy, so removeActivity calls that change the list meanwhile cannot
        // disturb it.
        for (activity in ArrayList(activities)) {
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
        activities.clear()
    }
}
