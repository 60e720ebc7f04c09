/*
 * Drives the wallpaper flow under Robolectric with native graphics. Pictures are drawn, written to
 * the cache dir and listed in an in-memory MediaStore table. The first test walks from the
 * wallpaper settings screen through the image picker and the crop screen and back. It checks the
 * grid's filter and order, the cropped file's size and colour, the finishing of both screens, and
 * the cover on the main screen before and after a restart. MediaStandIn is registered under
 * MediaStore.AUTHORITY before each test, so the app's image queries run against the rows picture()
 * inserted. The second test covers an empty album and a refused storage permission.
 */
package com.solnevik.healthcare.wallpaper

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.solnevik.healthcare.R
import com.solnevik.healthcare.TestServer
import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.coroutines.dp2px
import com.solnevik.healthcare.data.KeyValueStore
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.http.crop.CropActivity
import com.solnevik.healthcare.ui.activity.ChoiceLocalImageActivity
import com.solnevik.healthcare.ui.activity.MainActivity
import com.solnevik.healthcare.ui.activity.SettingWallPaperActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Stands in for the host's MediaStore images: an in-memory SQLite table, so the app's own selection and order apply. */
class MediaStandIn : ContentProvider() {
    /**
     * Built on first use. SQLiteDatabase.create(null) gives a database held only in memory, so
     * rows last only as long as this provider instance.
     */
    private val db by lazy {
        SQLiteDatabase.create(null).apply {
            execSQL("CREATE TABLE images(_data TEXT, bucket_display_name TEXT, _display_name TEXT, _size INTEGER, mime_type TEXT, date_modified INTEGER)")
        }
    }
    override fun onCreate() = true
    /**
     * The URI is not looked at: every URI reaches the one images table. Projection, selection,
     * arguments and sort order come straight from the caller, so the app's own query decides which
     * rows the picker gets and in what order.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
        db.query("images", p, s, a, null, null, o)
    /**
     * Returns the URI it was given rather than one naming the new row.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri { db.insert("images", null, values); return uri }
    override fun getType(uri: Uri): String? = null
    /**
     * Delete and update change nothing and report zero rows.
     */
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WallpaperTest {
    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Runs before any activity is built, so the picker's first query already reaches this
        // provider.
        Robolectric.setupContentProvider(MediaStandIn::class.java, MediaStore.AUTHORITY)
    }

