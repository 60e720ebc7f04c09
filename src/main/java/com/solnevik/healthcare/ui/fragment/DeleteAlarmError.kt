/*
 * Shows a fixed network-error toast when deleting an alarm fails, ignoring the throwable.
 */
package com.solnevik.healthcare.ui.fragment

import com.solnevik.healthcare.util.ToastUtil

object DeleteAlarmError : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        ToastUtil.show("网络错误")
    }
}
