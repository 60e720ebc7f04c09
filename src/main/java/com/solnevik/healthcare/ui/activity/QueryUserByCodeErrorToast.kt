/*
 * Error callback that passes the Throwable's message, which is nullable, to ToastUtil as a toast.
 */
package com.solnevik.healthcare.ui.activity

import com.solnevik.healthcare.util.ToastUtil

internal object QueryUserByCodeErrorToast : (Throwable) -> Unit{

    override fun invoke(throwable: Throwable) {
        ToastUtil.show(throwable.message)
    }
}
