package com.solnevik.healthcare.ui.activity

import com.solnevik.core_lib.interf.ILoadingAction
import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.bean.ContactBean
import com.solnevik.healthcare.data.UserSession

/**
 * Both outcomes finish the refresh loading, and only the error path sets mErrorLiveData to true.
 */
suspend fun HomeCareViewModel.loadContacts(mRlDelegate: ILoadingAction?) {
    val userId = UserSession.getInstanceLazy().userId ?: return
    val retrofit = HttpRequestHelper.instanceDelegate.api2
    // A null api2 or response does nothing, and exceptions are not caught here.
    retrofit?.getContacts(userId)?.also { result ->
        HttpRequestHelper.instanceDelegate.handleResponse<List<ContactBean>>(result,
            success = {
                mContactItemData.m(it)
                mRlDelegate?.completeRefreshLoading()
                mErrorLiveData.m(false)
            }, error = {
                toastLiveData.m(it.msg)
                mRlDelegate?.completeRefreshLoading()
                mErrorLiveData.m(true)
            })
    }
}
