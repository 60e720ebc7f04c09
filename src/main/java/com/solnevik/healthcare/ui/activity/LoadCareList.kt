package com.solnevik.healthcare.ui.activity

import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.bean.HomeAlarmBean
import com.solnevik.healthcare.data.UserSession

suspend fun HomeCareViewModel.loadCareList(contactId: String?) {
    // A missing user id, empty contactId, null api2 or null response ends quietly, with no toast
    // and no flag.
    runCatching {
        val userId = UserSession.getInstanceLazy().userId ?: return@runCatching
        if (contactId.isNullOrEmpty()) return@runCatching
        val retrofit = HttpRequestHelper.instanceDelegate.api2 ?: return@runCatching
        retrofit.getHomeAlarm(contactId, userId)
            ?.let {
                HttpRequestHelper.instanceDelegate.handleResponse<HomeAlarmBean>(it, {
                    buildHomeListData(contactId, it)
                }, {
                    toastLiveData.p(it.msg)
                    careErrorLiveData.m(false)
                })
            }
    }.onFailure {
        careErrorLiveData.m(false)
        toastLiveData.m(it.message)
    }
}
