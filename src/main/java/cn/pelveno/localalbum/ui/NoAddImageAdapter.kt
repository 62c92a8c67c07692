/*
 * Binds a list of local image files to RecyclerView rows, each showing a thumbnail from the file's
 * thumbnail URI and, when one exists at the same index, a caption from the parallel names list.
 * The adapter keeps no selection state; taps and long presses go to optional listeners along with
 * the holder's current adapter position, so the host decides what opening or deleting means.
 * Listeners are read when a click happens, not when a row is bound, so they can be set after the
 * adapter is attached.
 */
package cn.pelveno.localalbum.ui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.pelveno.localalbum.common.LocalImageHelper
import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.utils.ImageUtil
import kotlinx.android.synthetic.main.rv_image_item.view.*

class NoAddImageAdapter(private val context: Context,
                        private val pictures: List<LocalImageHelper.LocalFile>,
                        private val names: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * View-type codes returned by getItemViewType and compared in onCreateViewHolder and
         * onBindViewHolder.
         */
        val ITEM_TYPE_ADD = 1000

        val ITEM_TYPE_PIC = 2000
    }

    // When true, the add tile's image is hidden even if more pictures could still be picked; it is
    // read only in the add branch of binding.
    var neverShow = false

    private var onDeleteListener: OnDeleteListener? = null

    private var onItemClickListener: OnItemClickListener? = null

    private var onAddListener: OnAddListener? = null

    fun setOnDeleteListener(onDeleteListener: OnDeleteListener) {
        this.onDeleteListener = onDeleteListener
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    fun setOnAddListener(onAddListener: OnAddListener) {
        this.onAddListener = onAddListener
    }

    // Every position reports the picture type, so each row is bound as a thumbnail.
    override fun getItemViewType(position: Int): Int {
        return ITEM_TYPE_PIC
    }

    // Both holder kinds inflate the same row layout; only the holder class differs by view type.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val holder: RecyclerView.ViewHolder

        if (viewType == ITEM_TYPE_PIC) {
            holder = ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.rv_image_item, parent, false))
        } else {
            holder = ImageAddViewHolder(LayoutInflater.from(context).inflate(R.layout.rv_image_item, parent, false))
        }

        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (ITEM_TYPE_ADD == getItemViewType(position)) {
            holder.itemView.iv_image_preview.setImageResource(R.drawable.iv_add_pic)
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    onAddListener?.onClick()
                }
            })
            // The add image stays visible only while fewer pictures are held than
            // LocalImageHelper's totalSize and neverShow is false; e.g. 3 of 9 shows it, 9 of 9
            // hides it.
            if (pictures.size < LocalImageHelper.getInstance().totalSize && !neverShow) {
                holder.itemView.iv_image_preview.visibility = View.VISIBLE
            } else {
                holder.itemView.iv_image_preview.visibility = View.GONE
            }
        } else {
            val path: String = pictures[position].thumbnailUri

            ImageUtil.loadThumbnail(path, holder.itemView.iv_image_preview, R.drawable.iv_default)

            // names may be shorter than pictures; with 5 pictures and 3 names, positions 3 and 4
            // hide the caption.
            if (position < names.size) {
                holder.itemView.tv_image_name.text = names[position]
                holder.itemView.tv_image_name.visibility = View.VISIBLE
            } else {
                holder.itemView.tv_image_name.visibility = View.GONE
            }

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // adapterPosition is read at click time instead of capturing position, so it
                    // reflects inserts or removals made since binding.
                    onItemClickListener?.onClick(holder.adapterPosition)
                }
            })
            holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(view: View): Boolean {
                    // Returning true consumes the long press so the plain click listener does not
                    // also fire.
                    onDeleteListener?.onDelete(holder.adapterPosition)
                    return true
                }
            })

        }

    }

    // The row count comes from pictures alone; names never changes it.
    override fun getItemCount(): Int {
        return pictures.size
    }

    interface OnAddListener {
        fun onClick()
    }

    interface OnDeleteListener {
        fun onDelete(pos: Int)
    }

    interface OnItemClickListener {
        fun onClick(pos: Int)
    }

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    inner class ImageAddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
