/*
 * Wraps a platform AlertDialog instead of a custom layout. Each showWithPermission call builds a
 * new dialog, puts the permission's display name into the title text and the message, and offers a
 * button that opens this app's system details page.
 */
package com.solnevik.healthcare.view.dialog

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Shown when a permission was refused for good: the app can no longer ask, so it points the user
 * to the app's system settings. cancelable says whether back or a tap outside closes it;
 * onCancel runs when the user declines.
 */
class PermissionDeniedDialog(
    private val activity: Activity,
    private val cancelable: Boolean,
    private val onCancel: () -> Unit
) {

    fun showWithPermission(permission: String) {
        // Both calendar permissions share one display name. An unmapped permission is shown by its
        // full constant string, for example android.permission.RECORD_AUDIO.
        val name = when (permission) {
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR -> "日历"
            Manifest.permission.CAMERA -> "相机"
            Manifest.permission.READ_EXTERNAL_STORAGE -> "存储"
            else -> permission
        }
        // Only 去设置 skips onCancel. 取消, and a cancel by back or an outside tap (when cancelable),
        // both run it. The settings intent carries a package: URI built from this app's package
        // name.
        AlertDialog.Builder(activity)
            .setTitle("权限已被拒绝")
            .setMessage("您已拒绝${name}权限，如需使用，请在系统设置中为本应用开启${name}权限。")
            .setCancelable(cancelable)
            .setPositiveButton("去设置") { _, _ ->
                activity.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
                )
            }
            .setNegativeButton("取消") { _, _ -> onCancel() }
            .setOnCancelListener { onCancel() }
            .show()
    }
}
