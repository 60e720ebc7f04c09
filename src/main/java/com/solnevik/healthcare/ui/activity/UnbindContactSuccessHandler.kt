/*
 * Success callback for unbinding a contact that keeps the name for analytics and the list position
 * for unBindLiveData.
 */
package com.solnevik.healthcare.ui.activity

import com.solnevik.healthcare.util.AnalyticsEvents

class UnbindContactSuccessHandler(private val viewModel: HomeCareViewModel, private val name: String, private val pos: Int) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            AnalyticsEvents.requestGuardListRemove(name)
        }
        viewModel.toastLiveData.postValue(if (success) "解绑成功" else "解绑失败")
        // Only a true result posts pos; false only shows the failure toast.
        if (success) viewModel.unBindLiveData.postValue(pos)
    }
}
