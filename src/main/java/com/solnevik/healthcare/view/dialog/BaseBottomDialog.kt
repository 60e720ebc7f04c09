/*
 * Abstract base Dialog that uses the bottom-dialog style unless another is passed, and in its
 * initializer lets the window draw under a transparent status bar.
 */
package com.solnevik.healthcare.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import com.solnevik.healthcare.R

abstract class BaseBottomDialog(ctx: Context, style: Int = R.style.BottomDialogStyle) : Dialog(ctx, style) {

  init {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      window!!.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // From Lollipop on, the translucent flag just added is removed again and replaced by a
        // transparent bar colour plus layout-fullscreen flags.
        window!!.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window!!.decorView.systemUiVisibility =
          View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window!!.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window!!.statusBarColor = Color.TRANSPARENT
      }
    }
  }
}
