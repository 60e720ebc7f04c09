/*
 * Shows a fixed network-error toast for any Throwable, ignoring its contents.
 */
package com.solnevik.healthcare.ui.fragment

import com.solnevik.healthcare.util.ToastUtil

object IgnoreAlarmNetworkError : ((Throwable) -> Unit) {
    override fun invoke(throwable: Throwable) {
        ToastUtil.show("\u7f51\u7edc\u9519\u8bef")
    }
}
