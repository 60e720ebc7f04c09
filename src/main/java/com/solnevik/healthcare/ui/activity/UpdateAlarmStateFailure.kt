/*
 * Shows a failed alarm update's exception message as a toast.
 */
package com.solnevik.healthcare.ui.activity

import com.solnevik.healthcare.util.ToastUtil

internal val UpdateAlarmStateFailure: (Throwable) -> Unit = {
    ToastUtil.show(it.message)
}