    /** A w x h picture, red with a blue middle half (by width), listed in the album. */
    private fun picture(name: String, mime: String, modified: Long, w: Int = 400, h: Int = 200): String {
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.RED)
            // For the default 400 x 200 picture, the blue band runs from x = 100 to x = 300. The
            // crop assertions rely on this band covering the centre.
            drawRect(w / 4f, 0f, w * 3 / 4f, h.toFloat(), Paint().apply { color = Color.BLUE })
        }
        val file = File(app.cacheDir, name)
        // Any mime other than image/png is written as JPEG. The gif entry therefore differs from
        // the JPEG one only in its listed mime_type and date_modified.
        file.outputStream().use { bitmap.compress(if (mime == "image/png") Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 100, it) }
        app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put("_data", file.path); put("bucket_display_name", "Camera"); put("_display_name", name)
            // date_modified sets the age. The test passes 100, 300 and 200, so the newest file is
            // not the last one inserted.
            put("_size", file.length()); put("mime_type", mime); put("date_modified", modified)
        })
        return file.path
    }

    @Test
    fun pickingAPictureCropsItAndSetsTheWallpaper() {
        // Granted before any screen starts, so the picker reads the album without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // The bare read forces TestServer.server to be initialised before the API call below.
        TestServer.server
        // runBlocking waits for the suspend API call. Its returned data is saved as the session
        // user before MainActivity is built.
        UserSession.instance.saveUserData(runBlocking { HttpRequestHelper.instance.api!!.addContact(mapOf("nickname" to "甲")) }.data)
        // Built first and kept, so its cover can be checked after the wallpaper is set from other
        // activities.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        picture("old.jpg", "image/jpeg", 100)
        val newest = picture("new.png", "image/png", 300)
        picture("anim.gif", "image/gif", 200)

        val setting = Robolectric.buildActivity(SettingWallPaperActivity::class.java).setup().get()
        setting.findViewById<View>(R.id.tv_add_wallpaper)!!.performClick()
        val choiceIntent = shadowOf(setting).nextStartedActivity
        val choice = Robolectric.buildActivity(ChoiceLocalImageActivity::class.java, choiceIntent).setup().get()
        // Runs work posted to the main thread, so the grid is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle()

        // JPEG and PNG only, newest first
        val grid = choice.findViewById<RecyclerView>(R.id.rvImages)!!
        assertEquals(2, grid.adapter!!.itemCount)
        // Position 0 must be new.png, the newest; the path check on the crop request below proves
        // it.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val cropRequest = shadowOf(choice).nextStartedActivityForResult
        assertEquals(CropActivity::class.java.name, cropRequest.intent.component!!.className)
        // The request code must match the picker's CROP_REQ, so the result can later be handed
        // back under it.
        assertEquals(ChoiceLocalImageActivity.CROP_REQ, cropRequest.requestCode)
        assertEquals(newest, cropRequest.intent.getStringExtra(CropActivity.EXTRA_PATH))

        // the centred 9:16 part, at the requested size, saved as a JPEG in the files dir
        val crop = Robolectric.buildActivity(CropActivity::class.java, cropRequest.intent).setup().get()
        // The crop screen does its work while being set up, so its result is already set here.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        val result = shadowOf(crop).resultIntent
        val saved = File(result.getStringExtra("data")!!)
        assertEquals(app.filesDir, saved.parentFile)
        // Expected size: screen width less 100 dp in pixels, and height width * 16 / 9 with
        // integer division. A width of 900 gives a height of 1600.
        val width = ScreenUtils.getScreenWidth() - 100.dp2px
        val out = saved.inputStream().use { BitmapFactory.decodeStream(it) }
        assertEquals(width, out.width)
        assertEquals(width * 16 / 9, out.height)
        // The 400 x 200 source is wider than 9:16, so the centred 9:16 part is about 200 * 9 / 16
        // = 112.5 px wide, from about x = 144 to x = 256. That lies inside the blue band, so the
        // corner must be blue. The loose bounds allow for JPEG colour shifts.
        val corner = out.getPixel(0, 0)
        assertTrue(Color.blue(corner) > 200 && Color.red(corner) < 60)

        // Hands the crop result to the picker as if it had come back for the crop request.
        shadowOf(choice).receiveResult(cropRequest.intent, Activity.RESULT_OK, result)
        assertEquals("设置壁纸成功", ShadowToast.getTextOfLatestToast())
        // Both the picker and the settings screen that opened it must be closing.
        assertTrue(choice.isFinishing)
        assertTrue(setting.isFinishing)
        // the home tab shows the new cover, saved for the next start
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.cover_image)!!.visibility)
        // The saved value only has to contain the file path, not equal it.
        assertTrue(KeyValueStore.instance.getString("SHARE_WALL_PAPER")!!.contains(saved.path))
        // A fresh MainActivity has only the stored value to go on, so its visible cover shows the
        // value is read at start.
        val restarted = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, restarted.findViewById<View>(R.id.cover_image)!!.visibility)
    }

    @Test
    fun anEmptyAlbumShowsTheEmptyViewAndADenialToasts() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Nothing is inserted in this test and the provider is new, so the album is empty.
        val empty = Robolectric.buildActivity(ChoiceLocalImageActivity::class.java).setup().get()
        assertEquals(View.GONE, empty.findViewById<View>(R.id.rvImages)!!.visibility)

        // After the refusal, a new picker has to ask for the permission itself.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val denied = Robolectric.buildActivity(ChoiceLocalImageActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val asked = shadowOf(denied).lastRequestedPermission
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions.single())
        // Robolectric does not answer the request, so the refusal is delivered by hand. -1 is
        // PackageManager.PERMISSION_DENIED.
        @Suppress("DEPRECATION")
        denied.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(-1))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请允许该权限", ShadowToast.getTextOfLatestToast())
        // The adapter still exists after the refusal but holds no items.
        assertEquals(0, denied.findViewById<RecyclerView>(R.id.rvImages)!!.adapter!!.itemCount)
    }
}
