/*
 * Shows short toasts only from the main thread. A call from another thread posts itself to the
 * main looper, where it re-enters show and takes the first branch. A null message shows an empty
 * toast.
 */
package com.solnevik.healthcare.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.solnevik.healthcare.HealthCareApp

object ToastUtil {

    /**
     * Shows a short toast; callable from any thread, as request blocks run off the main thread.
     */
    fun show(msg: String?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(HealthCareApp.context, msg ?: "", Toast.LENGTH_SHORT).show()
        } else {
            Handler(Looper.getMainLooper()).post { show(msg) }
        }
    }
}
