package com.solnevik.healthcare.ui.activity

import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.bean.BaseBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 保存个人信息
 */
suspend fun BasicInfoActivity.saveInfoData(){
    val pramsMap = getPramsMap()
    // Stays null if api2 or the call returns null; saveInfoResult must handle null.
    var response :BaseBean? = null
    HttpRequestHelper.instanceDelegate.api2?.editUserInfo(pramsMap)?.let {
        response = it
    }
    // Handle the result on the main thread.
    withContext(Dispatchers.Main){
        saveInfoResult(response)
    }
}
