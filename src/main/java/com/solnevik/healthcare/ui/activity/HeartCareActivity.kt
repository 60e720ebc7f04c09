/*
 * Lets the user add or edit a heart-rate check reminder, with open properties that a subclass
 * overrides to write another alarm type. When opened by start with a "UserId" extra, it adds a
 * reminder for that user. When opened by startEdit with an "EditData" extra, it edits that
 * CareBean, which initView parses and initData copies into the form. The button, or the save
 * choice in the unsaved-changes dialog, sends getParam's map through launchHttp: as an add when
 * careBean is null, otherwise as an edit.
 */
package com.solnevik.healthcare.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.solnevik.healthcare.R
import com.solnevik.healthcare.base.BaseHcActivity
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.coroutines.LoadingMode
import com.solnevik.healthcare.coroutines.launchHttp
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.util.AnalyticsEvents
import com.solnevik.healthcare.util.AppUtils
import com.solnevik.healthcare.util.HealthLabelUtil
import com.solnevik.healthcare.view.DatePickView
import com.solnevik.healthcare.view.dialog.ConfirmDialog
import com.solnevik.healthcare.view.dialog.SaveChangesDialog
import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.google.gson.JsonArray

/**
 * 心率检测提醒界面
 */
open class HeartCareActivity : BaseHcActivity() {
    /**
     * The kind of reminder this screen writes; BloodCareActivity writes blood-pressure ones.
     */
    protected open val alarmType = HealthLabelUtil.ALARM_HEART_RATE
    /**
     * Sent as the "name" parameter; careTitle fills the title bar, and typeName is logged when an
     * add is clicked.
     */
    protected open val careName = "心率测量"
    protected open val careTitle = "心率检测提醒"
    protected open val typeName = "心率"

    /**
     * Set only from the EditData extra; whether it is null decides add versus edit throughout the
     * screen.
     */
    var careBean: CareBean? = null
    private var isEdit = false
    /**
     * Id of the user a new reminder is for; stays empty in edit mode.
     */
    private var userId = ""

    /**
     * 选择星期
     */
    var selectedWeek: JsonArray? = null

    /**
     * Weekday numbers sent as "repeats"; starts as all seven days, initData replaces it with the
     * bean's list, and an empty list means never.
     */
    val repeats = mutableListOf(0, 1, 2, 3, 4, 5, 6)

