/*
 * Looks up a user by the entered code and, on success, replaces the code-entry form with that
 * user's profile card. The code is sent as a query map, and after the call returns the refresh
 * loader stops. executeResponse then routes the result either to the success block or to a toast
 * of the server's msg. The success block also stores the user's id and name on the activity.
 */
package com.solnevik.healthcare.ui.activity

import android.util.ArrayMap
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.solnevik.healthcare.R
import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.util.AnalyticsEvents
import com.solnevik.healthcare.util.ToastUtil

internal suspend fun AddPersonActivity.requestUserByCode(code: String) {
    val query = ArrayMap<String, Any>()
    query["code"] = code

    // If api or the call result is null, nothing runs: the loader stays active and no toast
    // appears.
    HttpRequestHelper.instance.api?.getUserInfoByQuery(query)?.let {
        mRlDelegate?.completeRefreshLoading()
        HttpRequestHelper.instance.executeResponse(it, {
            // sex 0 shows the boy placeholder, anything else (including unset) the girl one
            findViewById<ImageView>(R.id.iv_user_head).setImageResource(if (it.sex == 0) R.drawable.ic_default_boy else R.drawable.ic_default_girl)
            // Glide loads the avatar over the placeholder set just above and crops it to a circle.
            Glide.with(this).load(it.avatar).transform(CircleCrop()).into(findViewById<ImageView>(R.id.iv_user_head))
            findViewById<TextView>(R.id.tv_username).text = it.nickname
            // A null id or nickname is stored as an empty string.
            targetUserId = it.id ?: ""
            targetUserName = it.nickname ?: ""

            findViewById<LinearLayout>(R.id.ll_user).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_code_input).visibility = View.INVISIBLE
            findViewById<EditText>(R.id.et_code_input).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.btn_sure).text = "绑定"
            AnalyticsEvents.logGuardBasicImpression()
        }, {
            ToastUtil.show(it.msg)
        })
    }
}
