package com.solnevik.healthcare.ui.activity

import android.widget.EditText
import com.blankj.utilcode.util.h_2
import com.solnevik.healthcare.R
import com.solnevik.healthcare.bean.BaseBean
import com.solnevik.healthcare.bean.UserData
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.util.ToastUtil

fun BasicInfoActivity.saveInfoResult(userData: BaseBean<UserData>?) {
    // Clear loading first so it ends on every outcome, including a null result.
    completeRefreshLoading()
    userData?.let {
        if (it.isSucess) {
            val userId = UserSession.getInstance().userId
            val nickName = findViewById<EditText>(R.id.name_edt).text.toString()
            val sex = sex
            // toInt throws on empty or non-numeric text, so both fields must hold whole numbers
            // here.
            val height = findViewById<EditText>(R.id.stature_edt).text.toString().toInt()
            val weight = findViewById<EditText>(R.id.weight_edt).text.toString().toInt()
            h_2.i(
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
