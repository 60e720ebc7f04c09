/*
 * initData loads the page and reveals the cancel button only for URLs ending in unregist.html. The
 * button's click chains three steps, each started from the previous one's callback: loading the
 * reminders, deleting them from the calendar, then the writeoff request with a loading display.
 */
package com.solnevik.healthcare.ui.activity

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.solnevik.healthcare.R
import com.solnevik.healthcare.base.BaseHcActivity
import com.solnevik.healthcare.coroutines.LoadingMode
import com.solnevik.healthcare.coroutines.launchHttp
import com.solnevik.healthcare.data.CalendarCareManager

/**
 * Shows the page named by the extras "web_title" and "web_url". The account-cancellation page
 * (unregist.html) also offers the cancellation: the user's reminders are removed from the phone
 * calendar, then the server is asked to cancel the account (writeoffRequest).
 */
class WebPrivacyActivity : BaseHcActivity() {

    override fun getLayoutRes(): Int = R.layout.activity_web_privacy

    override fun initData() {
        // A missing URL becomes empty, which never ends in unregist.html, so the button stays
        // hidden.
        val url = intent.getStringExtra("web_url") ?: ""
        findViewById<TextView>(R.id.tv_web_title).text = intent.getStringExtra("web_title")
        findViewById<WebView>(R.id.web_view).apply {
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            webViewClient = WebViewClient()
            loadUrl(url)
        }
        if (url.endsWith("unregist.html")) findViewById<TextView>(R.id.tv_writeoff).visibility = View.VISIBLE
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_writeoff).setOnClickListener {
            CalendarCareManager.instance.loadCareList(1) { careBeans ->
                CalendarCareManager.instance.deleteCareInCalendar(this, careBeans) {
                    // The same reminder list that was just deleted from the calendar is passed to
                    // writeoffRequest.
                    lifecycleScope.launchHttp({ writeoffRequest(careBeans) }, WriteoffErrorHandler, LoadingMode.NORMAL_LOADING, mRlDelegate)
                }
            }
        }
    }
}
