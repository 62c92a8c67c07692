/*
 * Shows a swipeable full-screen gallery of local images passed in the launching intent, with a
 * position counter in the header and a save button in the bottom bar. The intent supplies the file
 * list under FILE_LIST and the starting index under INDEX. currentPosition follows the selected
 * page so the save action knows which file to fetch. Saving loads the original image as a bitmap
 * through Glide and passes it to saveBitmap, which writes it on a background thread into a
 * SmartSeal folder in external storage while a progress dialog is shown.
 */
package cn.pelveno.localalbum.ui

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.support.v4.view.ViewPager
import android.view.View

import cn.pelveno.localalbum.common.LocalImageHelper
import cn.pelveno.localalbum.widget.AlbumViewPager
import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.activity.BaseActivity
import cn.jaltevex.smartSealForHS10.utils.GlideApp
import cn.jaltevex.smartSealForHS10.utils.ShowToast

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import kotlinx.android.synthetic.main.activity_pager_view.*

import org.jetbrains.anko.doAsync

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class PagerView : BaseActivity() {

    /**
     * Seeded from INDEX so saving works before any swipe, then updated by onPageSelected.
     */
    private var currentPosition: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pager_view)

        val localFiles = intent.getParcelableArrayListExtra<LocalImageHelper.LocalFile>("FILE_LIST")
        val index = intent.getIntExtra("INDEX", 0)
        currentPosition = index
        albumviewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Shows a 1-based position, so the third of seven pages reads 3/7; it is refreshed
                // during scrolling so it follows the drag.
                if (albumviewpager.adapter != null) {
                    tv_header_bar_photo_count.text = "${position + 1}/" +
                            "${albumviewpager.adapter?.count ?: 0}"
                } else {
                    tv_header_bar_photo_count.text = "0/0"
                }
            }

            override fun onPageSelected(position: Int) {
                currentPosition = position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        iv_header_bar_photo_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })

        tv_bottom_bar_photo_save.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (localFiles.size == 0) {
                    return
                }

                // Bounds check guards the list lookup, since currentPosition starts from INDEX,
                // which may lie outside the list.
                if (localFiles.size > currentPosition && currentPosition >= 0) {
                    GlideApp.with(mContext)
                            .asBitmap()
                            .load(localFiles[currentPosition].originalUri)
                            .into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    // currentPosition is read when the bitmap arrives, so a swipe
                                    // during loading changes the number in the name; the
                                    // millisecond time keeps repeated saves of one page in
                                    // separate files.
                                    saveBitmap(resource, "${currentPosition}_${System.currentTimeMillis()}")
                                }
                            })
                }
            }
        })

        // The adapter is attached before currentItem is set so the pager has pages to jump to.
        albumviewpager.adapter = albumviewpager.LocalViewPagerAdapter(localFiles )

        albumviewpager.currentItem = index

        // Sets the counter directly because no scroll callback has run yet for the first page.
        tv_header_bar_photo_count.text = "${index + 1}/${localFiles.size}"

    }

    fun saveBitmap(bitmap: Bitmap, name: String) {

        // The dialog is shown on the UI thread before the background work starts; the finally
        // block below dismisses it after both success and failure.
        mProcessDialog.setTitle("正在保存图片").showWithCancel()

        doAsync {
            // When the folder is missing it is created; mkdir makes only this one level under the
            // external storage root.
            val file = File(Environment.getExternalStorageDirectory(), "SmartSeal")

            if (!file.exists()){
                file.mkdir()
            }

            try {
                // The file is named smart_seal_<name>.jpg inside that folder; FileOutputStream
                // overwrites any existing file of that name.
                FileOutputStream(File(file.absolutePath,
                        "smart_seal_${name}.jpg")).use { out ->
                    //第二个参数为品质参数
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
                    out.flush()
                }

                // doAsync runs this block off the UI thread, so the toast is posted back to the UI
                // thread.
                runOnUiThread {
                    ShowToast.shortTime("图片已保存(-> SmartSeal)")
                }

            } catch (e: FileNotFoundException) {
                // Failures only print the stack trace; the user gets no message apart from the
                // dialog closing.
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                // Runs on every path, so the dialog never stays open after an error.
                runOnUiThread { mProcessDialog.dismiss() }
            }

        }
    }

}
