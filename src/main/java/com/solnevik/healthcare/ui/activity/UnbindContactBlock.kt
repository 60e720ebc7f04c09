/*
 * Removes a bound contact for the signed-in user. It sends the contact id to the delete endpoint,
 * and executeResponse routes the result to the success or error handler.
 */
package com.solnevik.healthcare.ui.activity

import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.data.CareNameFormatter
import com.solnevik.healthcare.data.UserSession

internal suspend fun HomeCareViewModel.unbindContactBlock(
    userId: String,
    name: String,
    pos: Int
) {
    val currentUserId = UserSession.instance.getUserId() ?: return
    val map: Map<String, String> = mutableMapOf(
        "id" to userId
    )
    // A null api or result skips the delete silently.
    val response = HttpRequestHelper.instance.api?.deleteContact(currentUserId, map)

    response?.let {
        HttpRequestHelper.instance.executeResponse(response, {
            // The cached name is cleared only on a true result, but the success handler still
            // receives false results.
            if (it) CareNameFormatter.instance.removeName(userId)
            UnbindContactSuccessHandler(this, name, pos)(it)
        }, {
            UnbindContactErrorHandler(this)(it)
        })
    }
}
