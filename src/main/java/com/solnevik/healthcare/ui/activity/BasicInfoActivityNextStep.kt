/*
 * Sends the form parameters, plus the birthday as a seconds timestamp, to addContact. Then, on the
 * main thread, it stores the returned user, updates the push tag and alias, and opens
 * LeadLastActivity with the user serialized as JSON. If the response or its data is null, nothing
 * follows, and the refresh loading is not completed.
 */
package com.solnevik.healthcare.ui.activity

import android.content.Intent
import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.data.DateUtil
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.push.PushWrapper
import com.google.gson.Gson
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun BasicInfoActivity.nextStep() {
    val map = getPramsMap()
    // birthday must be in the format written by initUserData, since the same formatter reads it
    // back here.
    val birthDate = DateUtil.df_yyyy_MM_dd_chinese.parse(birthday)
    val birthdayCalendar = Calendar.getInstance()
    birthdayCalendar.time = birthDate
    // 接口使用秒级时间戳
    map["birth"] = birthdayCalendar.timeInMillis / 1000
    val response = HttpRequestHelper.instance.api?.addContact(map)
    withContext(Dispatchers.Main) {
        response?.data?.let { data ->
            // 更新推送 tag 以及内存中的用户数据
            UserSession.instance.saveUserData(data)
            PushWrapper.addUserTag()
            PushWrapper.updateAlias()
            val intent = Intent(this@nextStep, LeadLastActivity::class.java)
            intent.putExtra("userData", Gson().toJson(data))
            startActivity(intent)
            completeRefreshLoading()
        }
    }
}
