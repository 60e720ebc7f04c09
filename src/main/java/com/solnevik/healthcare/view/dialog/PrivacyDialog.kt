/*
 * Consent dialog that shows the privacy notice with two tappable document titles, each opening a
 * web page activity, plus Agree and Refuse buttons. Agreeing asks for permissions through
 * PermissionUtils and runs the agree callback only if the request succeeds. Both buttons close the
 * dialog.
 */
package com.solnevik.healthcare.view.dialog

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.solnevik.healthcare.R
import com.solnevik.healthcare.base.BaseHcActivity
import com.solnevik.healthcare.base.BaseHcDialog
import com.solnevik.healthcare.coroutines.dp2px
import com.solnevik.healthcare.ui.activity.WebPrivacyActivity
import com.solnevik.healthcare.util.PermissionUtils
import com.solnevik.healthcare.util.SpannableStringUtils
import com.solnevik.healthcare.util.ToastUtil

class PrivacyDialog(private val mContext: BaseHcActivity, private val agree: () -> Unit) : BaseHcDialog(mContext) {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.dialog_privacy)

    val builder = SpannableStringUtils(
      mContext,
      "我们深知个人信息对您的重要，我们会根据您使用特定功能的需要收集必要的用户信息。我们会坚决保障您的信息安全。\n" +
        "请您在使用前，请仔细阅读《用户协议》以及《隐私政策》，当您选择[同意]则表示您已经充分阅读，理解并接收前述所有内容。"
    )
    // The ranges 66–72 and 74–80 cover the two bracketed titles in the text above, brackets
    // included, so any wording change before them must also update these numbers.
    builder.setForegroundColor(R.color.green_100, 66, 72)
    builder.setForegroundColor(R.color.green_100, 74, 80)
    // Each title span starts WebPrivacyActivity and passes the heading and page address in the
    // web_title and web_url extras.
    builder.setClickSpan(66, 72, R.color.green_100, 1, object : SpannableStringUtils.SpanClickListener {
      override fun onClick(position: Int) {
        var intent = Intent(mContext, WebPrivacyActivity::class.java)
        intent.putExtra("web_title", "用户协议")
        intent.putExtra("web_url", "https://app.example/h5/agreement.html")
        mContext.startActivity(intent)
      }
    })
    builder.setClickSpan(74, 80, R.color.green_100, 1, object : SpannableStringUtils.SpanClickListener {
      override fun onClick(position: Int) {
        var intent = Intent(mContext, WebPrivacyActivity::class.java)
        intent.putExtra("web_title", "隐私政策")
        intent.putExtra("web_url", "https://app.example/h5/privacy.html")
        mContext.startActivity(intent)
      }
    })

    findViewById<TextView>(R.id.tv_privacy_dialog_text).apply {
      text = builder.getSpannable()
      // Without LinkMovementMethod the click spans would not receive taps.
      movementMethod = LinkMovementMethod.getInstance()
    }
  }

  private val TAG = "PrivacyDialog"

  @RequiresApi(Build.VERSION_CODES.M)
  override fun onStart() {
    super.onStart()
    window?.apply {
      attributes.apply {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        // The dialog spans the screen width less 66.dp2px, is centred, and dims what is behind it
        // to 40%.
        width = display.width - 66.dp2px
        height = WindowManager.LayoutParams.WRAP_CONTENT
        gravity = Gravity.CENTER
        dimAmount = 0.4f
      }
      findViewById<TextView>(R.id.tv_privacy_dialog_agree).apply {
        setOnClickListener {
          // Request code 0. agree() runs from the success callback and a toast shows on failure.
          // The dismiss() below runs right away, not after the result arrives.
          PermissionUtils.request(0, {
            agree()
          }, {
            ToastUtil.show("权限请求失败")
          }, mContext)
          dismiss()
        }
      }
      findViewById<TextView>(R.id.tv_privacy_dialog_refuse).apply {
        setOnClickListener {
          // Refusing only closes the dialog, so the agree callback is not called.
          dismiss()
        }
      }
    }
  }
}
