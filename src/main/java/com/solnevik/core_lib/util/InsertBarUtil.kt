/*
 * Sets whether status bar text and icons are drawn dark for a light background by editing the
 * decor view's system UI visibility bits. API 23 and up uses the standard light-status-bar flag,
 * API 21–22 uses the vendor bit instead, and below that the visibility is written back unchanged.
 */
package com.solnevik.core_lib.util

import android.app.Activity
import android.os.Build
import android.view.WindowManager

/**
 * 状态栏文字根据背景颜色显示不同的设置
 */
object InsertBarUtil {
    /**
     * Set or cleared only on API 21–22, in place of SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
     */
    private val SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT: Int = 1 shl 4//0x00000010

    internal fun setOPPOStatusTextColor(lightStatusBar: Boolean, activity: Activity) {
        val window = activity.window
        // The light-status-bar flag only takes effect when the window draws the system bar
        // backgrounds itself.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        var vis = window.decorView.systemUiVisibility
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (lightStatusBar) {
                vis = vis or android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                // And with the inverted flag clears just that one bit, so the other visibility
                // flags read above are kept.
                vis = vis and android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //oppo os 5.0 Hack
            vis = if (lightStatusBar) {
                vis or SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT
            } else {
                vis and SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT.inv()
            }
        }
        window.decorView.systemUiVisibility = vis
    }


}
