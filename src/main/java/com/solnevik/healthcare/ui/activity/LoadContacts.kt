/*
 * Loads the signed-in user's contacts into mContactItemData. The optional loading delegate's
 * refresh is completed in both outcomes, and mErrorLiveData is set false on success and true on
 * error.
 */
package com.solnevik.healthcare.ui.activity

import com.solnevik.core_lib.interf.ILoadingAction
import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.bean.ContactBean
import com.solnevik.healthcare.data.UserSession

suspend fun HomeCareViewModel.loadContacts(mRlDelegate: ILoadingAction?) {
    // Without a user id, nothing is posted and the delegate's refresh is never completed.
    val userId = UserSession.instance.getUserId() ?: return
    val api = HttpRequestHelper.instance.api
    // A null api or response does nothing, and exceptions are not caught here.
    api?.getContacts(userId)?.also { result ->
        HttpRequestHelper.instance.executeResponse<List<ContactBean>>(result,
            successBlock = {
                mContactItemData.postValue(it.toMutableList())
                mRlDelegate?.completeRefreshLoading()
                mErrorLiveData.postValue(false)
            }, errorBlock = {
                toastLiveData.postValue(it.msg)
                mRlDelegate?.completeRefreshLoading()
                mErrorLiveData.postValue(true)
            })
    }
}
