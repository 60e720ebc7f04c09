/*
 * Runs a camera measurement. The preview opens only when both the surface and the camera
 * permission are present; whichever arrives last gets through openCamera's checks. Each preview
 * frame appends a timestamp and an average brightness to two parallel lists. Once MEASURE_MS has
 * passed since the first frame, the finished flag stops later frames and the camera is released.
 * beatsPerMinute then turns the lists into finalRate, and StateDialogLauncher is shown.
 * addHeartReport, which takes a dialog and a state, saves the result. Losing the surface releases
 * the camera, and reopening it before the end clears the lists and starts over.
 */
package com.solnevik.healthcare.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.os.SystemClock
import android.view.SurfaceHolder
import androidx.lifecycle.lifecycleScope
import com.solnevik.healthcare.R
import com.solnevik.healthcare.base.BaseHcActivity
import com.solnevik.healthcare.coroutines.LoadingMode
import com.solnevik.healthcare.coroutines.launchHttp
import com.solnevik.healthcare.util.PermissionUtils
import com.solnevik.healthcare.util.ToastUtil
import com.solnevik.healthcare.util.YuvUtils
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.activity_heart_rate_test.*

/**
 * Measures the heart rate with the back camera and its torch: a fingertip over the lens turns the
 * preview red, and each beat darkens it a little. Each frame's average brightness is recorded for
 * MEASURE_MS; the beats in that series give finalRate. Then the body state is asked for and the
 * report is saved.
 */
@Suppress("DEPRECATION")
class HeartRateTestActivity : BaseHcActivity(), SurfaceHolder.Callback, Camera.PreviewCallback {

    companion object {
        /**
         * Fifteen seconds of frames; at 30 frames a second, for example, that is about 450
         * samples.
         */
        const val MEASURE_MS = 15_000L

        fun start(context: Context, alarmId: String?) {
            context.startActivity(Intent(context, HeartRateTestActivity::class.java).putExtra("AlarmId", alarmId))
        }

        /**
         * Beats per minute in a brightness series sampled at times (ms): the signal is smoothed over
         * three samples, each rise through its mean (with a band of a tenth of its range against
         * noise) is one beat, and the rate is taken between the first and last beat. 0 when fewer
         * than two beats are found.
         */
        fun beatsPerMinute(times: LongArray, brightness: IntArray): Int {
            val n = minOf(times.size, brightness.size)
            // Fewer than three samples give 0 outright.
            if (n < 3) return 0
            // The ends are clamped, so the first sample counts itself twice; for brightness 100,
            // 106, the first smoothed value is (100+100+106)/3 = 102.
            val smooth = DoubleArray(n) { i ->
                (brightness[maxOf(i - 1, 0)] + brightness[i] + brightness[minOf(i + 1, n - 1)]) / 3.0
            }
            val mean = smooth.average()
            // For example, smoothed values ranging from 90 to 110 give a band of 2, so a beat
            // needs a dip below mean−2 followed by a rise above mean+2.
            val band = ((smooth.maxOrNull() ?: 0.0) - (smooth.minOrNull() ?: 0.0)) / 10
            // A flat series has band 0 and yields 0 instead of counting every sample.
            if (band <= 0.0) return 0
            val beats = ArrayList<Long>()
            // low is the hysteresis state: a rise counts only after a dip below the band, so noise
            // hovering near the mean is not counted twice.
            var low = false
            for (i in 0 until n) {
                if (smooth[i] < mean - band) low = true
                else if (low && smooth[i] > mean + band) {
                    low = false
                    // The beat's time is that of the first sample above the upper edge.
                    beats.add(times[i])
                }
            }
            if (beats.size < 2 || beats.last() <= beats.first()) return 0
            // The rate counts intervals, not beats; for example, 19 beats from 1000 ms to 16000 ms
            // give 18 × 60000 / 15000 = 72.
            return ((beats.size - 1) * 60_000.0 / (beats.last() - beats.first())).roundToInt()
        }
    }

    /** Beats per minute, set when the measurement ends. */
    var finalRate = 0

    /** The reminder this measurement answers, "" when none. */
    var alarmId: String = ""

    // Non-null only between a successful openCamera and releaseCamera; openCamera checks it to
    // avoid opening twice.
    var camera: Camera? = null
        private set

