/*
 * Usable wherever a () -> Unit is expected; invoking it shows one fixed toast.
 */
package com.solnevik.healthcare.adapter

import com.solnevik.healthcare.util.ToastUtil

object PermissionDeniedAction : () -> Unit {

    override fun invoke() {
        ToastUtil.show("请允许该权限")
    }
}
