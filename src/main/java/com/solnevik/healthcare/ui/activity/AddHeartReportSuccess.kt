package com.solnevik.healthcare.ui.activity

import com.solnevik.healthcare.bean.BaseBean
import com.solnevik.healthcare.util.HealthLabelUtil

import e.b.a.o

class AddHeartReportSuccess(private val coroutine: AddHeartReportCoroutine, private val result: BaseBean<String>, private val time: Long) : (String) -> Unit {

    override fun invoke(it: String) {
        HealthLabelUtil.getInstance().setHaveHeart(true)
        val data = o()
        // Same createAt that was sent with the request.
        data.y("createAt",time)
        data.z("id",it)
        data.y("rate",coroutine.activity.finalRate)
        data.y("bodyState",coroutine.bodyState)
        val dataJson = data.toString()
        // Launch the report first, then dismiss the dialog and finish, so the new screen starts
        // from a live activity.
        HeartCheckReportActivity.start(coroutine.activity, dataJson)
        coroutine.dialog.dismiss()
        coroutine.activity.finish()
    }
}
