/*
 * Shows a paged list of failed review records fetched from the server. Pull-to-refresh restarts at
 * page 0, and scrolling to the end appends the next page to the same list the adapter reads.
 * Tapping a row opens ReviewDetailsActivity and tapping a row's button opens ReviewUploadActivity,
 * both keyed by that row's sealApplyId. Every onResume posts an automatic refresh, so the list
 * reloads each time the screen returns.
 */
package cn.jaltevex.smartSealForHS10.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View

import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.adapter.ReviewListAdapter
import cn.jaltevex.smartSealForHS10.bean.ReviewListBean
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil
import cn.jaltevex.smartSealForHS10.utils.ShowToast
import cn.jaltevex.smartSealForHS10.widget.AutoRecyclerView

import com.google.gson.Gson

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout

import java.util.Locale

import kotlinx.android.synthetic.main.activity_review.*

class ReviewActivity : TitleBarActivity() {

    // Zero-based page for the next request; reset on refresh and advanced only after a successful
    // response.
    private var pageIndex = 0
    // The adapter holds this same list, so it is changed in place and followed by
    // notifyDataSetChanged instead of being replaced.
    private val dataList = ArrayList<ReviewListBean.RowsBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review)
        setTitleBarText("复审失败")

        // The first request comes from the autoRefresh that onResume posts.
        initData()
    }

    private fun initData() {
        rv_review_list.layoutManager = GridLayoutManager(mContext, 1)
        val reviewListAdapter = ReviewListAdapter(this, dataList)
        rv_review_list.adapter = reviewListAdapter
        reviewListAdapter.setOnItemClickListener(object : ReviewListAdapter.OnItemClickListener {
            override fun onClick(v: View, position: Int) {
                val intent = Intent(mContext, ReviewDetailsActivity::class.java)
                intent.putExtra("sealApplyId", dataList[position].sealApplyId)

                // The state extra is added only when a result type exists; it is true only for
                // "ILLEGAL", so any other non-null type sends false.
                if(dataList[position].reviewResultType!=null){
                    intent.putExtra("state",dataList[position].reviewResultType == "ILLEGAL")
                }
                startActivity(intent)
            }

        })
        reviewListAdapter.setOnButtonClickListener(object : ReviewListAdapter.OnButtonClickListener {
            override fun onClick(v: View, position: Int) {
                val intent = Intent(mContext, ReviewUploadActivity::class.java)
                intent.putExtra("sealApplyId", dataList[position].sealApplyId)
                startActivity(intent)
            }

        })

        ptr_review_list.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(ptrFrameLayout: PtrFrameLayout) {
                sendRequest(true)
            }
        })

        rv_review_list.setLoadDataListener(object : AutoRecyclerView.LoadDataListener {
            override fun onLoadMore() {
                sendRequest(false)
            }

        })
    }

    fun sendRequest(isRefresh: Boolean) {
        val page = if (isRefresh) 0 else pageIndex
        // A fixed locale keeps the %d page number formatted the same on every device.
        val url = String.format(Locale.CHINA, "/api/v1/sealApply/review/failedList?page=%d", page)
        getEnqueue(url, object : OkHttpUtil.NetCallBack {
            override fun onSucceed(json: String) {
                if (isRefresh) {
                    // Old rows are cleared only once new data arrives, so a failed refresh leaves
                    // the previous list on screen.
                    dataList.clear()
                    pageIndex = 0
                    // Re-attach the load-more listener after a refresh
                    rv_review_list.setLoadDataListener(object : AutoRecyclerView.LoadDataListener {
                        override fun onLoadMore() {
                            sendRequest(false)
                        }
                    })
                }
                val reviewListBean = Gson().fromJson(json, ReviewListBean::class.java)
                dataList.addAll(reviewListBean.rows)
                rv_review_list.adapter.notifyDataSetChanged()
                // A page with fewer than 20 rows counts as the last one: 20 rows keeps load-more
                // enabled, while 7 rows marks loading finished.
                if (reviewListBean.rows.size < 20) {
                    rv_review_list.loadMoreComplete(true)
                } else {
                    rv_review_list.loadMoreComplete(false)
                }
                ptr_review_list.refreshComplete()

                // Because the page advances only here, a failed load-more asks for the same page
                // again.
                pageIndex++
            }

            override fun onFailed(reason: String) {
                ShowToast.shortTime("871-" + reason)
                ptr_review_list.refreshComplete()
                // Passing false leaves load-more enabled after a failure, so the user can retry.
                rv_review_list.loadMoreComplete(false)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Posting runs autoRefresh from the view's message queue after onResume returns, not
        // during it.
        ptr_review_list.post(object : Runnable {
            override fun run() {
                ptr_review_list.autoRefresh()
            }

        })
    }
}
