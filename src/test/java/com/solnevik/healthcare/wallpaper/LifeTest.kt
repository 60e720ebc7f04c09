/*
 * Checks under Robolectric that each of the four tiles in LifeFragment, hosted in a bare
 * AppCompatActivity, starts WebPrivacyActivity. The started screen must show the title paired with
 * that tile in the map and load exactly the intent's web_url extra, which must be an https
 * address. Every click is read back through the shadow's next started activity, so each pass of
 * the loop uses the one intent its own click produced.
 */
package com.solnevik.healthcare.wallpaper

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.solnevik.healthcare.R
import com.solnevik.healthcare.ui.activity.WebPrivacyActivity
import com.solnevik.healthcare.ui.fragment.LifeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LifeTest {

    @Test
    fun eachTileOpensItsPageInTheWebScreen() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow attaches the fragment at once, and its view sits inside android.R.id.content,
        // so the host's findViewById reaches the tiles in the loop below.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, LifeFragment()).commitNow()
        val tiles = mapOf(
            R.id.cl_life_calendar to "日历", R.id.cl_life_festival to "节日",
            R.id.cl_life_weather to "天气", R.id.cl_life_almanac to "黄历"
        )
        for ((tile, title) in tiles) {
            host.findViewById<View>(tile)!!.performClick()
            val intent = shadowOf(host).nextStartedActivity
            assertEquals(WebPrivacyActivity::class.java.name, intent.component!!.className)
            val web = Robolectric.buildActivity(WebPrivacyActivity::class.java, intent).setup().get()
            assertEquals(title, web.findViewById<TextView>(R.id.tv_web_title)!!.text)
            val url = shadowOf(web.findViewById<WebView>(R.id.web_view)!!).lastLoadedUrl
            assertEquals(intent.getStringExtra("web_url"), url)
            assertTrue(url.startsWith("https://"))
        }
    }
}
