/*
 * Collects a high and a low blood pressure value, then creates a new record or edits an existing
 * one, depending on whether a JSON record was passed in. start packs the optional record into the
 * "Data" extra. initView parses it into data, initData fills the date, time and inputs from it,
 * and the button picks addPressureReport or editPressure by whether data is null. Creating a
 * record opens BloodPressureReportActivity with the saved values. Editing returns high and low to
 * the caller through setResult, and pressing back with unsaved edits raises a confirmation dialog.
 */
package com.solnevik.healthcare.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import com.solnevik.healthcare.R
import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.base.BaseHcActivity
import com.solnevik.healthcare.coroutines.LoadingMode
import com.solnevik.healthcare.coroutines.launchHttp
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.util.ToastUtil
import com.solnevik.healthcare.view.dialog.SaveChangesDialog

import com.google.gson.Gson
import com.google.gson.JsonObject

import kotlinx.android.synthetic.main.activity_blood_pressure.*

import java.text.SimpleDateFormat
import java.util.Date

class BloodPressureAddActivity : BaseHcActivity() {

    companion object {
        /**
         * start activity
         * @param context FragmentActivity
         */
        fun start(context: FragmentActivity, data : JsonObject?) {
            val intent = Intent(context, BloodPressureAddActivity::class.java)
            // The record travels as a JSON string; without one the activity opens in add mode.
            if(data != null){
                intent.putExtra("Data",data.toString())
            }
            // Started for result so the caller can receive the RESULT_OK intent that editPressure
            // sets.
            context.startActivityForResult(intent, REQUEST_CODE)
        }

        const val REQUEST_CODE = 11
    }


    /**
     * Holds seconds since the epoch when loaded from a record, but milliseconds in add mode (see
     * initData); editPressure sends it as createAt.
     */
    private var date: Long? = null
    /**
     * Non-null only in edit mode; it decides which save path the button takes and whether back
     * presses check for changes.
     */
    private var data: JsonObject? = null
    private var id: String? = null

    override fun getLayoutRes(): Int {
        return R.layout.activity_blood_pressure
    }



    private fun addPressureReport() {
        val high = et_high_number.text.toString().trim()
        val low = et_low_number.text.toString().trim()
        if (high.isEmpty()) {
            ToastUtil.show("请输入高压")
            return
        }
        if (low.isEmpty()) {
            ToastUtil.show("请输入低压")
            return
        }
        // Captured once in seconds, so the request and the JSON handed to the report screen carry
        // the same value, e.g. 1700000000123 ms becomes 1700000000.
        val nowDate = System.currentTimeMillis() / 1000
        launchHttp(lifecycleScope, {
            val param = mapOf<String, Any>(
                "createAt" to nowDate,
                "high" to high.toInt(),
                "low" to low.toInt(),
                "userId" to (UserSession.instance.getUserId() ?: ""),
                "alarmId" to ""
            )
            HttpRequestHelper.instance.api?.saveBloodPressure(param)?.run {
                // The success callback receives the new record's id, which is combined with the
                // entered values into the JSON passed to the report screen.
                HttpRequestHelper.instance.executeResponse(this, { id ->
                    ToastUtil.show("添加成功")
                    val jsonObject = JsonObject()
                    jsonObject.addProperty("createAt", nowDate)
                    jsonObject.addProperty("id", id)
                    jsonObject.addProperty("low", low)
                    jsonObject.addProperty("high", high)
                    BloodPressureReportActivity.start(this@BloodPressureAddActivity, jsonObject.toString())
                    // Finishing after opening the report removes this form from the back stack.
                    finish()
                }, { e ->
                    ToastUtil.show(e.msg)
                })
            }
        }, {
            ToastUtil.show("网络错误")
        }, LoadingMode.NORMAL_LOADING, mRlDelegate)
    }

    private fun editPressure() {
        val high = et_high_number.text.toString().trim()
        val low = et_low_number.text.toString().trim()
        if (high.isEmpty()) {
            ToastUtil.show("请输入高压")
            return
        }
        if (low.isEmpty()) {
            ToastUtil.show("请输入低压")
            return
        }
        // date!! relies on initData having set date; in edit mode it is the record's original
        // createAt, so the timestamp is kept rather than replaced.
        val param = mapOf<String, Any>(
            "createAt" to date!!,
            "high" to high.toInt(),
            "low" to low.toInt(),
            "userId" to (UserSession.instance.getUserId() ?: "")
        )
        launchHttp(lifecycleScope, {
            HttpRequestHelper.instance.api?.updateBloodPressureReport(
                id!!,
                param
            )?.run {
                // Only high and low are returned to the caller; the id and timestamp stay as they
                // were.
                HttpRequestHelper.instance.executeResponse(this, { _ ->
                    ToastUtil.show("修改成功")
                    val data = Intent().apply {
                        putExtra("high",high.toInt())
                        putExtra("low",low.toInt())
                    }
                    setResult(Activity.RESULT_OK,data)
                    finish()
                }, { e ->
                    ToastUtil.show(e.msg)
                })
            }
        }, {
            ToastUtil.show("网络错误")
        }, LoadingMode.NORMAL_LOADING, mRlDelegate)
    }


    override fun initData() {
        data?.let {
            val low = it["low"].asInt
            val high = it["high"].asInt
            date = it["createAt"].asLong
            id = it["id"].asString
            // createAt is stored in seconds, so it is scaled to milliseconds for Date.
            val dateDate = Date(date!! * 1000)
            val dateFormat = SimpleDateFormat("yyyy/MM/dd")
            // Pattern "a" puts the AM/PM marker before a 12-hour hour, e.g. 14:05 formats as
            // PM02:05 in an English locale.
            val dateFormat2 = SimpleDateFormat("ahh:mm")
            tv_date.text = dateFormat.format(dateDate)
            tv_time.text = dateFormat2.format(dateDate)
            et_high_number.setText("$high")
            et_low_number.setText("$low")
        }
        if (data == null) {
            // Here date holds milliseconds, unlike the edit path; addPressureReport takes its own
            // timestamp instead of using this value.
            date = System.currentTimeMillis()
            val dateDate = Date(date!!)
            val dateFormat = SimpleDateFormat("yyyy/MM/dd")
            val dateFormat2 = SimpleDateFormat("ahh:mm")
            tv_date.text = dateFormat.format(dateDate)
            tv_time.text = dateFormat2.format(dateDate)
        }
    }

    override fun initListener() {
        iv_back.setOnClickListener {
            onBackPressed()
        }
        btn_button.setOnClickListener {
            if (data == null) {
                addPressureReport()
            } else {
                editPressure()
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        tv_title.text = "血压记录-手动输入"
        if(intent.hasExtra("Data")){
            data = Gson().fromJson(intent.getStringExtra("Data"),JsonObject::class.java)
        }
    }

    /**
     * 监听返回键
     */
    override fun onBackPressed() {
        data?.let {
            // Compares as text: the stored ints become strings and are matched against the trimmed
            // input, so " 120 " counts as unchanged from 120 but "0120" counts as changed.
            if (it["high"].asInt.toString() != et_high_number.text.toString().trim() || it["low"].asInt.toString() != et_low_number.text.toString().trim()) {
                // The dialog's two callbacks either discard the edits by finishing or save them
                // through editPressure, which finishes on success.
                SaveChangesDialog(this,"您修改的血压记录还未确定","保存","取消",{finish()},{editPressure()}).show()
            } else {
                super.onBackPressed()
            }
        } ?: super.onBackPressed()

    }
}
