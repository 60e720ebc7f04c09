/*
 * Calls logout with the current user's id and routes the reply to an activity-bound success
 * callback or the fixed failure toast.
 */
package com.solnevik.healthcare.ui.activity

import com.google.gson.JsonObject
import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.bean.BaseBean
import com.solnevik.healthcare.data.UserSession

// 账号注销请求
suspend fun WebPrivacyActivity.writeoffRequest(careBeans: List<*>?) {
    // A null api or reply skips handling silently, with no toast; a null user id throws.
    HttpRequestHelper.instance.api
        ?.logout(UserSession.instance.getUserId()!!)
        ?.also { bean: BaseBean<JsonObject> ->
            HttpRequestHelper.instance.executeResponse(
                bean,
                WriteoffSuccessCallback(this),
                WriteoffErrorHandler
            )
        }

}
