/*
 * One button drives a two-phase bind. While targetUserId is empty, it looks up the entered code
 * through requestUserByCode. Once targetUserId is set, the same button binds that user as a
 * contact of the signed-in user. Both calls run through launchHttp on the lifecycle scope with the
 * screen's loading delegate. A successful bind sets RESULT_OK and finishes, which the fragment
 * that started the screen with REQUEST_CODE receives.
 */
package com.solnevik.healthcare.ui.activity

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.solnevik.healthcare.R
import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.base.BaseHcActivity
import com.solnevik.healthcare.coroutines.LoadingMode
import com.solnevik.healthcare.coroutines.launchHttp
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.util.AnalyticsEvents
import com.solnevik.healthcare.util.ToastUtil

/**
 * Adds a person: the code they were given is looked up, the user found is shown, and the same
 * button then binds them to the signed-in user and returns RESULT_OK.
 */
class AddPersonActivity : BaseHcActivity() {

    /** The user found by the code; empty until one is found. */
    var targetUserId: String = ""
    /**
     * Used only as the analytics label when the bind is sent.
     */
    var targetUserName: String = ""

    companion object {
        /**
         * The starting fragment's onActivityResult must compare against this code to notice a new
         * contact.
         */
        const val REQUEST_CODE = 11

        fun start(fragment: Fragment) {
            fragment.startActivityForResult(Intent(fragment.requireContext(), AddPersonActivity::class.java), REQUEST_CODE)
        }
    }

    override fun getLayoutRes(): Int = R.layout.activity_add_person

    override fun initData() {
        AnalyticsEvents.logGuardAddPeopleImpression()
    }

    override fun initListener() {
        findViewById<TextView>(R.id.btn_sure).setOnClickListener {
            // The phase depends only on targetUserId: empty means no user has been found yet, so
            // the input is treated as a code to look up.
            if (targetUserId.isEmpty()) {
                val code = findViewById<EditText>(R.id.et_code_input).text.toString().trim()
                // Blank or whitespace-only input is rejected here, before any request is made.
                if (code.isEmpty()) {
                    ToastUtil.show("请输入绑定码")
                    return@setOnClickListener
                }
                AnalyticsEvents.logGuardAddPeopleClick()
                launchHttp(lifecycleScope, { requestUserByCode(code) }, QueryUserByCodeErrorToast,
                    LoadingMode.NORMAL_LOADING, mRlDelegate)
            } else {
                AnalyticsEvents.logGuardBasicClick(targetUserName)
                launchHttp(lifecycleScope, { bindUser() }, AddUserErrorHandler, LoadingMode.NORMAL_LOADING, mRlDelegate)
            }
        }
    }

    private suspend fun bindUser() {
        // With no signed-in user id, the bind returns quietly without a request or a toast.
        val myUserId = UserSession.instance.getUserId() ?: return
        // When api is null, no request is made and nothing is shown.
        HttpRequestHelper.instance.api?.bindContact(myUserId, mapOf("id" to targetUserId))?.let {
            // Success closes the screen with RESULT_OK. A server error only shows its message and
            // keeps the screen open, so the user can retry with the same found user.
            HttpRequestHelper.instance.executeResponse(it, {
                ToastUtil.show("绑定成功")
                setResult(RESULT_OK)
                finish()
            }, { error -> ToastUtil.show(error.msg) })
        }
    }
}
