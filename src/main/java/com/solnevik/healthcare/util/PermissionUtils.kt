/*
 * Checks the permissions mapped to a request code. When any is missing, it adds a view-less
 * PermissionFragment that asks for them and reports the answer. The caller's callbacks are copied
 * into the fragment's fields before it is added. When the answer arrives, the fragment removes
 * itself and calls one of the callbacks.
 */
package com.solnevik.healthcare.util

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Asks for the permissions behind a request code: 0 the camera (asked at the privacy consent, for
 * the heart-rate measurement), 2 reading images, 3 the calendar.
 */
object PermissionUtils {

    private val permissions = mapOf(
        0 to arrayOf(Manifest.permission.CAMERA),
        2 to arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
        3 to arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
    )

    fun request(code: Int, onGranted: () -> Unit, onDenied: () -> Unit, activity: FragmentActivity) {
        // An unknown code yields an empty array, and all() over no elements is true, so onGranted
        // runs at once without asking.
        val asked = permissions[code] ?: emptyArray()
        if (asked.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            onGranted()
            return
        }
        val fragment = PermissionFragment()
        fragment.code = code
        fragment.asked = asked
        fragment.onGranted = onGranted
        fragment.onDenied = onDenied
        // commitNow adds the fragment synchronously. The tag includes the code, for example
        // "permission_3" for the calendar.
        activity.supportFragmentManager.beginTransaction().add(fragment, "permission_$code").commitNow()
    }

    /** A view-less fragment that receives the answer to its own request. */
    class PermissionFragment : Fragment() {
        var code = 0
        var asked: Array<String> = emptyArray()
        var onGranted: () -> Unit = {}
        var onDenied: () -> Unit = {}

        override fun onStart() {
            // The request is made in onStart, once the fragment is attached to the activity, with
            // the code as the request code.
            super.onStart()
            @Suppress("DEPRECATION")
            requestPermissions(asked, code)
        }

        @Suppress("OverridingDeprecatedMember", "DEPRECATION")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            // The fragment is removed before the callback runs. Allowing state loss lets the
            // removal go through even after the activity has saved its state.
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            // An empty result, as when the request is interrupted, counts as denied. If one of two
            // permissions is denied, onDenied is also called.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) onGranted() else onDenied()
        }
    }
}
