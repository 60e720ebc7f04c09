/*
 * Saves the edited profile. saveInfoData sends the form parameters to editUserInfo, then switches
 * to the main thread to pass the possibly null response to saveInfoResult. On success,
 * saveInfoResult posts a CHANGE_MY_INFO event with a UserData built from the form fields and the
 * current sex, shows a toast and finishes. On a failure flag, it shows the server message instead.
 */
package com.solnevik.healthcare.ui.activity

import android.widget.EditText
import com.blankj.utilcode.util.BusUtils
import com.solnevik.healthcare.R
import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.bean.BaseBean
import com.solnevik.healthcare.bean.UserData
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 保存个人信息
 */
suspend fun BasicInfoActivity.saveInfoData(){
    val pramsMap = getPramsMap()
    // Stays null if api or the call returns null; saveInfoResult must handle null.
    val response = HttpRequestHelper.instance.api?.editUserInfo(pramsMap)
    withContext(Dispatchers.Main){
        saveInfoResult(response)
    }
}

fun BasicInfoActivity.saveInfoResult(response: BaseBean<Any?>?) {
    // Loading stops first, so it also ends when the response is null or failed.
    completeRefreshLoading()
    response?.let {
        if (it.isSucess) {
            val userId = UserSession.instance.getUserId()
            val nickName = findViewById<EditText>(R.id.name_edt).text.toString()
            // toInt throws NumberFormatException on empty or non-integer text, such as "" or
            // "170.5".
            val height = findViewById<EditText>(R.id.stature_edt).text.toString().toInt()
            val weight = findViewById<EditText>(R.id.weight_edt).text.toString().toInt()
            BusUtils.post(
                "CHANGE_MY_INFO", UserData(
                    userId, nickName, sex = sex, height = height, weight = weight
                )
            )
            ToastUtil.show("修改成功")
            finish()
        } else {
            ToastUtil.show(it.msg)
        }
    }
}
