/*
 * A no-argument callback whose invocation does nothing.
 */
package com.solnevik.healthcare.ui.fragment

object PermissionResultCallback : (() -> Unit) {
    override fun invoke() {
    }
}
