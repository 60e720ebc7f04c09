/*
 * Makes the shared title bar white and gives it this screen's title. Back finishes the screen, and
 * the add tap logs the click and opens the album picker; the screen loads no data of its own.
 */
package com.solnevik.healthcare.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.solnevik.healthcare.R
import com.solnevik.healthcare.base.BaseHcActivity
import com.solnevik.healthcare.util.AnalyticsEvents

/**
 * The wallpaper settings: adding one from the album opens ChoiceLocalImageActivity, which closes
 * this screen once the wallpaper is set.
 */
class SettingWallPaperActivity : BaseHcActivity() {

    override fun getLayoutRes() = R.layout.activity_setting_wallpaper

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<View>(R.id.title_common_out).setBackgroundColor(Color.WHITE)
        findViewById<TextView>(R.id.tv_title).text = "设置壁纸"
    }

    /**
     * Nothing is loaded here; the screen only leads to the picker.
     */
    override fun initData() {
    }

    override fun initListener() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_add_wallpaper).setOnClickListener {
            AnalyticsEvents.logWallpaperAddClick()
            ChoiceLocalImageActivity.start(this)
        }
    }
}
