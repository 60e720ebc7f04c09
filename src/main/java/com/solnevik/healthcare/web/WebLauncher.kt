/*
 * Collects a URL and a title through a small builder; launch starts the web screen with them as
 * the string extras web_title and web_url. params must be called before launch for the intent to
 * carry a page.
 */
package com.solnevik.healthcare.web

import android.app.Activity
import android.content.Intent
import com.solnevik.healthcare.ui.activity.WebPrivacyActivity

/**
 * Opens a web page in the app's web screen (WebPrivacyActivity), which shows a titled URL:
 * `WebLauncher.with(activity).params(url, title, …).launch()`.
 */
class WebLauncher private constructor(private val activity: Activity) {

    private var url = ""
    private var title = ""

    companion object {
        /**
         * The private constructor makes with the only way to get a launcher; every call returns a
         * new one bound to that activity.
         */
        fun with(activity: Activity) = WebLauncher(activity)
    }

    /**
     * The page and its title. The web screen takes only these two, so the four trailing
     * arguments (which every caller passes alike) are unused.
     */
    fun params(url: String, title: String, unusedFlag1: Boolean, unusedFlag2: Boolean, unusedText: String, unusedFlag3: Boolean) = apply {
        this.url = url
        this.title = title
    }

    fun launch() {
        // The extras use literal keys, so the web screen must read them under exactly these names.
        activity.startActivity(
            Intent(activity, WebPrivacyActivity::class.java)
                .putExtra("web_title", title)
                .putExtra("web_url", url)
        )
    }
}
