/*
 * Lets the user pick a device image and set it as wallpaper. Once permission is granted, it
 * queries MediaStore for JPEG and PNG images, newest first, and fills a three-column grid with
 * their paths. Tapping an image starts a crop request. A successful crop is broadcast over
 * BusUtils, the settings screen is closed and this screen finishes. getImages sends its results
 * through mAdapter, so the adapter must exist from initView or the list is collected but never
 * shown.
 */
package com.solnevik.healthcare.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.ScreenUtils
import com.solnevik.healthcare.R
import com.solnevik.healthcare.adapter.ImageAdapter
import com.solnevik.healthcare.base.BaseHcActivity
import com.solnevik.healthcare.bean.HomeJumpWrapper
import com.solnevik.healthcare.bean.LocalImageBean
import com.solnevik.healthcare.bean.WallPaperWrapper
import com.solnevik.healthcare.coroutines.dp2px
import com.solnevik.healthcare.http.crop.CropRequest
import com.solnevik.healthcare.util.AnalyticsEvents
import com.solnevik.healthcare.util.PermissionUtils
import com.solnevik.healthcare.util.ToastUtil

class ChoiceLocalImageActivity : BaseHcActivity() {
    companion object {
        /**
         * onActivityResult uses this code to tell crop results apart from other results.
         */
        const val CROP_REQ = 10001
        private const val TAG = "ChoiceLocalImageActivit"
        @JvmStatic
        fun start(context: Context){
            Intent(context,ChoiceLocalImageActivity::class.java).run {
                context.startActivity(this)
            }
        }

    }




    private    var  mAdapter :ImageAdapter? = null

    /**
     * Built on first use, which is the showLoading call in getImages, so the layout holding
     * rvImages must already be set.
     */
    private val mStateView: me.simple.nsv.view.LayoutStateView by lazy {
        me.simple.nsv.NiceStateView.newBuilder().registerLoading(R.layout.layout_loading).registerEmpty(R.layout.sample_empty_view).wrapContent(findViewById<RecyclerView>(R.id.rvImages))
    }

    /**
     * The list is cleared and refilled on every load, and this same list object is what setItems
     * receives.
     */
    private val mItems: MutableList<LocalImageBean> = arrayListOf()

    private fun getImages() {

            mStateView.showLoading()
            mItems.clear()
        val mCursor: Cursor?
        val IMAGE_PROJECTION = arrayOf(
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.SIZE
        )

        // Any of the three MIME types matches. Sorting by DATE_MODIFIED descending puts the most
        // recently changed images first.
        mCursor = contentResolver?.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            IMAGE_PROJECTION, "mime_type=? or mime_type=? or mime_type=?",
            arrayOf("image/jpeg", "image/png", "image/jpg"),
            MediaStore.Images.Media.DATE_MODIFIED + " desc "
        )

        if (mCursor == null) {
            return
        }
        while (mCursor.moveToNext()) {
            // 获取图片的路径
            val path =
                mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA))

            // Rows with a null or empty DATA path are skipped, so they never reach the adapter.
            if (null != path && path.isNotEmpty()) {
                mItems.add(LocalImageBean(path))
            }
        }
        mCursor?.close()
        // If no usable path was found, the empty layout is shown; otherwise the grid is refreshed
        // with the full list.
        if(mItems.isNullOrEmpty()){
            mStateView.showEmpty()
        }else{
            mStateView.showContent()
            mAdapter?.setItems(mItems)
            mAdapter?.notifyDataSetChanged()
        }
    }

    private fun reqPermissions() {
        // Images load only in the grant callback. On denial the user gets a toast asking for the
        // permission and nothing is queried.
        PermissionUtils.request(2, onGranted = {
            getImages()
        }, onDenied = {
            ToastUtil.show("请允许该权限")
        }, this)
    }

    override fun getLayoutRes()  = R.layout.activity_choice_image

    override fun initData() {
        reqPermissions()
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_title).setText("设置壁纸")
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ConstraintLayout>(R.id.title_common_out).setBackgroundColor(Color.WHITE)
        BusUtils.register(this)
        // The crop size follows the screen width. For example, on a 1080 px screen at density 3,
        // 100 dp is 300 px, so the width is 780 and the height is 780*16/9 = 1386 after integer
        // division.
        mAdapter =ImageAdapter(this, { pos, item ->
            CropRequest.create(item.path)
                .setCropEnabled(true) // 是否开启裁剪
                .setRequestCode(CROP_REQ) // 设置定了那个的requestCode
                .setAspectMode(1) // 设置裁剪模式
                .setWidth(ScreenUtils.getScreenWidth()- 100.dp2px) // 裁剪宽度
                .setHeight((ScreenUtils.getScreenWidth()-100.dp2px) * 16 / 9) // 裁剪高度
                .setFullScreen(
                    true
                ) // 设置是否为全面屏
                .start(this)
        })
        findViewById<RecyclerView>(R.id.rvImages).run {
            // The grid has three columns, and the adapter created just above is attached here.
            layoutManager = GridLayoutManager(this@ChoiceLocalImageActivity, 3)
            adapter = mAdapter
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with CROP_REQ is handled, so a cancelled crop leaves the screen open.
        if(resultCode == Activity.RESULT_OK){
            when(requestCode){
                CROP_REQ->{
                    // The cropped file path comes from the "data" extra and may be null. It is
                    // passed on unchanged.
                    val path = data?.getStringExtra("data")
                    BusUtils.post("WALL_PAPER", WallPaperWrapper(false, path))
                    BusUtils.post("SHOW_CARE", HomeJumpWrapper(0))
                    // SettingWallPaperActivity is finished as well, so once this activity finishes
                    // the user does not land back on the wallpaper settings screen.
                    ActivityUtils.finishActivity(SettingWallPaperActivity::class.java)
                    AnalyticsEvents.requestWallpaperAdd()
                    ToastUtil.show("设置壁纸成功")
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the BusUtils.register(this) call in initView.
        BusUtils.unregister(this)
    }
}