    // The frame size the camera reports when opened; averageBrightness reads each frame with these
    // dimensions.
    private var previewWidth = 0
    private var previewHeight = 0
    private var surface: SurfaceHolder? = null
    // Set by the permission grant; together with surface, it gates openCamera.
    private var permitted = false
    // Never reset once true, so frames are ignored and the camera is not reopened after the
    // result.
    private var finished = false
    // Parallel lists: times[i] is when values[i] was recorded, and the first time marks the start
    // of the run.
    private val times = ArrayList<Long>()
    private val values = ArrayList<Int>()

    override fun getLayoutRes(): Int = R.layout.activity_heart_rate_test

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        alarmId = intent.getStringExtra("AlarmId") ?: ""
        tv_title.text = "心率测量"
        tv_progress.text = "请将手指覆盖在摄像头和闪光灯上"
        sv_preview.holder.addCallback(this)
    }

    override fun initData() {
        // The camera was asked for at the privacy consent; without it nothing can be measured.
        PermissionUtils.request(0, {
            permitted = true
            openCamera()
        }, {
            ToastUtil.show("请允许使用相机后再测量心率")
            finish()
        }, this)
    }

    override fun initListener() {
        iv_back.setOnClickListener { finish() }
    }

    private fun openCamera() {
        // Called from both surfaceCreated and the permission grant; the first caller stops at one
        // of these checks, and the second opens the camera.
        val holder = surface ?: return
        if (!permitted || finished || camera != null) return
        // Camera.open() opens the first back-facing camera. It returns null when there is none and
        // throws a RuntimeException when the camera cannot be opened; both cases end the screen
        // below.
        val cam = try {
            Camera.open()
        } catch (e: RuntimeException) {
            null
        }
        if (cam == null) {
            ToastUtil.show("无法打开摄像头")
            finish()
            return
        }
        val params = cam.parameters
        // Without torch support, the measurement still runs on whatever light reaches the lens.
        if (params.supportedFlashModes?.contains(Camera.Parameters.FLASH_MODE_TORCH) == true) {
            params.flashMode = Camera.Parameters.FLASH_MODE_TORCH
            cam.parameters = params
        }
        previewWidth = params.previewSize.width
        previewHeight = params.previewSize.height
        // A measurement restarts whenever the camera is (re)opened.
        times.clear()
        values.clear()
        cam.setPreviewDisplay(holder)
        // This callback is the only source of samples for the two lists.
        cam.setPreviewCallback(this)
        cam.startPreview()
        camera = cam
    }

    private fun releaseCamera() {
        camera?.apply {
            // The callback is cleared before stopping, so no frame is delivered to a released
            // camera.
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }

    override fun onPreviewFrame(data: ByteArray?, cam: Camera?) {
        // The finished check drops frames that were already queued when the measurement ended.
        if (data == null || finished) return
        val now = SystemClock.elapsedRealtime()
        times.add(now)
        values.add(YuvUtils.averageBrightness(data, previewWidth, previewHeight))
        // Elapsed time since the first frame of the current run.
        val used = now - times[0]
        if (used < MEASURE_MS) {
            // The countdown truncates; for example, used = 3200 shows (15000 − 3200) / 1000 = 11
            // seconds.
            tv_progress.text = "正在测量，请保持不动 ${(MEASURE_MS - used) / 1000}秒"
            return
        }
        finished = true
        releaseCamera()
        // Computed after release, so the lists receive no more samples while they are being read.
        finalRate = beatsPerMinute(times.toLongArray(), values.toIntArray())
        tv_progress.text = "$finalRate 次/分"
        StateDialogLauncher(this).show()
    }

    /** Saves the measurement with the chosen body state; AddHeartReportCoroutine handles the reply. */
    fun addHeartReport(dialog: Dialog, state: Int) {
        // On a network failure, the toast is shown, the dialog is dismissed and the screen closes,
        // so the measurement is lost and must be repeated.
        launchHttp(lifecycleScope, {
            AddHeartReportCoroutine(this@HeartRateTestActivity, state, dialog).run()
        }, {
            ToastUtil.show("网络错误,请重试")
            dialog.dismiss()
            finish()
        }, LoadingMode.NORMAL_LOADING, mRlDelegate)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surface = holder
        openCamera()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    // For example, when the screen goes to the background; if surfaceCreated runs again before the
    // end, openCamera restarts the measurement.
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surface = null
        releaseCamera()
    }

    override fun onDestroy() {
        // releaseCamera does nothing on a second call, because camera is already null.
        releaseCamera()
        super.onDestroy()
    }
}
