package com.solnevik.healthcare.ui.activity

import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.bean.BaseBean
import com.solnevik.healthcare.data.UserSession

// 账号注销请求
suspend fun WebPrivacyActivity.writeoffRequest(careBeans: List<*>?) {
    // Throws if no user id is set; a null API or response silently skips both callbacks.
    HttpRequestHelper.getInstance().getApi2()
        ?.logout(UserSession.getInstanceLazy().getUserId()!!)
        ?.also { bean: BaseBean ->
            HttpRequestHelper.getInstance().executeResponse(
                bean,
                WriteoffSuccessCallback(this, bean),
                WriteoffErrorHandler
            )
        }

}
