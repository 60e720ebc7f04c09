package com.solnevik.healthcare.ui.activity

import com.solnevik.healthcare.util.ToastUtil

internal object WriteoffErrorHandler : (Throwable) -> Unit { // 错误处理
    /**
     * Ignores the throwable's details; every failure shows the same fixed toast.
     */
    override fun invoke(erro: Throwable) {
        ToastUtil.showToast("账号注销失败")
    }
}
