/*
 * Shows a form for creating or editing a medicine reminder alarm. start passes a contact as JSON
 * under "Data" for a new alarm, and startEdit passes an existing care record under "EditData".
 * initView parses these extras, and initData fills the form from careBean, so it relies on
 * initView having run first. The submit button builds the request from getParam, then sends it
 * through addAlarm or editAlarm depending on whether careBean is set. On success, showSuccess
 * returns a contactId to the caller. Back navigation uses checkIsEdit to decide whether to offer
 * saving the changes before leaving.
 */
package com.solnevik.healthcare.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.solnevik.healthcare.R
import com.solnevik.healthcare.base.BaseHcActivity
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.bean.ContactBean
import com.solnevik.healthcare.coroutines.LoadingMode
import com.solnevik.healthcare.coroutines.launchHttp
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.util.AnalyticsEvents
import com.solnevik.healthcare.util.AppUtils
import com.solnevik.healthcare.util.HealthLabelUtil
import com.solnevik.healthcare.util.ToastUtil
import com.solnevik.healthcare.view.DatePickView
import com.solnevik.healthcare.view.dialog.ConfirmDialog
import com.solnevik.healthcare.view.dialog.SaveChangesDialog

import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.google.gson.JsonArray

import kotlinx.android.synthetic.main.activity_medicine_care.*

class MedicineCareActivity : BaseHcActivity() {
    // Set only by start. In add mode it supplies guardedId for the request and contactId for the
    // result.
    private var contactBean: ContactBean? = null
    // A non-null value means edit mode. It makes the button and the back dialog call editAlarm,
    // prefills the form, and is the baseline that checkIsEdit compares against.
    var careBean: CareBean? = null

    // Set to true by checkIsEdit when any field differs, and read by onBackPressed.
    var isEdit = false
    // Pill type code sent as pillType. It defaults to oral and is overwritten from the first pill
    // in initData.
    var medicineType = HealthLabelUtil.TYPE_ORAL

