/*
 * Shows a fixed network-error toast when finishing an alarm fails, ignoring the throwable.
 */
package com.solnevik.healthcare.ui.fragment

import com.solnevik.healthcare.util.ToastUtil

object FinishAlarmError : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        ToastUtil.show("网络错误")
    }
}