    override fun getLayoutRes(): Int {
        return R.layout.activity_heart_care
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<TextView>(R.id.tv_title).text = careTitle
        if (intent.hasExtra("UserId")) {
            userId = intent.getStringExtra("UserId")!!
        }
        if (intent.hasExtra("EditData")) {
            careBean = Gson().fromJson(intent.getStringExtra("EditData"), CareBean::class.java)
        }
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_repeat).setOnClickListener(RepeatClickListener(this))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            AppUtils.hideKeyboard(this)
            onBackPressed()
        }
        findViewById<TextView>(R.id.tv_button).setOnClickListener {
            AppUtils.hideKeyboard(this)
            if (careBean == null) {
                addAlarm()
                AnalyticsEvents.logGuardTypePageClick(typeName)
            } else {
                editAlarm()
            }
        }
    }

    /**
     * Runs after a successful save. In add mode the result carries userId; otherwise it carries
     * careBean's guardedId. If that id is not the signed-in user, ConfirmDialog must be accepted
     * before RESULT_OK is set and the screen finishes; otherwise it finishes at once. With neither
     * id source it does nothing.
     */
    fun showSuccess() {

        if (userId.isNotEmpty()) {
            if (UserSession.instance.getUserId() != userId) {
                ConfirmDialog(this, onYesClick = {
                    val intent = Intent()
                    intent.putExtra("contactId", userId)
                    setResult(RESULT_OK, intent)
                    finish()
                }).show()
            } else {
                val intent = Intent()
                intent.putExtra("contactId", userId)
                setResult(RESULT_OK, intent)
                finish()
            }
            return
        }
        careBean?.let {
            if (it.guardedId != UserSession.instance.getUserId()) {
                ConfirmDialog(this, onYesClick = {
                    val intent = Intent()
                    intent.putExtra("contactId", it.guardedId)
                    setResult(RESULT_OK, intent)
                    finish()
                }).show()
            } else {
                val intent = Intent()
                intent.putExtra("contactId", it.guardedId)
                setResult(RESULT_OK, intent)
                finish()
            }

        }


    }


    override fun initData() {
        // Only edit mode fills the form; a new reminder keeps the layout's defaults.
        careBean?.let {
            findViewById<EditText>(R.id.et_des).setText(it.memo)
            it.date?.toLong()?.let {
                findViewById<DatePickView>(R.id.dpv_view).setTime(it)
            }

            val repeats = it.repeats
            if (!repeats.isNullOrEmpty()) {
                this.repeats.clear()
                this.repeats.addAll(repeats)
                val value = StringBuilder()
                if (selectedWeek == null) {
                    selectedWeek = JsonArray()
                }
                // Each day goes into selectedWeek and into the label with a trailing 、. For [1, 3]
                // the builder holds two names, each followed by 、, and substring drops the final
                // one.
                for (repeat in repeats) {
                    val week = repeat.toInt()
                    selectedWeek?.add(week)
                    value.append("${HealthLabelUtil.getChineseWeekday(week)}、")
                }
                if (repeats.size == 7) {
                    findViewById<TextView>(
                        R.id.tv_repeat
                    ).text = "每天"
                } else if (repeats.size in 1..7) {
                    findViewById<TextView>(
                        R.id.tv_repeat
                    ).text = value.substring(0, value.length - 1)
                }
            } else {
                // A missing or empty list shows the never label and empties the field, so
                // checkIsEdit sees no change in repeats.
                findViewById<TextView>(
                    R.id.tv_repeat
                ).text = "永不"
                this.repeats.clear()
            }
        }

    }

    override fun onBackPressed() {
        checkIsEdit()
        // With unsaved changes, SaveChangesDialog's first callback leaves without saving, and its
        // second saves, after which showSuccess closes the screen.
        if (isEdit) {
            SaveChangesDialog(
                this, "是否取消保存您设置的守护提醒？", "保存", "取消",
                {
                    super.onBackPressed()
                },
                {
                    if (careBean == null) {
                        addAlarm()
                    } else {
                        editAlarm()
                    }
                }).show()
        } else {
            super.onBackPressed()
        }

    }

    /**
     * Both save paths read the form through getParam at click time and send failures to
     * SaveAlarmErrorHandler.
     */
    private fun addAlarm() {
        launchHttp(
            scope = lifecycleScope,
            block = addAlarmRequest(getParam(), ::showSuccess),
            onError = SaveAlarmErrorHandler,
            loadingMode = LoadingMode.NORMAL_LOADING,
            mRlDelegate = mRlDelegate
        )
    }

    /**
     * In edit mode, a changed time, repeats list (order-sensitive, with null treated as empty) or
     * trimmed memo counts as an edit. For a new reminder only a non-empty memo counts, so changing
     * just the time or repeats leaves without asking.
     */
    private fun checkIsEdit() {
        val des = findViewById<EditText>(R.id.et_des).text.toString().trim()
        careBean?.let {
            if (it.date != findViewById<DatePickView>(R.id.dpv_view).time) {
                isEdit = true
            }
            if (it.repeats.orEmpty() != repeats) {
                isEdit = true
            }
            if (des != it.memo) {
                isEdit = true
            }
            return
        }
        if (des.isNotEmpty()) {
            isEdit = true
        }
    }

    /**
     * Passes careBean's id even when null, with the same map addAlarm sends.
     */
    private fun editAlarm() {
        launchHttp(
            scope = lifecycleScope,
            block = editAlarmRequest(careBean?.id, getParam(), ::showSuccess),
            onError = SaveAlarmErrorHandler,
            loadingMode = LoadingMode.NORMAL_LOADING,
            mRlDelegate = mRlDelegate
        )
    }

    /**
     * guardedId is userId for a new reminder and careBean's guardedId for an edit, with null ids
     * sent as empty strings; pills is always an empty list.
     */
    fun getParam(): MutableMap<String, Any> {
        val des = findViewById<EditText>(R.id.et_des).text.toString().trim()


        return mutableMapOf(
            "guarderId" to (UserSession.instance.getUserId() ?: ""),
            "guardedId" to (if (careBean == null) userId else careBean?.guardedId ?: ""),
            "name" to careName,
            "alarmType" to alarmType,
            "date" to findViewById<DatePickView>(R.id.dpv_view).time,
            "memo" to des,
            "repeats" to repeats,
            "pills" to mutableListOf<Any>()
        )
    }

    companion object {
        /**
         * Opens add mode for userId with request code 1, so the result returns to the calling
         * fragment.
         */
        fun start(context: Fragment, userId: String) {
            val intent = Intent(context.requireContext(), HeartCareActivity::class.java)
            intent.putExtra("UserId", userId)
            context.startActivityForResult(intent, 1)
        }

        /**
         * The bean is written as fastjson text under EditData, which initView reads back with
         * Gson.
         */
        fun startEdit(context: Fragment, careBean: CareBean) {
            val intent = Intent(context.requireActivity(), HeartCareActivity::class.java)
            intent.putExtra("EditData", JSON.toJSONString(careBean))
            context.startActivityForResult(intent, 1)
        }

    }
}
