/*
 * Sets an alias for a contact by posting the contact id and alias under the signed-in user's id.
 * On success it toasts, caches the alias locally and logs a rename analytics event; failures go to
 * UpdateMemoError.
 */
package com.solnevik.healthcare.ui.activity

import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.data.CareNameFormatter
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.util.AnalyticsEvents
import com.solnevik.healthcare.util.ToastUtil

internal suspend fun updateMemoBlock(
    userId: String,
    alias: String
) {
    val map: Map<String, String> = mutableMapOf(
        "id" to userId,
        "alias" to alias
    )
    // With no signed-in user, the update returns before sending any request.
    val currentUserId = UserSession.instance.getUserId() ?: return
    val bean = HttpRequestHelper.instance.api?.updateContactAlias(currentUserId, map)
    bean?.let {
        HttpRequestHelper.instance.executeResponse(it, {
            ToastUtil.show("备注设置成功")
            CareNameFormatter.instance.saveName(userId, alias)
            AnalyticsEvents.requestGuardListRename(alias)
        }, UpdateMemoError)

    }
}
