/*
 * Feeds a RecyclerView with one cell per picture, followed by a final "add" cell. Both cell kinds
 * inflate the same rv_image_item layout and differ only in how onBindViewHolder fills them.
 * Picture cells show a thumbnail and an optional caption, and pass taps and long presses to the
 * optional listeners. The add cell is hidden once the picture count reaches LocalImageHelper's
 * totalSize, or when neverShow is set.
 */
package cn.pelveno.localalbum.ui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.pelveno.localalbum.common.LocalImageHelper
import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.utils.ImageUtil

class ImageAdapter(private val context: Context, pictures: List<LocalImageHelper.LocalFile>, private val names: List<String>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val pictures: List<LocalImageHelper.LocalFile> = pictures

    private var onDeleteListener: OnDeleteListener? = null
    private var onItemClickListener: OnItemClickListener? = null
    private var onAddListener: OnAddListener? = null

    /**
     * Read only during binding, so a change shows only on cells that are bound again afterwards.
     */
    var neverShow = false


    fun setOnDeleteListener(onDeleteListener: OnDeleteListener) {
        this.onDeleteListener = onDeleteListener
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    fun setOnAddListener(onAddListener: OnAddListener) {
        this.onAddListener = onAddListener
    }

    // The last position holds the "add picture" item
    override fun getItemViewType(position: Int): Int {
        // getItemCount is pictures.size + 1, so only the last position matches; with 3 pictures,
        // positions 0–2 are pictures and 3 is the add cell.
        return if (position == pictures.size) ITEM_TYPE_ADD else ITEM_TYPE_PIC
    }

    interface OnDeleteListener {
        fun onDelete(pos: Int)
    }

    interface OnItemClickListener {
        fun onClick(pos: Int)
    }

    interface OnAddListener {
        fun onClick()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view: View
        var holder: RecyclerView.ViewHolder
        if (viewType == ITEM_TYPE_PIC) {
            view = LayoutInflater.from(context).inflate(R.layout.rv_image_item, parent, false)
            holder = ImageViewHolder(view)
            return holder

        } else {
            view = LayoutInflater.from(context).inflate(R.layout.rv_image_item, parent, false)
            holder = ImageAddViewHolder(view)
            return holder
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (ITEM_TYPE_ADD == getItemViewType(position)) {
            holder.itemView.findViewById<ImageView>(R.id.iv_image_preview).setImageResource(R.drawable.iv_add_pic)
            holder.itemView.setOnClickListener { onAddListener?.onClick() }
            // With totalSize 9 and 9 pictures the image goes GONE, but the item view and its click
            // listener stay in place.
            if (pictures.size < LocalImageHelper.getInstance().totalSize && !neverShow) {
                holder.itemView.findViewById<ImageView>(R.id.iv_image_preview).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<ImageView>(R.id.iv_image_preview).visibility = View.GONE
            }


        } else {
            val uri = pictures[position].getThumbnailUri()

            ImageUtil.loadThumbnail(uri, holder.itemView.findViewById<ImageView>(R.id.iv_image_preview), R.drawable.iv_default)

            // names may be shorter than pictures, so positions past its end hide the caption
            // instead of indexing out of range.
            if (position < names.size) {
                holder.itemView.findViewById<TextView>(R.id.tv_image_name).text = names[position]
                holder.itemView.findViewById<TextView>(R.id.tv_image_name).visibility = View.VISIBLE

            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_image_name).visibility = View.GONE
            }


            // adapterPosition is read when the click happens, not captured at bind time, so it
            // follows items moved since binding; it can be NO_POSITION (-1) while layout is
            // pending.
            holder.itemView.setOnClickListener { onItemClickListener?.onClick(holder.adapterPosition) }
            holder.itemView.setOnLongClickListener {
                onDeleteListener?.onDelete(holder.adapterPosition)
                true
            }

        }


    }

    override fun getItemCount(): Int {
        // The extra 1 is the add cell, so an empty list still yields one item.
        return pictures.size + 1
    }

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class ImageAddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    companion object {
        /**
         * onCreateViewHolder treats any type other than ITEM_TYPE_PIC as the add cell.
         */
        val ITEM_TYPE_ADD = 1000
        val ITEM_TYPE_PIC = 2000
    }
}