    /**
     * 判断当前输入与原数据相比是否有改动
     */
    private fun checkIsEdit() {
        val name = et_name.text.toString()
        val remark = et_des.text.toString()
        val number = et_number.text.toString()
        // In add mode, any non-empty text field counts as a change. The date and the repeat days
        // are not checked.
        if (careBean == null) {
            if (!remark.isNullOrEmpty()) {
                isEdit = true
            }
            if (!name.isNullOrEmpty()) {
                isEdit = true
            }
            if (!number.isNullOrEmpty()) {
                isEdit = true
            }
        } else {
            // In edit mode, each field is compared with the original record, and only the first
            // pill is considered. For example, an original dose "1" against a field holding "2"
            // sets isEdit.
            val date = careBean?.date
            val pickedDate = dpv_view.getTime()
            if (date == null || date!=pickedDate) {
                isEdit = true
            }
            // orEmpty makes a null original compare as an empty list. initData clears repeats in
            // that case, so an untouched form matches.
            if (careBean?.repeats.orEmpty() != repeats) {
                isEdit = true
            }
            if (!(careBean?.pills.isNullOrEmpty())) {
                if (careBean?.pills!![0].name != name){
                    isEdit = true
                }
            }
            if (!(careBean?.pills.isNullOrEmpty())) {
                if (careBean?.pills!![0].pillType != medicineType){
                    isEdit = true
                }
            }
            if (!(careBean?.pills.isNullOrEmpty())) {
                if (careBean?.pills!![0].dose != number){
                    isEdit = true
                }
            }
            if (careBean?.memo != remark){
                isEdit = true
            }
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_medicine_care
    }

    override fun initData() {
        // The form is prefilled only when the record has at least one pill. Otherwise every view
        // keeps its default.
        careBean?.let {
            if (!it.pills.isNullOrEmpty()) {
                et_name.setText(it.pills!![0].name ?: "")
                tv_type.text =
                    HealthLabelUtil.getMedicineTypeName(it.pills!![0].pillType)
                // A null pill type falls back to oral, matching the field's default.
                medicineType = it.pills!![0].pillType ?: HealthLabelUtil.TYPE_ORAL
                et_number.setText(it.pills!![0].dose)
                it.date?.let {
                    dpv_view.setTime(it)
                }
                if (!it.repeats.isNullOrEmpty()) {
                    repeats.clear()
                    repeats.addAll(it.repeats!!)
                    // Builds the label by joining weekday names with "、". For repeats [1, 3], this
                    // gives two names, and substring drops the trailing separator.
                    val stringBuilder = StringBuilder()
                    if (selectedWeek == null) {
                        selectedWeek = JsonArray()
                    }
                    for (item in it.repeats!!) {
                        selectedWeek?.add(item)
                        stringBuilder.append("${HealthLabelUtil.getChineseWeekday(item)}、")

                    }
                    // A full week of seven entries is shown as the every-day label instead of
                    // listing all seven days.
                    if (it.repeats!!.size == 7) {
                        tv_repeat.text = "每天"
                    } else {
                        tv_repeat.text =
                            stringBuilder.substring(0, stringBuilder.length - 1)
                    }
                }else{
                    // No repeat days are shown as the never label, and repeats is emptied so the
                    // request sends an empty list.
                    tv_repeat.text = "永不"
                    repeats.clear()
                }
                et_des.setText(it.memo)
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        tv_title.text = "服药提醒"
        // The companion writes these extras with fastjson, and they are read back here with Gson.
        if (intent.hasExtra("Data")) {
            contactBean =
                Gson().fromJson(
                    intent.getStringExtra("Data"),
                    ContactBean::class.java
                )
        }
        if (intent.hasExtra("EditData")) {
            careBean =
                Gson().fromJson(
                    intent.getStringExtra("EditData"),
                    CareBean::class.java
                )
        }
    }

    override fun initListener() {
        // Scrolling the date picker hides the keyboard so it does not cover the wheel.
        dpv_view.setOnSelectedListener(object : DatePickView.OnSelectedListener {
            override fun onScroll() {
                AppUtils.hideKeyboard(this@MedicineCareActivity)
            }

        })
        tv_type.setOnClickListener(OnTypeClickListener(this))
        tv_repeat.setOnClickListener(RepeatClickListener(this))
        iv_back.setOnClickListener {
            AppUtils.hideKeyboard(this)
            onBackPressed()
        }
        tv_button.setOnClickListener {
            AppUtils.hideKeyboard(this)
            // A null careBean means add mode. The analytics event is logged only for additions.
            if (careBean == null) {
                addAlarm()
                AnalyticsEvents.logGuardTypePageClick("吃药")
            } else {
                editAlarm()
            }
        }
    }

    /**
     * 添加闹钟
     */
    private fun addAlarm() {
        // getParam returns null after showing a toast when validation fails, so no request is
        // launched.
        val param = getParam()
        if (param != null) {
            launchHttp(
                lifecycleScope,
                addAlarmRequest(param, ::showSuccess),
                SaveAlarmErrorHandler,
                LoadingMode.NORMAL_LOADING,
                mRlDelegate
            )
        }
    }

    /**
     * 修改闹钟
     */
    private fun editAlarm() {
        val param = getParam()
        if (param != null) {
            launchHttp(
                lifecycleScope,
                editAlarmRequest(careBean?.id, param, ::showSuccess),
                SaveAlarmErrorHandler,
                LoadingMode.NORMAL_LOADING,
                mRlDelegate
            )
        }
    }

    // Created in initData if still null, then appended with each original repeat day.
    internal var selectedWeek: JsonArray? = null
    // Repeat days default to every weekday 0 to 6, so a new alarm repeats daily unless changed.
    // The same list object is sent as repeats.
    val repeats = mutableListOf(0, 1, 2, 3, 4, 5, 6)

    // Requires a non-empty name and dose and returns null otherwise. The date always comes from
    // the picker.
    private fun getParam(): MutableMap<String, Any>? {
        val name = et_name.text.toString()
        val remark = et_des.text.toString()
        val number = et_number.text.toString()
        if (name.isEmpty()) {
            ToastUtil.show("请输入药品名称")
            return null
        }
        if (number.isEmpty()) {
            ToastUtil.show("请输入剂量")
            return null
        }
        // guardedId comes from the contact in add mode and from the original record in edit mode,
        // falling back to an empty string. A missing user id is also sent as an empty string.
        return mutableMapOf(
            "guarderId" to (UserSession.instance.getUserId() ?: ""),
            "guardedId" to (
                    (if (careBean == null) contactBean?.id else careBean?.guardedId) ?: ""),
            "name" to "吃药提醒",
            "alarmType" to HealthLabelUtil.ALARM_MEDICINE,
            "date" to dpv_view.getTime(),
            "memo" to remark,
            "repeats" to repeats,
            "pills" to listOf(
                CareBean.PillsBean(
                    name,
                    number,
                    medicineType
                )
            )
        )
    }

    // Passed as the success callback of both requests. The contactId is taken from the contact in
    // add mode and from guardedId in edit mode. When that id differs from the logged-in user, a
    // ConfirmDialog is shown and the result is set only when its callback runs. Otherwise the
    // activity returns RESULT_OK and finishes at once.
    internal fun showSuccess() {
        if (contactBean != null) {
            val userId = UserSession.instance.getUserId()
            if (userId != contactBean?.id) {
                ConfirmDialog(this, {
                    val intent = Intent()
                    intent.putExtra("contactId", contactBean?.id)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }).show()
            } else {
                val intent = Intent()
                intent.putExtra("contactId", contactBean?.id)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        } else if (careBean != null) {
            if (careBean?.guardedId != UserSession.instance.getUserId()) {
                ConfirmDialog(this, {
                    val intent = Intent()
                    intent.putExtra("contactId", careBean?.guardedId)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }).show()
            } else {
                val intent = Intent()
                intent.putExtra("contactId", careBean?.guardedId)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    // checkIsEdit runs first so isEdit reflects the current form. If something changed, the
    // dialog's first action leaves without saving, and the second saves through addAlarm or
    // editAlarm.
    override fun onBackPressed() {
        checkIsEdit()
        if (isEdit) {
            SaveChangesDialog(
                this@MedicineCareActivity,
                "是否取消保存您设置的守护提醒？",
                "保存",
                "取消",
                {
                    super.onBackPressed()
                },
                {
                    if (careBean==null){
                        addAlarm()
                    }else{
                        editAlarm()
                    }
                }).show()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * Both launchers use request code 1, and the result is delivered to the calling fragment.
         */
        fun start(context: Fragment, contactBean: ContactBean) {
            val intent = Intent(context.requireActivity(), MedicineCareActivity::class.java)
            intent.putExtra("Data", JSON.toJSONString(contactBean))
            context.startActivityForResult(intent, 1)
        }

        fun startEdit(context: Fragment, careBean: CareBean) {
            val intent = Intent(context.requireActivity(), MedicineCareActivity::class.java)
            intent.putExtra("EditData", JSON.toJSONString(careBean))
            context.startActivityForResult(intent, 1)
        }
    }
}
