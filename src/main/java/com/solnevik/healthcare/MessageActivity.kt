/*
 * Turns a push payload into a MessageBean, hands it to the shared MessageDispatcher, and opens
 * SplashActivity when nothing of this task lies beneath it. onCreate finishes right after the base
 * class runs, so this activity shows no screen of its own.
 */
package com.solnevik.healthcare

import android.content.Intent
import android.os.Bundle
import base.lib.app.util.event.MessageDispatcher
import com.google.gson.Gson
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.bean.MessageBean
import com.solnevik.healthcare.ui.activity.SplashActivity
import com.solnevik.push.base.BasePushActivity
import org.json.JSONObject

class MessageActivity : BasePushActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }

    override fun handlePushPayload(payload: JSONObject?) {
        try {
            if (payload == null) {
                //如果跳转参数为空则直接跳转到第一个界面
                val intent = Intent(this, SplashActivity::class.java)
                startActivity(intent)
                return
            }

            // "type" is required: if it is missing or not an int, getInt throws and the outer
            // catch drops the whole message, with nothing dispatched and no navigation.
            val type: Int = payload.getInt("type")
            // userId and alarm are optional: a missing or bad value leaves "" or null, and the
            // dispatch still happens.
            var userId = ""
            try {
                userId = payload.getString("userId")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            var alarmBean: CareBean? = null
            try {
                val alarmJson = payload.getString("alarm")
                // The alarm field is itself a JSON string, so it is parsed again into a CareBean.
                alarmBean = Gson().fromJson(alarmJson, CareBean::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            MessageDispatcher.getInstance().dispatch(
                MessageBean(type, userId, alarmBean)
            )

            // SplashActivity is started only when this activity is the task root, so an app that
            // is already open is not disturbed.
            if (isTaskRoot) {
                val intent = Intent(this@MessageActivity, SplashActivity::class.java)
                startActivity(intent)
            }
        } catch (e: Exception) {
        }
    }
}
