/*
 * Creates or edits a custom reminder: the companion starts it for result with either a target user
 * id or a JSON-serialized CareBean, and initView restores whichever arrived. A non-null careBean
 * means edit mode, and initData copies it into the form and into repeats. The save button and the
 * back-press dialog both go through getParam and then addAlarm or editAlarm via launchHttp.
 * showSuccess then returns the contact id as RESULT_OK.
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
import com.solnevik.healthcare.util.AppUtils
import com.solnevik.healthcare.util.HealthLabelUtil
import com.solnevik.healthcare.util.AnalyticsEvents
import com.solnevik.healthcare.util.ToastUtil
import com.solnevik.healthcare.view.DatePickView
import com.solnevik.healthcare.view.dialog.ConfirmDialog
import com.solnevik.healthcare.view.dialog.SaveChangesDialog
import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.google.gson.JsonArray

/**
 * 自定义守护提醒
 * */

class CustomCareActivity : BaseHcActivity() {

    /**
     * Non-null only when started through startEdit; every add-versus-edit branch tests this field.
     */
    private var careBean: CareBean? = null
    /**
     * Only checkIsEdit sets it, and onBackPressed reads it right afterwards to decide whether to
     * show the save dialog.
     */
    private var isEdit: Boolean = false
    internal var selectedWeek: JsonArray? = null
    /**
     * Weekday indexes 0 to 6, so a new reminder repeats every day by default; getParam sends this
     * same list object.
     */
    internal val repeats = mutableListOf<Int>(0, 1, 2, 3, 4, 5, 6)

    /**
     * Target user for a new reminder; it stays empty in edit mode, and showSuccess picks its
     * branch by that.
     */
    private var userId: String = ""


    companion object {
        fun start(context: Fragment, userId: String) {
            val intent = Intent(context.requireContext(), CustomCareActivity::class.java)
            intent.putExtra("UserId", userId)
            context.startActivityForResult(intent, 1)
        }

        fun startEdit(context: Fragment, careBean: CareBean) {
            val intent = Intent(context.requireActivity(), CustomCareActivity::class.java)
            // Serialized with fastjson but parsed with Gson in initView, so CareBean must map the
            // same way under both.
            intent.putExtra("EditData", JSON.toJSONString(careBean))
            context.startActivityForResult(intent, 1)
        }
    }

