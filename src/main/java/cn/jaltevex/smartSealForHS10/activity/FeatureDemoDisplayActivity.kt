/*
 * Shows a full-screen, step-by-step picture walkthrough in a pager. The launching intent's
 * feature_type key makes setData fill two parallel arrays: drawable ids and caption strings. Each
 * page is a DisplayFragment showing one image. onCreate must call setData before building the
 * adapter, because the adapter, the page counter and the arrow buttons all read those arrays. A
 * page-change listener keeps the caption text and the back/next arrows in step, while the back and
 * next frames and a tap on the image each move the pager one page, clamped at both ends.
 */
package cn.jaltevex.smartSealForHS10.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.fragment.BaseFragment
import cn.jaltevex.smartSealForHS10.view.MainTabsViewPager

class FeatureDemoDisplayActivity : BaseActivity() {

    /**
     * Drawable ids for the pages, one per page, in display order. This stays null until setData
     * matches a key, and the pager's page count comes from its size.
     */
    private var res: IntArray? = null
    /**
     * Caption per page, parallel to res: index i is the caption of image i. Every branch of
     * setData gives both arrays the same length. The caption counter relies on that, because it
     * counts tips while the adapter counts res.
     */
    private var tips: Array<String>? = null

    /**
     * Setup order matters here: the layout must be set before any findViewById, and setData must
     * run before the non-null reads of res and tips below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feature_demo_display)
        // The fullscreen window flag hides the status bar while the walkthrough is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // The extra must be one of the keys handled in setData. With any other value, res and tips
        // stay null and the !! reads below throw during onCreate.
        val type = intent.getStringExtra("feature_type")
        setData(type)

        // The quit image closes the walkthrough by finishing the activity, whatever page is
        // showing.
        findViewById<ImageView>(R.id.fl_feature_demo_quit).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }
        })


        // Copied into non-null locals so the adapter, listener and click closures below capture
        // plain arrays instead of re-reading the nullable fields. setData runs only once, so the
        // fields and these locals always refer to the same arrays.
        var res = this.res!!
        var tips = this.tips!!
        findViewById<MainTabsViewPager>(R.id.vp_feature_demo)
                .adapter = object : FragmentPagerAdapter(supportFragmentManager){
            // FragmentPagerAdapter calls this only for a position whose fragment is not yet in the
            // FragmentManager. Each fragment gets both whole arrays plus its own index. The pager
            // reference is set right after creation because DisplayFragment declares it lateinit
            // and needs it in its tap handler.
            override fun getItem(position: Int): Fragment {
                var fragment = DisplayFragment.getInstance(res, tips, position)
                fragment.viewPager = findViewById<MainTabsViewPager>(R.id.vp_feature_demo)
                return fragment
            }

            // The page count comes from res, so a walkthrough with 7 images has positions 0
            // through 6.
            override fun getCount(): Int {
                return res.size
            }
        }

        findViewById<MainTabsViewPager>(R.id.vp_feature_demo)
                .addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
                    // Scroll progress is not used; only the settled selection in onPageSelected
                    // updates the screen.
                    override fun onPageScrollStateChanged(state: Int) {

                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                    }

                    // Rewrites the caption as page number over total on the first line and that
                    // page's tip on the second, with +1 turning the 0-based position into the
                    // number shown. It then hides the back arrow on the first page and the next
                    // arrow on the last. Example: with 6 tips at position 5, the text starts with
                    // 6/6, the back arrow shows and the next arrow is hidden.
                    override fun onPageSelected(position: Int) {
                        findViewById<TextView>(R.id.tv_feature_demo_next)
                                .text = "${position + 1}/${tips.size}\n${tips[position]}"
                        if (position == 0) {
                            findViewById<ImageView>(R.id.iv_feature_demo_back).visibility = View.GONE
                        } else {
                            findViewById<ImageView>(R.id.iv_feature_demo_back).visibility = View.VISIBLE
                        }
                        // Compared against tips.size - 1, so this matches the last pager page only
                        // while tips and res have equal length.
                        if (position == tips.size - 1) {
                            findViewById<ImageView>(R.id.iv_feature_demo_next).visibility = View.GONE
                        } else {
                            findViewById<ImageView>(R.id.iv_feature_demo_next).visibility = View.VISIBLE
                        }
                    }
                })

        // onPageSelected does not fire for the page the pager starts on, so the first page's state
        // is set by hand here: no back arrow and the caption for index 0. This reads tips[0], so
        // each tips array needs at least one entry.
        findViewById<ImageView>(R.id.iv_feature_demo_back).visibility = View.GONE
        findViewById<TextView>(R.id.tv_feature_demo_next).text = "1/${tips.size}\n${tips[0]}"
        // The back frame steps one page left. The guard keeps the index from going below 0, so a
        // tap on the first page does nothing.
        findViewById<FrameLayout>(R.id.fl_feature_demo_back)
                .setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View?) {
                        if (findViewById<MainTabsViewPager>(R.id.vp_feature_demo).currentItem > 0) {
                            findViewById<MainTabsViewPager>(R.id.vp_feature_demo)
                                    .setCurrentItem(findViewById<MainTabsViewPager>(R.id.vp_feature_demo).currentItem - 1)
                        }
                    }
                })
        // The next frame steps one page right, bounded by res.size - 1; for example, with 10
        // images a tap at position 9 is ignored. Page changes made here fire onPageSelected, which
        // refreshes the caption and both arrows.
        findViewById<FrameLayout>(R.id.fl_feature_demo_next)
                .setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View?) {
                        if (findViewById<MainTabsViewPager>(R.id.vp_feature_demo).currentItem < res.size - 1) {
                            findViewById<MainTabsViewPager>(R.id.vp_feature_demo)
                                    .setCurrentItem(findViewById<MainTabsViewPager>(R.id.vp_feature_demo).currentItem + 1)
                        }
                    }
                })
    }

    /**
     * Fills res and tips for the given key using a when with no else branch, so an unmatched key
     * leaves both fields null. Each branch pairs drawables with captions of equal count. Several
     * keys load identical content: the 0_ and 1_ forms of SERVER_USER_3, SERVER_USER_4 and
     * EQUIP_COMMON_USER_0 share arrays, as do 0_EQUIP_OPERATOR_0 and 0_EQUIP_ADMIN_0.
     */
    private fun setData(type: String) {
        when (type) {
            "1_EQUIP_OPERATOR_0" -> {
                // Ten images. The tips array below must stay at ten entries in the same order,
                // since page i shows res[i] above tips[i].
                res = intArrayOf(
                        R.drawable.function_op_seal1
                        , R.drawable.function_op_seal2
                        , R.drawable.function_op_seal3
                        , R.drawable.function_op_seal4
                        , R.drawable.function_op_seal5
                        , R.drawable.function_op_seal6
                        , R.drawable.function_op_seal7
                        , R.drawable.function_op_seal8
                        , R.drawable.function_op_seal9
                        , R.drawable.function_op_seal10
                )
                // This list of ten captions recurs unchanged in every ten-page branch; only the
                // images differ between those branches.
                tips = arrayOf(
                        "\u70b9\u51fb\u8fdb\u5165\u7528\u5370\u7533\u8bf7"
                        , "\u9009\u62e9\u9650\u6b21\u6216\u9650\u65f6\u7533\u8bf7"
                        , "\u586b\u5199\u76f8\u5e94\u4fe1\u606f\u5e76\u63d0\u4ea4\u7533\u8bf7"
                        , "\u70b9\u51fb\u8fdb\u5165\u7528\u5370\u5217\u8868"
                        , "\u70b9\u51fb'\u7528\u5370'\u8fdb\u5165\u7528\u5370\u754c\u9762"
                        , "\u70b9\u51fb\u7528\u5370\u6309\u94ae\u5f00\u59cb\u7528\u5370"
                        , "\u7528\u5b8c\u540e\u70b9\u51fb'\u9000\u51fa'\u6309\u94ae"
                        , "\u70b9\u51fb\u52a0\u53f7\u6dfb\u52a0\u56fe\u7247"
                        , "\u70b9\u51fb'\u4e0a\u4f20\u56fe\u7247'\u6309\u94ae\u5b8c\u6210\u7528\u5370"
                        , "\u70b9\u51fb'\u5386\u53f2\u8bb0\u5f55'\u53ef\u67e5\u770b\u8bb0\u5f55"
                )
            }
            "1_EQUIP_OPERATOR_1" -> {
                // Seven images, paired one-to-one with the seven captions below.
                res = intArrayOf(
                        R.drawable.function_op_change1
                        , R.drawable.function_op_change2
                        , R.drawable.function_op_change3
                        , R.drawable.function_op_change4
                        , R.drawable.function_op_change5
                        , R.drawable.function_op_change6
                        , R.drawable.function_op_change7
                )
                // Captions in the same order as the images above. Adding or removing a step means
                // editing both arrays together.
                tips = arrayOf(
                        "\u70b9\u51fb\u8fdb\u5165\u6362\u7ae0\u5217\u8868"
                        , "\u70b9\u51fb\u52a0\u53f7\u8fdb\u5165\u6362\u7ae0\u7533\u8bf7\u754c\u9762"
                        , "\u586b\u5199\u76f8\u5e94\u4fe1\u606f\u5e76\u63d0\u4ea4\u7533\u8bf7"
                        , "\u70b9\u51fb\u6362\u7ae0\u8bb0\u5f55\u53ef\u67e5\u770b\u8be6\u60c5"
                        , "\u70b9\u51fb'\u6362\u7ae0'\u6309\u94ae\u8fdb\u5165\u6362\u7ae0\u754c\u9762"
                        , "\u70b9\u51fb'\u7ee7\u7eed'\u6309\u94ae"
                        , "\u5b8c\u6210\u6362\u7ae0\u540e\uff0c\u70b9\u51fb'\u786e\u5b9a'\u9000\u51fa"
                )
            }
            "1_EQUIP_OPERATOR_2" -> {
                // Six images paired with six captions. Keep both lists the same length, or the
                // counter and the last-page arrow logic drift from the pager.
                res = intArrayOf(
                        R.drawable.function_op_boss1
                        , R.drawable.function_op_boss2
                        , R.drawable.function_op_boss3
                        , R.drawable.function_op_boss4
                        , R.drawable.function_op_boss5
                        , R.drawable.function_op_boss6
                )
                tips = arrayOf(
                        "\u70b9\u51fb\u8fdb\u5165\u89e3\u9501\u6a21\u5f0f\u5217\u8868"
                        , "\u70b9\u51fb\u52a0\u53f7\u8fdb\u5165\u89e3\u9501\u6a21\u5f0f\u7533\u8bf7\u754c\u9762"
                        , "\u586b\u5199\u76f8\u5e94\u4fe1\u606f\u5e76\u63d0\u4ea4\u7533\u8bf7"
                        , "\u70b9\u51fb\u89e3\u9501\u8bb0\u5f55\u53ef\u67e5\u770b\u8be6\u60c5"
                        , "\u70b9\u51fb'\u5f00\u542f'\u6309\u94ae\u5f00\u542f\u89e3\u9501\u6a21\u5f0f"
                        , "\u70b9\u51fb'\u5173\u95ed'\u6309\u94ae\u7ed3\u675f\u89e3\u9501\u6a21\u5f0f"
                )
            }
            "1_EQUIP_ADMIN_0" -> {
                // Same page count and caption list as the 1_EQUIP_OPERATOR_0 branch, with the
                // function_admin_seal images instead.
                res = intArrayOf(
                        R.drawable.function_admin_seal1
                        , R.drawable.function_admin_seal2
                        , R.drawable.function_admin_seal3
                        , R.drawable.function_admin_seal4
                        , R.drawable.function_admin_seal5
                        , R.drawable.function_admin_seal6
                        , R.drawable.function_admin_seal7
                        , R.drawable.function_admin_seal8
                        , R.drawable.function_admin_seal9
                        , R.drawable.function_admin_seal10
                )
                tips = arrayOf(
                        "\u70b9\u51fb\u8fdb\u5165\u7528\u5370\u7533\u8bf7"
                        , "\u9009\u62e9\u9650\u6b21\u6216\u9650\u65f6\u7533\u8bf7"
                        , "\u586b\u5199\u76f8\u5e94\u4fe1\u606f\u5e76\u63d0\u4ea4\u7533\u8bf7"
                        , "\u70b9\u51fb\u8fdb\u5165\u7528\u5370\u5217\u8868"
                        , "\u70b9\u51fb'\u7528\u5370'\u8fdb\u5165\u7528\u5370\u754c\u9762"
                        , "\u70b9\u51fb\u7528\u5370\u6309\u94ae\u5f00\u59cb\u7528\u5370"
                        , "\u7528\u5b8c\u540e\u70b9\u51fb'\u9000\u51fa'\u6309\u94ae"
                        , "\u70b9\u51fb\u52a0\u53f7\u6dfb\u52a0\u56fe\u7247"
                        , "\u70b9\u51fb'\u4e0a\u4f20\u56fe\u7247'\u6309\u94ae\u5b8c\u6210\u7528\u5370"
                        , "\u70b9\u51fb'\u5386\u53f2\u8bb0\u5f55'\u53ef\u67e5\u770b\u8bb0\u5f55"
                )
            }
            "1_EQUIP_ADMIN_1" -> {
                // Seven images; the captions below are the same strings as in the
                // 1_EQUIP_OPERATOR_1 branch.
                res = intArrayOf(
                        R.drawable.function_admin_change1
                        , R.drawable.function_admin_change2
                        , R.drawable.function_admin_change3
                        , R.drawable.function_admin_change4
                        , R.drawable.function_admin_change5
                        , R.drawable.function_admin_change6
                        , R.drawable.function_admin_change7
                )
                tips = arrayOf(
                        "\u70b9\u51fb\u8fdb\u5165\u6362\u7ae0\u5217\u8868"
                        , "\u70b9\u51fb\u52a0\u53f7\u8fdb\u5165\u6362\u7ae0\u7533\u8bf7\u754c\u9762"
                        , "\u586b\u5199\u76f8\u5e94\u4fe1\u606f\u5e76\u63d0\u4ea4\u7533\u8bf7"
                        , "\u70b9\u51fb\u6362\u7ae0\u8bb0\u5f55\u53ef\u67e5\u770b\u8be6\u60c5"
                        , "\u70b9\u51fb'\u6362\u7ae0'\u6309\u94ae\u8fdb\u5165\u6362\u7ae0\u754c\u9762"
                        , "\u70b9\u51fb'\u7ee7\u7eed'\u6309\u94ae"
                        , "\u5b8c\u6210\u6362\u7ae0\u540e\uff0c\u70b9\u51fb'\u786e\u5b9a'\u9000\u51fa"
                )
            }
            "1_EQUIP_ADMIN_2" -> {
                // Six images; the captions below are the same strings as in the 1_EQUIP_OPERATOR_2
                // branch.
                res = intArrayOf(
                        R.drawable.function_admin_boss1
                        , R.drawable.function_admin_boss2
                        , R.drawable.function_admin_boss3
                        , R.drawable.function_admin_boss4
                        , R.drawable.function_admin_boss5
                        , R.drawable.function_admin_boss6
                )
                tips = arrayOf(
                        "\u70b9\u51fb\u8fdb\u5165\u89e3\u9501\u6a21\u5f0f\u5217\u8868"
                        , "\u70b9\u51fb\u52a0\u53f7\u8fdb\u5165\u89e3\u9501\u6a21\u5f0f\u7533\u8bf7\u754c\u9762"
                        , "\u586b\u5199\u76f8\u5e94\u4fe1\u606f\u5e76\u63d0\u4ea4\u7533\u8bf7"
                        , "\u70b9\u51fb\u89e3\u9501\u8bb0\u5f55\u53ef\u67e5\u770b\u8be6\u60c5"
                        , "\u70b9\u51fb'\u5f00\u542f'\u6309\u94ae\u5f00\u542f\u89e3\u9501\u6a21\u5f0f"
                        , "\u70b9\u51fb'\u5173\u95ed'\u6309\u94ae\u7ed3\u675f\u89e3\u9501\u6a21\u5f0f"
                )
            }
            "1_SERVER_USER_3" -> {
                // Six images, where checker3 and checker3_1 sit on consecutive pages. The captions
                // at indexes 2 and 3 are the same string, so the counter advances while the
                // caption text stays put.
                res = intArrayOf(
                        R.drawable.function_checker1
                        , R.drawable.function_checker2
                        , R.drawable.function_checker3
                        , R.drawable.function_checker3_1
                        , R.drawable.function_checker9
                        , R.drawable.function_checker10
                )
                // The last two captions match the last two of the SERVER_USER_4 branch, paired
                // with the same checker9 and checker10 images.
                tips = arrayOf(
                        "\u70b9\u51fb\u5ba1\u6279\u9009\u9879"
                        , "\u70b9\u51fb\u67e5\u770b\u8be6\u7ec6\u4fe1\u606f\u6216\u70b9\u51fb\u2018\u5ba1\u6279\u2019\u5f00\u59cb\u5ba1\u6838"
                        , "\u9009\u62e9\u5ba1\u6279\u7c7b\u578b"
                        , "\u9009\u62e9\u5ba1\u6279\u7c7b\u578b"
                        , "\u70b9\u51fb\u5386\u53f2\u8bb0\u5f55\u53ef\u67e5\u770b\u8bb0\u5f55"
                        , "\u70b9\u51fb\u53ef\u67e5\u627e\u8bb0\u5f55"
                )
            }
            "1_SERVER_USER_4" -> {
                // Seven images ending with checker9 and checker10, which the SERVER_USER_3
                // branches also use as their last two pages.
                res = intArrayOf(
                        R.drawable.function_checker4
                        , R.drawable.function_checker5
                        , R.drawable.function_checker6
                        , R.drawable.function_checker7
                        , R.drawable.function_checker8
                        , R.drawable.function_checker9
                        , R.drawable.function_checker10
                )
                tips = arrayOf(
                        "\u70b9\u51fb\u590d\u5ba1\u9009\u9879"
                        , "\u70b9\u51fb\u67e5\u770b\u8be6\u7ec6\u4fe1\u606f\u6216\u70b9\u51fb\u2018\u590d\u5ba1\u2019\u5f00\u59cb\u5ba1\u6838"
                        , "\u9009\u62e9\u590d\u5ba1\u7c7b\u578b,\u82e5\u9009\u62e9\u590d\u5ba1\u6210\u529f,\u70b9\u51fb\u786e\u5b9a,\u5219\u590d\u5ba1\u6210\u529f"
                        , "\u82e5\u9009\u62e9\u590d\u5ba1\u5931\u8d25\uff0c\u5e94\u9009\u62e9\u5931\u8d25\u7c7b\u578b"
                        , "\u82e5\u9009\u62e9\u8865\u62cd\uff0c\u9009\u62e9\u9700\u8981\u8865\u62cd\u7684\u56fe\u7247\u540e\u70b9\u51fb\u786e\u5b9a"
                        , "\u70b9\u51fb\u5386\u53f2\u8bb0\u5f55\u53ef\u67e5\u770b\u8bb0\u5f55"
                        , "\u70b9\u51fb\u53ef\u67e5\u627e\u8bb0\u5f55"
                )
            }
            "0_EQUIP_COMMON_USER_0" -> {
                // Same ten images and captions as the 1_EQUIP_COMMON_USER_0 branch below.
                res = intArrayOf(
                        R.drawable.function_common_1
                        , R.drawable.function_common_2
                        , R.drawable.function_common_3
                        , R.drawable.function_common_4
                        , R.drawable.function_common_5
                        , R.drawable.function_common_6
                        , R.drawable.function_common_7
                        , R.drawable.function_common_8
                        , R.drawable.function_common_9
                        , R.drawable.function_common_10
                )
                tips = arrayOf(
                        "\u70b9\u51fb\u8fdb\u5165\u7528\u5370\u7533\u8bf7"
                        , "\u9009\u62e9\u9650\u6b21\u6216\u9650\u65f6\u7533\u8bf7"
                        , "\u586b\u5199\u76f8\u5e94\u4fe1\u606f\u5e76\u63d0\u4ea4\u7533\u8bf7"
                        , "\u70b9\u51fb\u8fdb\u5165\u7528\u5370\u5217\u8868"
                        , "\u70b9\u51fb'\u7528\u5370'\u8fdb\u5165\u7528\u5370\u754c\u9762"
                        , "\u70b9\u51fb\u7528\u5370\u6309\u94ae\u5f00\u59cb\u7528\u5370"
                        , "\u7528\u5b8c\u540e\u70b9\u51fb'\u9000\u51fa'\u6309\u94ae"
                        , "\u70b9\u51fb\u52a0\u53f7\u6dfb\u52a0\u56fe\u7247"
                        , "\u70b9\u51fb'\u4e0a\u4f20\u56fe\u7247'\u6309\u94ae\u5b8c\u6210\u7528\u5370"
                        , "\u70b9\u51fb'\u5386\u53f2\u8bb0\u5f55'\u53ef\u67e5\u770b\u8bb0\u5f55"
                )
            }
            "1_EQUIP_COMMON_USER_0" -> {
                // Same content as the 0_EQUIP_COMMON_USER_0 branch above.
                res = intArrayOf(
                        R.drawable.function_common_1
                        , R.drawable.function_common_2
                        , R.drawable.function_common_3
                        , R.drawable.function_common_4
                        , R.drawable.function_common_5
                        , R.drawable.function_common_6
                        , R.drawable.function_common_7
                        , R.drawable.function_common_8
                        , R.drawable.function_common_9
                        , R.drawable.function_common_10
                )
                tips = arrayOf(
                        "\u70b9\u51fb\u8fdb\u5165\u7528\u5370\u7533\u8bf7"
                        , "\u9009\u62e9\u9650\u6b21\u6216\u9650\u65f6\u7533\u8bf7"
                        , "\u586b\u5199\u76f8\u5e94\u4fe1\u606f\u5e76\u63d0\u4ea4\u7533\u8bf7"
                        , "\u70b9\u51fb\u8fdb\u5165\u7528\u5370\u5217\u8868"
                        , "\u70b9\u51fb'\u7528\u5370'\u8fdb\u5165\u7528\u5370\u754c\u9762"
                        , "\u70b9\u51fb\u7528\u5370\u6309\u94ae\u5f00\u59cb\u7528\u5370"
                        , "\u7528\u5b8c\u540e\u70b9\u51fb'\u9000\u51fa'\u6309\u94ae"
                        , "\u70b9\u51fb\u52a0\u53f7\u6dfb\u52a0\u56fe\u7247"
                        , "\u70b9\u51fb'\u4e0a\u4f20\u56fe\u7247'\u6309\u94ae\u5b8c\u6210\u7528\u5370"
                        , "\u70b9\u51fb'\u5386\u53f2\u8bb0\u5f55'\u53ef\u67e5\u770b\u8bb0\u5f55"
                )
            }
            "0_EQUIP_OPERATOR_0" -> {
                // Same ten images and captions as the 0_EQUIP_ADMIN_0 branch.
                res = intArrayOf(
                        R.drawable.function_taishi_seal1
                        , R.drawable.function_taishi_seal2
                        , R.drawable.function_taishi_seal3
                        , R.drawable.function_taishi_seal4
                        , R.drawable.function_taishi_seal5
                        , R.drawable.function_taishi_seal6
                        , R.drawable.function_taishi_seal7
                        , R.drawable.function_taishi_seal8
                        , R.drawable.function_taishi_seal9
                        , R.drawable.function_taishi_seal10
                )
                tips = arrayOf(
                        "\u70b9\u51fb\u8fdb\u5165\u7528\u5370\u7533\u8bf7"
                        , "\u9009\u62e9\u9650\u6b21\u6216\u9650\u65f6\u7533\u8bf7"
                        , "\u586b\u5199\u76f8\u5e94\u4fe1\u606f\u5e76\u63d0\u4ea4\u7533\u8bf7"
                        , "\u70b9\u51fb\u8fdb\u5165\u7528\u5370\u5217\u8868"
                        , "\u70b9\u51fb'\u7528\u5370'\u8fdb\u5165\u7528\u5370\u754c\u9762"
                        , "\u70b9\u51fb\u7528\u5370\u6309\u94ae\u5f00\u59cb\u7528\u5370"
                        , "\u7528\u5b8c\u540e\u70b9\u51fb'\u9000\u51fa'\u6309\u94ae"
                        , "\u70b9\u51fb\u52a0\u53f7\u6dfb\u52a0\u56fe\u7247"
                        , "\u70b9\u51fb'\u4e0a\u4f20\u56fe\u7247'\u6309\u94ae\u5b8c\u6210\u7528\u5370"
                        , "\u70b9\u51fb'\u5386\u53f2\u8bb0\u5f55'\u53ef\u67e5\u770b\u8bb0\u5f55"
                )
            }
            "0_EQUIP_ADMIN_0" -> {
                // Same content as the 0_EQUIP_OPERATOR_0 branch above.
                res = intArrayOf(
                        R.drawable.function_taishi_seal1
                        , R.drawable.function_taishi_seal2
                        , R.drawable.function_taishi_seal3
                        , R.drawable.function_taishi_seal4
                        , R.drawable.function_taishi_seal5
                        , R.drawable.function_taishi_seal6
                        , R.drawable.function_taishi_seal7
                        , R.drawable.function_taishi_seal8
                        , R.drawable.function_taishi_seal9
                        , R.drawable.function_taishi_seal10
                )
                tips = arrayOf(
                        "\u70b9\u51fb\u8fdb\u5165\u7528\u5370\u7533\u8bf7"
                        , "\u9009\u62e9\u9650\u6b21\u6216\u9650\u65f6\u7533\u8bf7"
                        , "\u586b\u5199\u76f8\u5e94\u4fe1\u606f\u5e76\u63d0\u4ea4\u7533\u8bf7"
                        , "\u70b9\u51fb\u8fdb\u5165\u7528\u5370\u5217\u8868"
                        , "\u70b9\u51fb'\u7528\u5370'\u8fdb\u5165\u7528\u5370\u754c\u9762"
                        , "\u70b9\u51fb\u7528\u5370\u6309\u94ae\u5f00\u59cb\u7528\u5370"
                        , "\u7528\u5b8c\u540e\u70b9\u51fb'\u9000\u51fa'\u6309\u94ae"
                        , "\u70b9\u51fb\u52a0\u53f7\u6dfb\u52a0\u56fe\u7247"
                        , "\u70b9\u51fb'\u4e0a\u4f20\u56fe\u7247'\u6309\u94ae\u5b8c\u6210\u7528\u5370"
                        , "\u70b9\u51fb'\u5386\u53f2\u8bb0\u5f55'\u53ef\u67e5\u770b\u8bb0\u5f55"
                )
            }
            "0_SERVER_USER_3" -> {
                // Same content as the 1_SERVER_USER_3 branch, including its repeated caption at
                // indexes 2 and 3.
                res = intArrayOf(
                        R.drawable.function_checker1
                        , R.drawable.function_checker2
                        , R.drawable.function_checker3
                        , R.drawable.function_checker3_1
                        , R.drawable.function_checker9
                        , R.drawable.function_checker10
                )
                tips = arrayOf(
                        "\u70b9\u51fb\u5ba1\u6279\u9009\u9879"
                        , "\u70b9\u51fb\u67e5\u770b\u8be6\u7ec6\u4fe1\u606f\u6216\u70b9\u51fb\u2018\u5ba1\u6279\u2019\u5f00\u59cb\u5ba1\u6838"
                        , "\u9009\u62e9\u5ba1\u6279\u7c7b\u578b"
                        , "\u9009\u62e9\u5ba1\u6279\u7c7b\u578b"
                        , "\u70b9\u51fb\u5386\u53f2\u8bb0\u5f55\u53ef\u67e5\u770b\u8bb0\u5f55"
                        , "\u70b9\u51fb\u53ef\u67e5\u627e\u8bb0\u5f55"
                )
            }
            "0_SERVER_USER_4" -> {
                // Same content as the 1_SERVER_USER_4 branch.
                res = intArrayOf(
                        R.drawable.function_checker4
                        , R.drawable.function_checker5
                        , R.drawable.function_checker6
                        , R.drawable.function_checker7
                        , R.drawable.function_checker8
                        , R.drawable.function_checker9
                        , R.drawable.function_checker10
                )
                tips = arrayOf(
                        "\u70b9\u51fb\u590d\u5ba1\u9009\u9879"
                        , "\u70b9\u51fb\u67e5\u770b\u8be6\u7ec6\u4fe1\u606f\u6216\u70b9\u51fb\u2018\u590d\u5ba1\u2019\u5f00\u59cb\u5ba1\u6838"
                        , "\u9009\u62e9\u590d\u5ba1\u7c7b\u578b,\u82e5\u9009\u62e9\u590d\u5ba1\u6210\u529f,\u70b9\u51fb\u786e\u5b9a,\u5219\u590d\u5ba1\u6210\u529f"
                        , "\u82e5\u9009\u62e9\u590d\u5ba1\u5931\u8d25\uff0c\u5e94\u9009\u62e9\u5931\u8d25\u7c7b\u578b"
                        , "\u82e5\u9009\u62e9\u8865\u62cd\uff0c\u9009\u62e9\u9700\u8981\u8865\u62cd\u7684\u56fe\u7247\u540e\u70b9\u51fb\u786e\u5b9a"
                        , "\u70b9\u51fb\u5386\u53f2\u8bb0\u5f55\u53ef\u67e5\u770b\u8bb0\u5f55"
                        , "\u70b9\u51fb\u53ef\u67e5\u627e\u8bb0\u5f55"
                )
            }
        }
    }

