/*
 * The setters return the same instance so calls can be chained, ending with start. Only path,
 * cropEnabled, width and height reach CropActivity as extras, while requestCode goes to
 * startActivityForResult. width and height default to 0, which CropActivity answers with
 * RESULT_CANCELED while cropping is on, so both must be set.
 */
package com.solnevik.healthcare.http.crop

import android.app.Activity
import android.content.Intent

/**
 * Asks CropActivity to crop the picture at path: its centred part with the aspect width:height,
 * scaled to width x height. The saved file's path comes back to the starting activity's
 * onActivityResult (requestCode, RESULT_OK) in the extra "data".
 */
class CropRequest private constructor(private val path: String) {

    private var cropEnabled = true
    /**
     * Left at 0 unless setRequestCode is called; onActivityResult receives whatever value is here.
     */
    private var requestCode = 0
    private var width = 0
    private var height = 0

    companion object {
        @JvmStatic
        fun create(path: String) = CropRequest(path)
    }

    /** false hands the picture back as it is. */
    fun setCropEnabled(enabled: Boolean) = apply { cropEnabled = enabled }

    fun setRequestCode(code: Int) = apply { requestCode = code }

    /** Only mode 1 exists (the crop keeps width:height), and CropActivity always crops so: mode is unused. */
    fun setAspectMode(mode: Int) = this

    fun setWidth(width: Int) = apply { this.width = width }

    fun setHeight(height: Int) = apply { this.height = height }

    /** CropActivity shows no screen of its own, so this is unused. */
    fun setFullScreen(fullScreen: Boolean) = this

    /**
     * Each call starts a new CropActivity, so the same request can be started again.
     */
    fun start(activity: Activity) {
        val intent = Intent(activity, CropActivity::class.java)
            .putExtra(CropActivity.EXTRA_PATH, path)
            .putExtra(CropActivity.EXTRA_CROP_ENABLED, cropEnabled)
            .putExtra(CropActivity.EXTRA_WIDTH, width)
            .putExtra(CropActivity.EXTRA_HEIGHT, height)
        activity.startActivityForResult(intent, requestCode)
    }
}
