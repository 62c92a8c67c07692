/*
 * Shows the device's image folders as a list, or, when started with the boolean extra
 * "onlyCamera", goes straight to taking a photo. For the folder list, onCreate starts a UI
 * coroutine that scans images on a background pool through the LocalImageHelper singleton, copies
 * its folderMap into allFolders and tells FolderAdapter to rebuild its sorted name list. Tapping a
 * folder opens LocalAlbumDetail with the result forwarded, then closes this screen. For the camera
 * path, tryToCapturePic stores an output path in the helper, and onActivityResult reads that path
 * back, adds the photo to checkedItems and marks the result as ok.
 */
package cn.pelveno.localalbum.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.support.media.ExifInterface
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import cn.pelveno.localalbum.common.ImageUtils
import cn.pelveno.localalbum.common.LocalImageHelper
import cn.jaltevex.smartSealForHS10.R
import cn.jaltevex.smartSealForHS10.activity.TitleBarActivity
import cn.jaltevex.smartSealForHS10.utils.ImageUtil
import cn.jaltevex.smartSealForHS10.utils.ShowToast

import java.io.File
import java.io.IOException
import java.util.HashMap
import java.util.Locale

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class LocalAlbum : TitleBarActivity() {
    /**
     * The folder-loading coroutine, kept so onDestroy can cancel it and stop it from touching
     * views after the activity is gone.
     */
    private var readingJob: Job? = null

    /**
     * FolderAdapter is given this same map instance, so it must be filled in place; assigning a
     * new map would leave the adapter reading the old, empty one.
     */
    private val allFolders: HashMap<String, List<LocalImageHelper.LocalFile>> = HashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_local_album)
        setTitleBarText("选择相册")
        setTitleBarLeft(R.drawable.ic_action_back)
        setTitleBarLeftClick(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
        //当我们直接点击拍照的时候,从选择文件夹的页面跳转到拍照页面
        if (intent.getBooleanExtra("onlyCamera", false)) {
            // Returning here skips the list setup, so in this mode the activity only hosts the
            // camera request and its result.
            tryToCapturePic()
            return
        }
        //加载之前先清空文件夹位置和文件夹名称下的所有图片文件
        allFolders.clear()
        findViewById<RecyclerView>(R.id.local_album_list).layoutManager = LinearLayoutManager(mContext)
        val adapter = FolderAdapter(mContext, allFolders)
        findViewById<RecyclerView>(R.id.local_album_list).adapter = adapter
        // The launch body runs on the main thread, and only the async block runs on the default pool;
        // await suspends without blocking the UI, so allFolders is only ever changed on the main
        // thread, where the adapter reads it.
        readingJob = GlobalScope.launch(Dispatchers.Main) {
            findViewById<ProgressBar>(R.id.pb_local_album_indicator).visibility = View.VISIBLE
            //协程异步获取图片地址
            val loadFolderContentJob: Deferred<Map<String, List<LocalImageHelper.LocalFile>>> = async(Dispatchers.Default) {
                LocalImageHelper.getInstance().initImage()
                return@async LocalImageHelper.getInstance().folderMap
            }
            allFolders.clear()
            allFolders.putAll(loadFolderContentJob.await())
            // folderNames is a separate sorted copy of the map's keys, so it must be rebuilt after
            // every change to allFolders, or getItemCount and the bound names would disagree.
            adapter.updateFolderName()
            findViewById<ProgressBar>(R.id.pb_local_album_indicator).visibility = View.GONE
        }
    }

    //点击拍照的时候
    private fun tryToCapturePic() {
        //判断当前相册里已有的图片张数加已选的张数是否达到了总张数
        val currentSize = LocalImageHelper.getInstance().getCurrentSize()
        val selectedSize = LocalImageHelper.getInstance().checkedItems.size
        val totalSize = currentSize + selectedSize
        // With a total limit of 9, three images already present and five selected gives 8, so
        // capture goes ahead; six selected gives 9 and shows the toast instead.
        if (totalSize >= LocalImageHelper.getInstance().getTotalSize()) {
            ShowToast.shortTime("最多选择${LocalImageHelper.getInstance().getTotalSize()}张图片")
            return
        }
        //判断权限
        val permissionCheck = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.CAMERA)
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // onRequestPermissionsResult matches this code and calls tryToCapturePic again on a
            // grant, so the limit check runs a second time.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), ASK_FOR_CAMERA)
            return
        }
        //启动相机拍照获取图片
        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        captureIntent.putExtra("android.intent.extras.CAMERA_FACING", 0)
        // The path is kept in the singleton because onActivityResult finds the photo by this path
        // rather than through the returned Intent.
        val cameraImgPath = LocalImageHelper.getInstance().setCameraImgPath()
        val f = File(cameraImgPath)
        val uri = if (Build.VERSION.SDK_INT >= 24) {
            FileProvider.getUriForFile(mContext, "cn.jaltevex.smartSealForHS10.fileProvider", f)
        } else {
            Uri.fromFile(f)
        }
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        startActivityForResult(captureIntent, 1)
    }

    override fun onDestroy() {
        super.onDestroy()
        readingJob?.cancel()
    }

    //拍照后返回
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1 is the capture started in tryToCapturePic.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            val cameraImgPath = LocalImageHelper.getInstance().getCameraImgPath()
            if (TextUtils.isEmpty(cameraImgPath)) {
                ShowToast.shortTime("图片获取失败")
                return
            }
            val imgFile = File(cameraImgPath)
            if (imgFile.exists()) {
                ImageUtils.scanPhoto(imgFile)
                // A plain file URI is enough here because it is only stored on the LocalFile for
                // use inside the app.
                val uri = Uri.fromFile(imgFile)
                val localFile = LocalImageHelper.LocalFile()
                localFile.setPath(cameraImgPath)
                localFile.setThumbnailUri(uri.toString())
                localFile.setOriginalUri(uri.toString())
                // The EXIF rotation is stored so the photo can be displayed upright later.
                localFile.setOrientation(getBitmapDegree(cameraImgPath))
                LocalImageHelper.getInstance().checkedItems.add(localFile)
                LocalImageHelper.getInstance().setResultOk(true)
                // The caller learns of the new photo through the helper's checkedItems and result
                // flag, not through setResult; the activity closes after a 100 ms delay.
                Handler().postDelayed({ finish() }, 100)
            } else {
                ShowToast.shortTime("图片获取失败")
            }
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == 1) {
            // A cancelled capture closes the activity, because this path never set up the folder
            // list.
            finish()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the camera request is handled, and only the first permission and grant entries are
        // checked.
        if (ASK_FOR_CAMERA == requestCode && permissions.isNotEmpty() && grantResults.isNotEmpty()
                && Manifest.permission.CAMERA == permissions[0]) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                tryToCapturePic()
            } else {
                ShowToast.shortTime("该功能需要相机权限支持")
            }
        }
    }

    //旋转
    private fun getBitmapDegree(path: String): Int {
        //修改旋转角度
        var degree = 0
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            val exifInterface = ExifInterface(path)
            val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)

            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90

                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180

                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270

            }

        } catch (e: IOException) {
            e.printStackTrace()
        }

        return degree
    }

    /**
     * Holds a reference to the activity's map, not a copy, and lists folder names by descending
     * image count.
     */
    private inner class FolderAdapter(internal var context: Context,
                                      internal var folders: Map<String, List<LocalImageHelper.LocalFile>>) : RecyclerView.Adapter<ViewHolder>() {

        internal var folderNames: MutableList<String> = mutableListOf()

        init {
            // At construction the map is still empty, so the list starts with no rows until
            // loading finishes.
            updateFolderName()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(context).inflate(R.layout.ll_local_album_foler_item, parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val folderName: String = folderNames[position]
            val localFiles: List<LocalImageHelper.LocalFile>? = folders[folderName]
            // If the name has no entry in the map, the count shows as 0.
            holder.textView.text = String.format(Locale.CHINA, "%s(%d)", folderName, localFiles?.size
                    ?: 0)


            if (null == localFiles) {
                return
            } else if (localFiles.isNotEmpty()) {
                holder.imageView.visibility = View.VISIBLE
                // The first file's thumbnail is used as the folder's cover.
                ImageUtil.loadImage(localFiles[0].getThumbnailUri(), holder.imageView)
            } else {
                holder.imageView.visibility = View.GONE
            }
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    //根据文件夹名字跳转到该文件夹下的图片列表页
                    val intent = Intent(mContext, LocalAlbumDetail::class.java)
                    // adapterPosition is read when the click happens, so it gives the row's
                    // current position rather than the one it was bound at.
                    intent.putExtra("local_folder_name", folderNames[holder.adapterPosition])
                    // FORWARD_RESULT makes LocalAlbumDetail's result go to whoever started this
                    // activity, which can then finish and leave the detail screen in its place.
                    intent.flags = Intent.FLAG_ACTIVITY_FORWARD_RESULT
                    startActivity(intent)
                    finish()
                }
            })
        }

        override fun getItemCount(): Int {
            // After updateFolderName this equals folderNames.size.
            return folders.size
        }

        internal fun updateFolderName() {
            folderNames.clear()
            for ((key, _) in folders.entries) {
                folderNames.add(key)
            }
            // 按文件夹内图片数量从多到少排序
            folderNames.sortWith(Comparator { first, second ->
                LocalImageHelper.getInstance().getFolder(second).size
                        .compareTo(LocalImageHelper.getInstance().getFolder(first).size)
            })
            notifyDataSetChanged()
        }
    }

    private inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal var imageView: ImageView = itemView.findViewById(R.id.iv_local_album_folder_preview)
        internal var textView: TextView = itemView.findViewById(R.id.iv_local_album_folder_name)
    }

    companion object {
        /**
         * The request code of the camera permission request and its result check.
         */
        private const val ASK_FOR_CAMERA: Int = 1000
    }
}
