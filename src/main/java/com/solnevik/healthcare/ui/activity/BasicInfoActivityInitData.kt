/*
 * Fetches the user's profile from the API and fills the basic-info form with it. It also sets the
 * activity's sex and birthday fields, which saveInfoResult and nextStep read later. Nothing runs
 * unless the response is non-null and flagged successful; executeResponse then gets a success
 * callback and a failure callback that shows a toast.
 */
package com.solnevik.healthcare.ui.activity

import android.widget.EditText
import android.widget.TextView
import com.solnevik.healthcare.R
import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.data.DateUtil
import com.solnevik.healthcare.util.ToastUtil
import java.util.Date

suspend fun BasicInfoActivity.initUserData() {
    val userData = HttpRequestHelper.instance.api?.getUserInfo()
    if (userData != null && userData.isSucess) {
        HttpRequestHelper.instance.executeResponse(userData, {
            findViewById<EditText>(R.id.name_edt).setText(it.nickname)
            setNameEditLimit()

            // A sex value of 1 maps to the first label; 0, null or any other value maps to the
            // second label.
            val sexLabel = when (it.sex) {
                1 -> "女"
                else -> "男"
            }
            sex = it.sex ?: 0
            findViewById<TextView>(R.id.sex_tv).text = sexLabel
            // birth 为秒级时间戳
            it.birth?.toLong()?.let { birthTime ->
                birthday = DateUtil.df_yyyy_MM_dd_chinese.format(
                    Date(
                        birthTime * 1000
                    )
                )
                // birthday keeps the formatted text, and nextStep parses it back with the same
                // formatter. For example, a birth of 86400 seconds becomes 86400000 ms, which is
                // one day after the epoch.
                findViewById<TextView>(R.id.birthday_tv).text = birthday
            }
            findViewById<EditText>(R.id.stature_edt).setText("${it.height}")
            findViewById<EditText>(R.id.weight_edt).setText("${it.weight}")
            completeRefreshLoading()
        }, { ToastUtil.show("网络错误") })
    }
}
