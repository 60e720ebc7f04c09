/*
 * Shows the response message as a toast, and first posts true to the session's unbind LiveData
 * when status is 1001.
 */
package com.solnevik.healthcare.ui.activity

import com.solnevik.healthcare.bean.BaseBean
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.util.ToastUtil

/**
 * 添加守护提醒的返回处理：状态为1001时通知用户会话，并提示返回信息
 * */
internal val AddAlarmResponseHandler: (BaseBean<String>) -> Unit = {
    if (it.status == 1001) {
        UserSession.instance.userUnbindLiveData.postValue(true)
    }
    ToastUtil.show(it.msg)
}