    /**
     * One pager page that shows a single walkthrough image; its data arrives only through the
     * arguments bundle built by getInstance.
     */
    open class DisplayFragment: BaseFragment() {

        companion object {
            /**
             * Builds a page through the arguments bundle rather than constructor parameters, so
             * the framework can recreate the fragment with its data. Every page carries both full
             * arrays, and pos selects its image. The keys resource, tips and position must match
             * the reads in onCreateView.
             */
            fun getInstance(res: IntArray, tips: Array<String>, pos: Int): DisplayFragment {
                var fragment = DisplayFragment()

                var bundle = Bundle()
                bundle.putIntArray("resource", res)
                bundle.putStringArray("tips", tips)
                bundle.putInt("position", pos)
                fragment.arguments = bundle

                return fragment
            }
        }

        /**
         * The pager this page steps forward on a tap. The activity's adapter assigns it right
         * after getInstance; reading it before that throws, because it is lateinit.
         */
        lateinit var viewPager: ViewPager
        /**
         * Inflates the page, shows the image for its stored position and wires the tap handler.
         * The arguments are present because the adapter creates every page through getInstance.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            var view = inflater.inflate(R.layout.fragment_feature_display, container, false)

            // A page restored by the framework is not built through getItem, so the pager is
            // taken from the container the pager adds this page to.
            if (container is ViewPager) {
                viewPager = container
            }

            var res = arguments!!.getIntArray("resource")
            var pos = arguments!!.getInt("position")

            // getCount equals res.size, so pos is always below res.size and the modulo leaves it
            // unchanged; for example, pos 3 with 7 images shows res[3].
            view.findViewById<ImageView>(R.id.iv_feature_display)
                    .setImageResource(res[pos % res.size])

            // tapping the image advances to the next page
            view.findViewById<ImageView>(R.id.iv_feature_display)
                    .setOnClickListener(object : View.OnClickListener{
                        override fun onClick(clicked: View?) {
                            // Uses the same upper bound as the activity's next frame, so with 6
                            // images a tap at position 5 does nothing. The page change fires the
                            // activity's onPageSelected, so the caption and arrows follow.
                            if (viewPager.currentItem < res.size - 1) {
                                viewPager.currentItem = viewPager.currentItem + 1
                            }
                        }
                    })

            // Inflated with attachToRoot false, so the pager attaches this view itself when it
            // adds the page.
            return view
        }
    }
}
