/*
 * Fetches the home alarm data for one contact of the signed-in user and passes it to
 * buildHomeListData. Server errors and thrown exceptions are reported through toastLiveData and
 * careErrorLiveData.
 */
package com.solnevik.healthcare.ui.activity

import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.bean.HomeAlarmBean
import com.solnevik.healthcare.data.UserSession

suspend fun HomeCareViewModel.loadCareList(contactId: String?) {
    // A missing user id, empty contactId, null api or null response ends quietly, with no toast
    // and no flag.
    runCatching {
        val userId = UserSession.instance.getUserId() ?: return@runCatching
        if (contactId.isNullOrEmpty()) return@runCatching
        val api = HttpRequestHelper.instance.api ?: return@runCatching
        api.getHomeAlarm(contactId, userId)
            ?.let {
                // The first block gets the parsed data, which goes to buildHomeListData along with
                // contactId. The second block gets the error result, whose msg is shown as a
                // toast.
                HttpRequestHelper.instance.executeResponse<HomeAlarmBean>(it, {
                    buildHomeListData(contactId, it)
                }, {
                    toastLiveData.setValue(it.msg)
                    careErrorLiveData.postValue(false)
                })
            }
    }.onFailure {
        careErrorLiveData.postValue(false)
        toastLiveData.postValue(it.message)
    }
}
