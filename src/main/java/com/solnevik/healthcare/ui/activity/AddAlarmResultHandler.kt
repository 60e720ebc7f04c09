/*
 * Reacts to a String response: status 1001 sets the session's userUnbindLiveData to true, and the
 * response message is always shown as a toast.
 */
package com.solnevik.healthcare.ui.activity

import com.solnevik.healthcare.bean.BaseBean
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.util.ToastUtil

object AddAlarmResultHandler : (BaseBean<String>) -> Unit {
    override fun invoke(response: BaseBean<String>) {
        if (response.status == 1001) {
            UserSession.instance.userUnbindLiveData.value = true
        }
        ToastUtil.show(response.msg)
    }
}