    override fun initData() {
        // Runs only in edit mode; a new reminder keeps the layout defaults and the all-days
        // repeats list.
        careBean?.let { careBean ->
            findViewById<EditText>(R.id.et_name).setText(careBean.name)
            findViewById<EditText>(R.id.et_des).setText(careBean.memo)
            careBean.date?.let {
                findViewById<DatePickView>(R.id.dpv_view).setTime(it)
            }
            // A missing or empty list means never repeat, so the local list is emptied to match.
            if (careBean.repeats.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_repeat).text = "永不"
                repeats.clear()
            } else {
                repeats.clear()
                repeats.addAll(careBean.repeats)
                val format = StringBuilder()
                if (selectedWeek == null) {
                    selectedWeek = JsonArray()
                }
                // Each index adds its Chinese weekday label plus a 、 separator; for example, [1,
                // 3] gives two labels, each followed by 、.
                careBean.repeats.forEach {
                    val i = it.toInt()
                    selectedWeek?.add(i)
                    format.append(HealthLabelUtil.getChineseWeekday(i) + "、")
                }
                // Seven entries show 每天, one to six show the labels with the trailing separator
                // cut off, and more than seven leave the text unchanged.
                if (careBean.repeats.size == 7) {
                    findViewById<TextView>(R.id.tv_repeat).text = "每天"
                } else if (careBean.repeats.size in 1..7) {
                    findViewById<TextView>(R.id.tv_repeat).text =
                        format.substring(0, format.length - 1)
                }
            }
        }
    }

    override fun initListener() {
        findViewById<TextView>(R.id.tv_repeat).setOnClickListener(
            RepeatClickListener(
                this
            )
        )
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.tv_button).setOnClickListener {
            AppUtils.hideKeyboard(this)
            // addAlarm runs before the analytics event, which is logged even when getParam rejects
            // an empty name; an empty raw name is logged as 自定义.
            if (careBean == null) {
                addAlarm()
                val etName = findViewById<EditText>(R.id.et_name).text.toString()
                if (etName.isEmpty()) {
                    AnalyticsEvents.logGuardTypePageClick("自定义")
                } else {
                    AnalyticsEvents.logGuardTypePageClick(
                        findViewById<EditText>(
                            R.id.et_name
                        ).text.toString()
                    )
                }
            } else {
                editAlarm()
            }
        }
        findViewById<EditText>(R.id.et_name).addTextChangedListener(NameTextWatcher())
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        findViewById<TextView>(R.id.tv_title).text = "自定义提醒"
        if (intent.hasExtra("UserId")) {
            userId = intent.getStringExtra("UserId")!!
        }
        if (intent.hasExtra("EditData")) {
            careBean = Gson().fromJson(intent.getStringExtra("EditData"), CareBean::class.java)
        }
    }


    override fun getLayoutRes(): Int {
        return R.layout.activity_custom_care
    }

    override fun onBackPressed() {
        // isEdit must be computed first; with changes, one dialog callback leaves through the
        // default back handling and the other saves like the button.
        checkIsEdit()
        AppUtils.hideKeyboard(this)
        if (isEdit) {
            SaveChangesDialog(
                this,
                "是否取消保存您设置的守护提醒？",
                "保存",
                "取消",
                { super.onBackPressed() },
                {
                    if (careBean == null) {
                        addAlarm()
                    } else {
                        editAlarm()
                    }
                }
            ).show()
        } else {
            super.onBackPressed()
        }
    }

    private fun editAlarm() {
        // The form is read before launching, so an empty name still starts launchHttp, but the
        // block sends nothing.
        val param = getParam()
        launchHttp(
            lifecycleScope,
            {
                param?.let { editAlarmRequest(careBean?.id, it, ::showSuccess)(this) }
            },
            SaveAlarmErrorHandler,
            loadingMode = LoadingMode.NORMAL_LOADING, mRlDelegate = mRlDelegate
        )
    }

    private fun getParam(): MutableMap<String, Any>? {
        val memo = findViewById<EditText>(R.id.et_des).text.toString().trim()
        val name = findViewById<EditText>(R.id.et_name).text.toString().trim()
        if (name.isEmpty()) {
            ToastUtil.show("请输入提醒标题")
            return null
        }
        // Rebuilt from the views on each save; alarmType is fixed at 99 and pills is always empty.
        return mutableMapOf(
            "guarderId" to (UserSession.instance.getUserId() ?: ""),
            "guardedId" to (if (careBean == null) userId else careBean?.guardedId ?: ""),
            "name" to name,
            "alarmType" to 99,
            "date" to findViewById<DatePickView>(R.id.dpv_view).getTime(),
            "memo" to memo,
            "repeats" to repeats,
            "pills" to arrayListOf<Int>()
        )
    }

    private fun addAlarm() {
        val param = getParam()
        launchHttp(
            lifecycleScope,
            {
                param?.let { addAlarmRequest(it, ::showSuccess)(this) }
            },
            SaveAlarmErrorHandler,
            loadingMode = LoadingMode.NORMAL_LOADING, mRlDelegate = mRlDelegate
        )
    }

    private fun checkIsEdit() {
        val etName = findViewById<EditText>(R.id.et_name).text.toString().trim()
        val etMemo = findViewById<EditText>(R.id.et_des).text.toString().trim()
        // For a new reminder, only a non-empty trimmed name or memo counts as a change; date and
        // repeats are ignored.
        if (careBean == null) {
            if (etName.isNotEmpty()) {
                isEdit = true
            }
            if (etMemo.isNotEmpty()) {
                isEdit = true
            }
        } else {
            // In edit mode, any difference in date, repeats, memo or name counts; repeats compares
            // in order, so [1, 3] against [3, 1] is a change.
            if (careBean?.date != findViewById<DatePickView>(R.id.dpv_view).getTime()) {
                isEdit = true
            }
            if (careBean?.repeats.orEmpty() != repeats) {
                isEdit = true
            }
            if (etMemo != careBean?.memo) {
                isEdit = true
            }
            if (etName != careBean?.name) {
                isEdit = true
            }
        }
    }

    private fun showSuccess() {
        // New reminder saved: when the target is not the signed-in user, a ConfirmDialog must be
        // confirmed before returning the contact id.
        if (userId.isNotEmpty()) {
            if (UserSession.instance.getUserId() != userId) {
                ConfirmDialog(
                    this,
                    {
                        val intent = Intent()
                        intent.putExtra("contactId", userId)
                        setResult(RESULT_OK, intent)
                        finish()
                    },
                ).show()
            } else {
                val intent = Intent()
                intent.putExtra("contactId", userId)
                setResult(RESULT_OK, intent)
                finish()
            }

        } else if (careBean != null) {
            if (careBean?.guardedId != UserSession.instance.getUserId()) {
                ConfirmDialog(
                    this,
                    {
                        val intent = Intent()
                        intent.putExtra("contactId", careBean?.guardedId)
                        setResult(RESULT_OK, intent)
                        finish()
                    },
                ).show()
            } else {
                val intent = Intent()
                intent.putExtra("contactId", careBean?.guardedId)
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

}
