package com.solnevik.healthcare.ui.activity

import com.solnevik.healthcare.util.ToastUtil

internal object WriteoffErrorHandler : (Any) -> Unit { // 错误处理
    /**
     * Ignores the failure's details (a thrown error or a failed reply); every failure shows the same fixed toast.
     */
    override fun invoke(error: Any) {
        ToastUtil.show("账号注销失败")
    }
}
