/*
 * The reply JSON is ignored. The callback only tears down the local session and replaces the task.
 */
package com.solnevik.healthcare.ui.activity

import android.content.Intent
import com.google.gson.JsonObject
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.push.PushWrapper

/**
 * The account is cancelled on the server: the push alias and the saved user are dropped, and
 * onboarding opens in a fresh task.
 */
internal class WriteoffSuccessCallback(
    private val activity: WebPrivacyActivity
) : (JsonObject) -> Unit {
    override fun invoke(data: JsonObject) {
        // The alias is removed while the user id is still saved, as it is the alias value.
        PushWrapper.clearAlias()
        UserSession.instance.clearUserData()
        val intent = Intent(activity, LeadFirstActivity::class.java)
        // CLEAR_TASK removes every screen of the old session, so Back cannot reach them once the
        // user data is gone.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
        activity.finish()
    }
}
