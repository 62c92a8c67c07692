/*
 * Lists notices one page at a time. Each request fetches 20 items for pageIndex, appends them to
 * reasonList and notifies the adapter, which binds a title, time, digest and read marker for each
 * row. The AutoRecyclerView load-more listener calls the same request with isRefresh false, so
 * successive pages are chained through the shared pageIndex counter. Tapping a row clears its
 * marker locally and opens MessageDetailActivity with the notice id.
 */
package cn.jaltevex.smartSealForHS10.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil
import cn.jaltevex.smartSealForHS10.utils.ShowToast
import cn.jaltevex.smartSealForHS10.widget.AutoRecyclerView

import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MessageListActivity : TitleBarActivity() {

    /**
     * Holds the adapter's rows, and items are only ever appended, in page order.
     */
    private val reasonList = ArrayList<MsgBean>()
    /**
     * Zero-based page number for the next request, advanced in onSucceed.
     */
    private var pageIndex = 0
    private val timeFormat = SimpleDateFormat("yyy-MM-dd HH:mm", Locale.CHINA)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_msg_list)
        setTitleBarText("系统通知")
        findViewById<AutoRecyclerView>(R.id.rv_msg_list).layoutManager = GridLayoutManager(mContext, 1)
        findViewById<AutoRecyclerView>(R.id.rv_msg_list).adapter = ApplySealReasonAdapter()
        sendRequestToFetchMsgList(true)
    }

    private fun sendRequestToFetchMsgList(isRefresh: Boolean) {
        // A refresh restarts from page 0, while load-more keeps the current pageIndex.
        if (isRefresh) pageIndex = 0
        val path = String.format(Locale.CHINA,
                "/api/v1/public/notice/getAll?page=%d&pageSize=20", pageIndex)
        getEnqueue(path, object : OkHttpUtil.NetCallBack {
            override fun onSucceed(json: String?) {
                mProcessDialog.dismiss()
                val bean = Gson().fromJson(json, MsgListBean::class.java)
                if (bean.list != null) {
                    reasonList.addAll(bean.list!!)
                    // The listener is set again after every successful page, and it is first set
                    // here, after the initial response arrives.
                    findViewById<AutoRecyclerView>(R.id.rv_msg_list).setLoadDataListener(object : AutoRecyclerView.LoadDataListener {
                        override fun onLoadMore() {
                            sendRequestToFetchMsgList(false)
                        }
                    })
                    // A page shorter than the page size means there is nothing more to load
                    if (bean.list!!.size < 20) {
                        // For example, a first page of 20 items takes the else branch and
                        // pageIndex becomes 1. If page 1 then returns 7 items, this branch runs.
                        findViewById<AutoRecyclerView>(R.id.rv_msg_list).loadMoreComplete(true)
                    } else {
                        findViewById<AutoRecyclerView>(R.id.rv_msg_list).loadMoreComplete(false)
                    }
                } else {
                    // A null list is handled like an empty last page.
                    findViewById<AutoRecyclerView>(R.id.rv_msg_list).loadMoreComplete(true)
                }
                findViewById<AutoRecyclerView>(R.id.rv_msg_list).adapter.notifyDataSetChanged()
                // This also runs when the list was null.
                pageIndex++
            }

            override fun onFailed(reason: String?) {
                mProcessDialog.dismiss()
                ShowToast.shortTime("864-$reason")
                // pageIndex is left unchanged, so a later load-more asks for the same page again.
                findViewById<AutoRecyclerView>(R.id.rv_msg_list).loadMoreComplete(false)
            }
        })
    }

    inner class ApplySealReasonAdapter : RecyclerView.Adapter<MsgListViewHolder>() {

        override fun getItemCount() = reasonList.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MsgListViewHolder {
            return MsgListViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.rv_msg_list_item, parent, false))
        }

        override fun onBindViewHolder(holder: MsgListViewHolder, position: Int) {
            val readIndicator = holder.itemView.findViewById<View>(R.id.v_msg_read_indicator)
            // Only read == 1 shows the marker, and any other value hides it.
            readIndicator.visibility = if (1 == reasonList[position].read) View.VISIBLE else View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_msg_title)
                    .text = reasonList[position].title
            holder.itemView.findViewById<TextView>(R.id.tv_msg_time)
                    .text = timeFormat.format(Date(reasonList[position].creatTime))
            holder.itemView.findViewById<TextView>(R.id.tv_msg_digest)
                    .text = reasonList[position].messageShort
            // Setting read to 0 in the bean as well as hiding the view keeps the marker hidden
            // when this row is rebound after scrolling. Nothing is sent to the server from this
            // click.
            holder.itemView.setOnClickListener {
                readIndicator.visibility = View.GONE
                reasonList[position].read = 0
                mContext.startActivity(Intent(mContext, MessageDetailActivity::class.java)
                        .putExtra("msg_id", reasonList[position].id))
            }
        }
    }

    inner class MsgListViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView)

    inner class MsgListBean { var list: MutableList<MsgBean>? = null }

    data class MsgBean(var id: String, val title: String, val creatTime: Long,
                       val messageShort: String, var read: Int)
}
