/*
 * Shows a one-column list of seal devices fetched from the server and returns the tapped device's
 * details to the activity that opened this screen. onCreate attaches an adapter backed by
 * typeList, then requests "/api/v1/equip/hs". The callback parses the JSON with Gson into
 * EquipSealBean and appends its rows to typeList. Tapping a row packs that row's fields into an
 * Intent, sets RESULT_OK and closes. A null bean or empty rows shows a toast and closes without
 * setting a result.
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
import cn.jaltevex.smartSealForHS10.bean.EquipSealBean
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil
import cn.jaltevex.smartSealForHS10.utils.ShowToast
import com.google.gson.Gson

class GetDeviceListActivity : TitleBarActivity() {
    /**
     * Shared between the request callback, which appends to it, and the adapter, which reads it by
     * position; nothing removes items, so a bound position keeps pointing at the same row.
     */
    val typeList = ArrayList<EquipSealBean.RowsEntity>()
    override fun onCreate (savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_get_device_list)
        setTitleBarText("选择用印名称")
        findViewById<RecyclerView>(R.id.rv_clament_seal_list).layoutManager = GridLayoutManager(mContext, 1)
        findViewById<RecyclerView>(R.id.rv_clament_seal_list).adapter = ApplySealTypeAdapter()
        sendRequestToFetchSealList()
    }

    fun sendRequestToFetchSealList () {
        // The dialog is shown before the request and dismissed in both onSucceed and onFailed, so
        // neither outcome leaves it on screen.
        mProcessDialog.setTitle("正在获取用印名称").showNormal()
        getEnqueue( "/api/v1/equip/hs", object : OkHttpUtil.NetCallBack {
            override fun onSucceed (json : String?) {
                mProcessDialog.dismiss()
                val bean = Gson().fromJson(json, EquipSealBean::class.java)
                // Gson returns null for a null json string, which this check covers along with an
                // empty rows list.
                if (bean == null || bean!!.rows.isEmpty()) {
                    ShowToast.shortTime("获取用印名称为空")
                    finish()
                } else {
                    //成功获取印章设备信息
                    typeList.addAll(bean!!.rows)
                    findViewById<RecyclerView>(R.id.rv_clament_seal_list).adapter.notifyDataSetChanged()
                }
            }
            override fun onFailed (reason : String?) {
                mProcessDialog.dismiss()
            }
        })
    }

    inner class ApplySealTypeAdapter : RecyclerView.Adapter<TypeViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeViewHolder {
            return TypeViewHolder(LayoutInflater.from(mContext).inflate(R.layout.rv_apply_seal_reason_item, parent, false))
        }

        override fun getItemCount() =  typeList!!.size

        override fun onBindViewHolder(holder: TypeViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.tv_apply_seal_reason_name).text = typeList!![position].sealName
            holder.itemView.setOnClickListener { _ ->
                val intent = Intent()
                // The caller reads these keys; note that "equipMainRegisterIdSub" carries the
                // equipSealRegisterId field and "macAddress" the blueToothMac field.
                intent.putExtra("equipMainRegisterIdSub", typeList!![position].equipSealRegisterId)
                intent.putExtra("sealName", typeList!![position].sealName)
                intent.putExtra("macAddress", typeList!![position].blueToothMac)
                intent.putExtra("ascSn", typeList!![position].ascSn)
                intent.putExtra("sn", typeList!![position].sn)
                // The result must be set before finish() so it is delivered with RESULT_OK rather
                // than as a cancel.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    inner class TypeViewHolder (itemView : View?) : RecyclerView.ViewHolder(itemView) {}

    inner class TypeListBean {
        var sealList : List<SealList> ?= null
    }

    data class SealList(val sealName: String, val equipSealRegisterId: String, val blueToothMac : String, val ascSn : String,
                        val sn : String)
}
