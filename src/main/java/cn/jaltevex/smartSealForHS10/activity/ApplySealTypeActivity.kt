/*
 * Shows a one-column list of seal types loaded from the server and hands the tapped one back to
 * the calling screen as an activity result. onCreate attaches an adapter over the shared typeList,
 * then sends the request. The success callback parses the body into TypeListBean, appends its
 * sealList, and asks the adapter to redraw. An empty result or a failed request shows a toast and
 * closes the screen. A tap returns the seal's id, name and sealType under the
 * which_apply_seal_type_* keys and finishes.
 */
package cn.jaltevex.smartSealForHS10.activity

import android.app.Activity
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
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_apply_seal_type.*

class ApplySealTypeActivity : TitleBarActivity() {

    // The callback fills this list and the adapter reads it, so rows appear only after a
    // successful response.
    val typeList = arrayListOf<ApplyType>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //绑定界面
        setContentView(R.layout.activity_apply_seal_type)
        setTitleBarText("选择用印名称")
        //绑定事件
        rv_apply_seal_type.layoutManager = GridLayoutManager(mContext, 1)
        // The adapter is attached before the request so that the redraw in the callback has an
        // adapter to refresh.
        rv_apply_seal_type.adapter = ApplySealTypeAdapter()
        //发送查询
        sendRequestToFetchApplySealReason()
    }

    fun sendRequestToFetchApplySealReason() {
        mProcessDialog.setTitle("正在获取用印名称").showNormal()
        val query = "/api/v1/sealApply/getSealTypeList"
        getEnqueue(query, object : OkHttpUtil.NetCallBack{
            override fun onSucceed(json: String?) {
                mProcessDialog.dismiss()
                val typeListBean = Gson().fromJson<TypeListBean>(json, TypeListBean::class.java)
                if (typeListBean!=null && typeListBean.sealList!=null){
                    // Items are appended, not replaced, so each call adds to whatever the list
                    // already holds.
                    typeList.addAll(typeListBean.sealList!!)
                }else {
                    ShowToast.shortTime("获取用印名称为空")
                    this@ApplySealTypeActivity.finish()
                }
                // This runs on both branches, including after finish() when the result was empty.
                rv_apply_seal_type.adapter.notifyDataSetChanged()
            }

            override fun onFailed(reason: String?) {
                mProcessDialog.dismiss()
                ShowToast.shortTime("807-$reason")
                this@ApplySealTypeActivity.finish()
            }
        })
    }

    inner class ApplySealTypeAdapter : RecyclerView.Adapter<TypeViewHolder>() {

        override fun getItemCount(): Int {
            return typeList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeViewHolder {   //view的填充
            // This reuses the reason-list row layout, so rows have the same look and the same text
            // view id as the reason list.
            val parent_item = LayoutInflater.from(mContext).inflate(R.layout.rv_apply_seal_reason_item, parent, false)
            return TypeViewHolder(parent_item)
        }

        override fun onBindViewHolder(holder: TypeViewHolder, position: Int) {       //view的绑定
            val parent = holder.itemView
            val tv_apply_seal_reason_name = parent.findViewById<TextView>(R.id.tv_apply_seal_reason_name)
            tv_apply_seal_reason_name.text = typeList[position].sealName
            holder.itemView.setOnClickListener {
                val intentResult = Intent()
                intentResult.putExtra("which_apply_seal_type_id", typeList[position].sealID)
                intentResult.putExtra("which_apply_seal_type_name", typeList[position].sealName)
                // sealType goes out under the key ending in _need, not _type.
                intentResult.putExtra("which_apply_seal_type_need", typeList[position].sealType)
                setResult(Activity.RESULT_OK, intentResult)
                finish()
            }
        }
    }


    // Gson fills these properties by matching the JSON keys sealID, sealName and sealType.
    data class ApplyType(var sealID: String, val sealName:String, val sealType:String)
    inner class TypeListBean{
        var sealList:List<ApplyType>? =null
    }

    inner class TypeViewHolder(itemView: View?) :RecyclerView.ViewHolder(itemView)
}
