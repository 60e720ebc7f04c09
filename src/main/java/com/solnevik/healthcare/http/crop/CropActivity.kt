/*
 * onCreate does all its work and finishes within the same call. crop reads only the picture's
 * bounds first, picks a power-of-two sample size, decodes, cuts the centred rectangle found by
 * centredSize, scales it to exactly width x height, and writes a JPEG at quality 90 under a name
 * built from the current time.
 */
package com.solnevik.healthcare.http.crop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import java.io.File
import java.io.FileOutputStream

/**
 * Crops at once, with no screen of its own (see CropRequest): the centred part of the picture with
 * the aspect width:height, scaled to width x height, saved as a JPEG in the app's files dir. Its
 * path goes back in the extra "data" with RESULT_OK; a picture that cannot be read gives
 * RESULT_CANCELED.
 */
class CropActivity : Activity() {

    companion object {
        const val EXTRA_PATH = "crop_path"
        const val EXTRA_CROP_ENABLED = "crop_enabled"
        const val EXTRA_WIDTH = "crop_width"
        const val EXTRA_HEIGHT = "crop_height"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val path = intent.getStringExtra(EXTRA_PATH)
        // With cropping off, the given path goes back unchanged and unchecked; a missing path then
        // gives RESULT_CANCELED.
        val out = if (intent.getBooleanExtra(EXTRA_CROP_ENABLED, true)) {
            crop(path, intent.getIntExtra(EXTRA_WIDTH, 0), intent.getIntExtra(EXTRA_HEIGHT, 0))
        } else path
        if (out == null) setResult(RESULT_CANCELED) else setResult(RESULT_OK, Intent().putExtra("data", out))
        finish()
    }

    private fun crop(path: String?, width: Int, height: Int): String? {
        // Width or height left at 0, as when CropRequest never set them, gives no file and so
        // RESULT_CANCELED.
        if (path == null || width <= 0 || height <= 0) return null
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // Bounds-only decoding fills just outWidth and outHeight; a missing or unreadable file
        // leaves them non-positive.
        decode(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        // Decode no larger than the crop needs.
        val (cropW, cropH) = centredSize(bounds.outWidth, bounds.outHeight, width, height)
        var sample = 1
        // Halves while the halved crop still covers the target: a 4000 x 3000 picture cropped to
        // 400 x 400 needs 3000 x 3000, 1500 and 750 pass, 375 does not, so sample is 4 and the
        // decode is about 1000 x 750.
        while (cropW / (sample * 2) >= width && cropH / (sample * 2) >= height) sample *= 2
        val source = decode(path, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return null
        // Recomputed on the decoded bitmap, whose size is roughly the original's divided by
        // sample; for the 1000 x 750 decode this gives 750 x 750.
        val (w, h) = centredSize(source.width, source.height, width, height)
        // Offsets centre the rectangle: (1000 − 750) / 2 = 125 from the left and 0 from the top.
        val cropped = Bitmap.createBitmap(source, (source.width - w) / 2, (source.height - h) / 2, w, h)
        val scaled = Bitmap.createScaledBitmap(cropped, width, height, true)
        // The millisecond timestamp gives each crop a new file name.
        val file = File(filesDir, "crop_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { scaled.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.absolutePath
    }

    /**
     * Gives null rather than an exception when the path is not a regular file; with bounds-only
     * options decodeStream also returns null on success, which crop ignores.
     */
    private fun decode(path: String, options: BitmapFactory.Options): Bitmap? =
        File(path).takeIf { it.isFile }?.inputStream()?.use { BitmapFactory.decodeStream(it, null, options) }

    /** The largest part of a w x h picture with the aspect aspectW:aspectH. */
    private fun centredSize(w: Int, h: Int, aspectW: Int, aspectH: Int): Pair<Int, Int> {
        // Long arithmetic keeps w × aspectH from overflowing Int. For 3000 x 4000 at 16:9, 3000 ×
        // 9 / 16 = 1687 fits within 4000, so the result is 3000 x 1687; coerceAtLeast(1) keeps a
        // tiny side from becoming 0.
        val fullWidthHeight = w.toLong() * aspectH / aspectW
        return if (fullWidthHeight <= h) Pair(w, fullWidthHeight.toInt().coerceAtLeast(1))
        else Pair((h.toLong() * aspectW / aspectH).toInt().coerceAtLeast(1), h)
    }
}
