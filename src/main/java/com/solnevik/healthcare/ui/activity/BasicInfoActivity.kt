/*
 * One form serves both onboarding and profile editing. The mode is fixed once in initData by
 * whether UserSession already holds user data. It decides the button label, whether the profile is
 * loaded first, and which request the button sends. The sex index, the birthday string and the
 * text inputs are the form's state. The button validates them, and getPramsMap turns the same
 * state into the request body, so the validation must cover every field that map parses.
 */
package com.solnevik.healthcare.ui.activity

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.text.InputFilter
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.solnevik.healthcare.R
import com.solnevik.healthcare.base.BaseHcActivity
import com.solnevik.healthcare.coroutines.LoadingMode
import com.solnevik.healthcare.coroutines.launchHttp
import com.solnevik.healthcare.data.DateUtil
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.util.AnalyticsEvents
import com.solnevik.healthcare.util.ToastUtil
import java.util.Calendar

/**
 * The basic-info form: name, sex (0 male, 1 female), birthday, height and weight. During
 * onboarding it creates the user (nextStep); with a user already saved it loads and edits that
 * profile (initUserData, saveInfoData).
 */
class BasicInfoActivity : BaseHcActivity() {

    /**
     * Index of the chosen dialog item: 0 for 男 and 1 for 女. It matches the label initData sets,
     * which always starts as 男.
     */
    var sex: Int = 0
    /** The chosen birthday as DateUtil.df_yyyy_MM_dd_chinese text; empty until chosen. */
    var birthday: String = ""
    /**
     * Set once in initData; true when a saved user exists, which switches the button to saving the
     * profile.
     */
    private var editing = false

    override fun getLayoutRes(): Int = R.layout.activity_basic_info

    override fun initData() {
        editing = UserSession.instance.getUserData() != null
        findViewById<TextView>(R.id.sex_tv).text = "男"
        setNameEditLimit()
        if (editing) {
            findViewById<TextView>(R.id.tv_basic_next).text = "保存"
            // A load failure shows a generic network toast and leaves the form with whatever was
            // already in it.
            lifecycleScope.launchHttp({ initUserData() }, { ToastUtil.show("网络错误") }, LoadingMode.NORMAL_LOADING, mRlDelegate)
        } else {
            findViewById<TextView>(R.id.tv_basic_next).text = "下一步"
            AnalyticsEvents.logStartBasicImpression()
        }
    }

    override fun initListener() {
        val sexTv = findViewById<TextView>(R.id.sex_tv)
        sexTv.setOnClickListener {
            AlertDialog.Builder(this).setItems(arrayOf("男", "女")) { _, which ->
                sex = which
                sexTv.text = if (which == 1) "女" else "男"
            }.show()
        }
        val birthdayTv = findViewById<TextView>(R.id.birthday_tv)
        birthdayTv.setOnClickListener {
            val calendar = Calendar.getInstance()
            // A chosen birthday reopens the picker on that date; the !! assumes birthday holds
            // text in the formatter's pattern, as the picker writes it. Otherwise the picker opens
            // on 1 January 1990.
            if (birthday.isNotEmpty()) calendar.time = DateUtil.df_yyyy_MM_dd_chinese.parse(birthday)!!
            else calendar.set(1990, Calendar.JANUARY, 1)
            DatePickerDialog(this, { _, year, month, day ->
                calendar.set(year, month, day)
                birthday = DateUtil.df_yyyy_MM_dd_chinese.format(calendar.time)
                birthdayTv.text = birthday
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        }
        findViewById<TextView>(R.id.tv_basic_next).setOnClickListener {
            // Height and weight must be whole numbers: the request and saveInfoResult read them so.
            if (findViewById<EditText>(R.id.name_edt).text.isBlank() || birthday.isEmpty() ||
                findViewById<EditText>(R.id.stature_edt).text.toString().toIntOrNull() == null ||
                findViewById<EditText>(R.id.weight_edt).text.toString().toIntOrNull() == null
            ) {
                ToastUtil.show("请填写完整的基本信息")
                return@setOnClickListener
            }
            if (editing) {
                lifecycleScope.launchHttp({ saveInfoData() }, { ToastUtil.show("网络错误") }, LoadingMode.NORMAL_LOADING, mRlDelegate)
            } else {
                AnalyticsEvents.logStartBasicClick()
                lifecycleScope.launchHttp({ nextStep() }, { ToastUtil.show("网络错误") }, LoadingMode.NORMAL_LOADING, mRlDelegate)
            }
        }
    }

    /** Names are at most 10 characters; the cursor goes to the end of the name shown. */
    fun setNameEditLimit() {
        val nameEdt = findViewById<EditText>(R.id.name_edt)
        nameEdt.filters = arrayOf(InputFilter.LengthFilter(10))
        nameEdt.setSelection(nameEdt.text.length)
    }

    /** The form as the request body: nickname, sex, height, weight and birth (seconds). */
    fun getPramsMap(): MutableMap<String, Any> {
        val map = mutableMapOf<String, Any>(
            "nickname" to findViewById<EditText>(R.id.name_edt).text.toString(),
            "sex" to sex,
            "height" to findViewById<EditText>(R.id.stature_edt).text.toString().toInt(),
            "weight" to findViewById<EditText>(R.id.weight_edt).text.toString().toInt()
        )
        // Date.time is in milliseconds, so integer division by 1000 gives epoch seconds; for
        // example, 631123200000 becomes 631123200.
        map["birth"] = DateUtil.df_yyyy_MM_dd_chinese.parse(birthday)!!.time / 1000
        return map
    }
}
