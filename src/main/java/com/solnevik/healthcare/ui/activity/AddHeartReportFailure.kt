/*
 * Handles a failed heart report save: it ignores the response body, shows an error toast, then
 * closes the dialog and the activity.
 */
package com.solnevik.healthcare.ui.activity

import com.solnevik.healthcare.bean.BaseBean
import com.solnevik.healthcare.util.ToastUtil

class AddHeartReportFailure(private val coroutine: AddHeartReportCoroutine) : (BaseBean<String>) -> Unit {

    override fun invoke(response: BaseBean<String>) {
        ToastUtil.show("网络错误,请重试")
        coroutine.dialog.dismiss()
        coroutine.activity.finish()
    }
}
