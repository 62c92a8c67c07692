/*
 * Shows the feature demonstration entries that match the logged-in device type and the stored user
 * type, and opens the demo display screen for the entry the user taps. The saved login JSON
 * decides whether the device type is "0". The stored user_type string then picks which children of
 * the container become visible. Each visible child gets a click listener that starts
 * FeatureDemoDisplayActivity with a feature_type extra. That extra joins a device flag, the user
 * type and the child index with underscores; for example, "1_EQUIP_ADMIN_2" is the third child
 * shown to an admin on a device whose type is not "0".
 */
package cn.jaltevex.smartSealForHS10.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout

import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.bean.LoginBean
import cn.jaltevex.smartSealForHS10.utils.SPUtil

import com.google.gson.Gson

class FeatureDemoActivity : TitleBarActivity() {
    /**
     * Parsed once, when the activity object is constructed and before onCreate runs, from the
     * login JSON string that SPUtil stores under "login_json"; judgeTypeAndSet reads
     * equipRegisterInfo from it.
     */
    val loginBean: LoginBean = Gson().fromJson(SPUtil.getString("login_json"), LoginBean::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feature_demo)
        setTitleBarText("功能演示")
        // Must come after setContentView, because it finds the container by id and changes its
        // children.
        judgeTypeAndSet()
    }

    private fun judgeTypeAndSet() {
        // TextUtils.equals compares by content and treats a null equipType as not equal to "0", so
        // a null type falls into the else branch and gets the flag "1".
        if (TextUtils.equals("0", loginBean.equipRegisterInfo.equipType)) {
            // A user_type other than the four listed matches no branch, so this method makes
            // nothing visible or clickable.
            when (SPUtil.getString("user_type")) {
                "EQUIP_ADMIN" -> {
                    // For device type "0" all three equipment roles use only child 0; their extras
                    // differ only in the role part.
                    findViewById<LinearLayout>(R.id.ll_feature_demo_container).getChildAt(0).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_feature_demo_container).getChildAt(0).setOnClickListener {
                        startActivity(
                            Intent(
                                mContext,
                                FeatureDemoDisplayActivity::class.java
                            ).putExtra("feature_type", "0_EQUIP_ADMIN_0")
                        )
                    }
                }
                "EQUIP_COMMON_USER" -> {
                    findViewById<LinearLayout>(R.id.ll_feature_demo_container).getChildAt(0).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_feature_demo_container).getChildAt(0).setOnClickListener {
                        startActivity(
                            Intent(
                                mContext,
                                FeatureDemoDisplayActivity::class.java
                            ).putExtra("feature_type", "0_EQUIP_COMMON_USER_0")
                        )
                    }
                }
                "EQUIP_OPERATOR" -> {
                    findViewById<LinearLayout>(R.id.ll_feature_demo_container).getChildAt(0).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_feature_demo_container).getChildAt(0).setOnClickListener {
                        startActivity(
                            Intent(
                                mContext,
                                FeatureDemoDisplayActivity::class.java
                            ).putExtra("feature_type", "0_EQUIP_OPERATOR_0")
                        )
                    }
                }
                "SERVER_USER" -> {
                    // Server users get children 3 and 4 instead of child 0, and each extra ends in
                    // the matching index.
                    findViewById<LinearLayout>(R.id.ll_feature_demo_container).getChildAt(3).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_feature_demo_container).getChildAt(3).setOnClickListener {
                        startActivity(
                            Intent(
                                mContext,
                                FeatureDemoDisplayActivity::class.java
                            ).putExtra("feature_type", "0_SERVER_USER_3")
                        )
                    }
                    findViewById<LinearLayout>(R.id.ll_feature_demo_container).getChildAt(4).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_feature_demo_container).getChildAt(4).setOnClickListener {
                        startActivity(
                            Intent(
                                mContext,
                                FeatureDemoDisplayActivity::class.java
                            ).putExtra("feature_type", "0_SERVER_USER_4")
                        )
                    }
                }
            }
        } else {
            when (SPUtil.getString("user_type")) {
                "EQUIP_ADMIN" -> {
                    // Admins on a device whose type is not "0" get children 0, 1 and 2, and each
                    // extra ends in the loop index.
                    for (i in 0..2) {
                        findViewById<LinearLayout>(R.id.ll_feature_demo_container).getChildAt(i).visibility =
                            View.VISIBLE
                        // Each lambda captures the i of its own iteration, so child 1 sends
                        // "1_EQUIP_ADMIN_1" and not the last index.
                        findViewById<LinearLayout>(R.id.ll_feature_demo_container).getChildAt(i).setOnClickListener {
                            startActivity(
                                Intent(
                                    mContext,
                                    FeatureDemoDisplayActivity::class.java
                                ).putExtra("feature_type", "1_EQUIP_ADMIN_$i")
                            )
                        }
                    }
                }
                "EQUIP_COMMON_USER" -> {
                    // Common users get only child 0 on either device type.
                    findViewById<LinearLayout>(R.id.ll_feature_demo_container).getChildAt(0).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_feature_demo_container).getChildAt(0).setOnClickListener {
                        startActivity(
                            Intent(
                                mContext,
                                FeatureDemoDisplayActivity::class.java
                            ).putExtra("feature_type", "1_EQUIP_COMMON_USER_0")
                        )
                    }
                }
                "EQUIP_OPERATOR" -> {
                    // Operators are handled like admins here: children 0 to 2, with extras
                    // "1_EQUIP_OPERATOR_0" through "1_EQUIP_OPERATOR_2".
                    for (i in 0..2) {

                        findViewById<LinearLayout>(R.id.ll_feature_demo_container).getChildAt(i).visibility =
                            View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_feature_demo_container).getChildAt(i).setOnClickListener {
                            startActivity(
                                Intent(
                                    mContext,
                                    FeatureDemoDisplayActivity::class.java
                                ).putExtra("feature_type", "1_EQUIP_OPERATOR_$i")
                            )
                        }
                    }
                }
                "SERVER_USER" -> {
                    // This branch sends the same "0_SERVER_USER_3" and "0_SERVER_USER_4" extras as
                    // the device-type "0" branch, so server users see the same two entries
                    // whichever device type is stored.
                    findViewById<LinearLayout>(R.id.ll_feature_demo_container).getChildAt(3).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_feature_demo_container).getChildAt(3).setOnClickListener {
                        startActivity(
                            Intent(
                                mContext,
                                FeatureDemoDisplayActivity::class.java
                            ).putExtra("feature_type", "0_SERVER_USER_3")
                        )
                    }
                    findViewById<LinearLayout>(R.id.ll_feature_demo_container).getChildAt(4).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_feature_demo_container).getChildAt(4).setOnClickListener {
                        startActivity(
                            Intent(
                                mContext,
                                FeatureDemoDisplayActivity::class.java
                            ).putExtra("feature_type", "0_SERVER_USER_4")
                        )
                    }
                }
            }
        }
    }
}
