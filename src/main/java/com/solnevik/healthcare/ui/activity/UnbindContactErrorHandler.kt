/*
 * Error callback for unbinding a contact that only posts the result's msg as a toast.
 */
package com.solnevik.healthcare.ui.activity

import com.solnevik.healthcare.bean.BaseBean

class UnbindContactErrorHandler(private val viewModel: HomeCareViewModel) : (BaseBean<Boolean>) -> Unit {
    override fun invoke(error: BaseBean<Boolean>) {
        viewModel.toastLiveData.postValue(error.msg)
    }
}
