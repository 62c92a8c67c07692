/*
 * Hosts the seal-use list by placing StampListFragment's instance into the ll_stamp_list container
 * when the activity is created.
 */
package cn.jaltevex.smartSealForHS10.activity

import android.os.Bundle
import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.fragment.StampListFragment

/**
 * 用印列表
 */
class StampListActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stamp_list)
        changeFragment(StampListFragment.getInstance(), true, R.id.ll_stamp_list)
    }
}
