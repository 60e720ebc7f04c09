/*
 * As a (Throwable) -> Unit object, one shared instance can be passed directly wherever an error
 * callback is taken.
 */
package com.solnevik.healthcare.ui.activity

import com.solnevik.healthcare.util.ToastUtil

/**
 * Every failure gets the same toast; the throwable itself is never inspected.
 */
object SaveAlarmErrorHandler : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        ToastUtil.show("网络错误")
    }
}
