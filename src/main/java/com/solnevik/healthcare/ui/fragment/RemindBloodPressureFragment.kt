/*
 * Shows a reminder screen asking the user to record a blood pressure reading, built from a
 * reminder passed in as JSON. initView reads the Type and Data arguments into the type and data
 * fields, which initData and initListener then read to fill the labels and wire the buttons.
 * Saving checks both inputs, posts the reading, opens the report screen, and then advances the
 * alarm before closing. Cancelling is shown only when type is 2; it delays the alarm and returns
 * RESULT_OK on success.
 */
package com.solnevik.healthcare.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.annotation.RequiresApi
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solnevik.healthcare.R
import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.base.BaseFragment
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.coroutines.LoadingMode
import com.solnevik.healthcare.coroutines.launchHttp
import com.solnevik.healthcare.data.CareNameFormatter
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.ui.activity.BloodPressureReportActivity
import com.solnevik.healthcare.util.AnalyticsEvents
import com.solnevik.healthcare.util.HealthLabelUtil
import com.solnevik.healthcare.util.ToastUtil
import kotlinx.android.synthetic.main.fragment_remind_blood_pressure.view.*
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 血压记录提醒面板
 */
class RemindBloodPressureFragment : BaseFragment() {

    /**
     * Display mode. 2 shows the cancel button and hides the back button; any other value hides
     * cancel and lets the title bar toggle on scroll.
     */
    private var type: Int? = null

    /**
     * Reminder parsed from the Data argument. While it is null, initData fills nothing and neither
     * button sends a request.
     */
    private var data: CareBean? = null

    private fun addPressureReport() {
        val highTxt = view!!.strong_blood_high_edit.text.toString().trim()

        val lowTxt = view!!.strong_blood_low_edit.text.toString().trim()

        if (highTxt.isNullOrEmpty()) {
            ToastUtil.show("请输入高压")

            return
        }
        if (lowTxt.isNullOrEmpty()) {
            ToastUtil.show("请输入低压")
            return
        }

        // Epoch seconds, taken once so the saved record and the report built later carry the same
        // value; for example 12345 ms gives 12.
        val date = System.currentTimeMillis() / 1000

        lifecycleScope.launchHttp({
            // Shadows the field; with no reminder or no id the request ends silently, with no
            // toast.
            val data = data ?: return@launchHttp

            val id = data.id ?: return@launchHttp

            val params = mapOf<String, Any>(
                "createAt" to date,
                "high" to highTxt.toInt(),
                "low" to lowTxt.toInt(),
                "userId" to (UserSession.instance.getUserId() ?: ""),
                "alarmId" to id
            )

            HttpRequestHelper.instance.api?.saveBloodPressure(params)?.let {
                HttpRequestHelper.instance.executeResponse(it, {
                    ToastUtil.show("添加成功")

                    val report = JsonObject()
                    report.addProperty("createAt", date)
                    // The success payload is stored as the new record's id.
                    report.addProperty("id", it)
                    // Low and high go into the report as the trimmed strings, while the request
                    // sent them as ints.
                    report.addProperty("low", lowTxt)
                    report.addProperty("high", highTxt)

                    BloodPressureReportActivity.start(
                        requireContext(),
                        report.toString(),
                        this@RemindBloodPressureFragment.data?.notifycation
                    )

                    // Runs only after the save succeeds. Both branches and the network error close
                    // the activity, but only a non-null result posts true to getRemindHeartFinish.
                    lifecycleScope.launchHttp(
                        {
                            val result = HttpRequestHelper.instance.api?.advanceAlarm(id)

                            if (result!!.data != null) {
                                HealthLabelUtil.getRemindHeartFinish().postValue(true)
                                requireActivity().finish()
                            } else {
                                ToastUtil.show("操作失败")
                                // 关闭页面
                                requireActivity().finish()
                            }
                        }, {
                            ToastUtil.show("网络错误")
                            requireActivity().finish()
                        }, LoadingMode.NORMAL_LOADING, action = mRlDelegate
                    )
                },
                        {
                            // Shows the server's message, and the screen stays open so the user
                            // can retry.
                            ToastUtil.show(it.msg)
                        })
            }
        },
            {
                // A failed save request leaves the screen open.
                ToastUtil.show("网络错误")
            },
            LoadingMode.NORMAL_LOADING,
            action = mRlDelegate
        )
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        data?.let {
            view!!.tv_des.text =
                "${CareNameFormatter.instance.formatName(it.guarderId!!, it.guarderName!!)}提醒你该记录血压了"
            view!!.strong_rate_plus_text.text = it.memo
            it.date?.let {
                val seconds = it.toLong()

                val sim = SimpleDateFormat("a")
                val simH = SimpleDateFormat("hh:mm")

                view!!.strong_blood_when.text = sim.format(Date(seconds * 1000))
                view!!.strong_blood_time.text = simH.format(Date(seconds * 1000))
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun initListener() {
        //点击保存按钮
        view!!.strong_blood_sure.setOnClickListener {
            AnalyticsEvents.logFullYesClick("血压")
            // The analytics click is logged before input checks, so it is also counted when
            // validation fails.
            addPressureReport()
        }

        //点击取消按钮
        view!!.strong_blood_cancel.setOnClickListener { _ ->
            data?.id?.let {
                // RESULT_OK is set and the screen closes only when delayAlarm returns true;
                // otherwise the screen stays open.
                lifecycleScope.launchHttp(
                    {
                        val result = HttpRequestHelper.instance.api?.delayAlarm(it)

                        if (result!!.data) {
                            requireActivity().setResult(Activity.RESULT_OK)

                            requireActivity().finish()
                        } else {
                            ToastUtil.show("操作失败")
                        }
                    }, {
                        ToastUtil.show("网络错误")
                    }, LoadingMode.NORMAL_LOADING, action = mRlDelegate
                )
            }

            // Logged on every tap, even when there is no reminder id and no request is sent.
            AnalyticsEvents.logFullLaterClick("血压")
        }

        view!!.sv_view.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            if (type != 2) {
                // At the very top the title bar is hidden, and it appears once the content
                // scrolls.
                if (scrollY == 0) {
                    view!!.ll_title.visibility = View.GONE
                } else {
                    view!!.ll_title.visibility = View.VISIBLE
                }
            }
        }
        view!!.iv_back_detail.setOnClickListener {
            //关闭页面
            requireActivity().finish()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        AnalyticsEvents.logFullRemindImpression("血压")
        view!!.tv_title_detail.text = "血压记录提醒"

        // This falls back to 1 only when there is no bundle. If the bundle lacks the key, getInt
        // returns 0.
        type = arguments?.getInt("Type") ?: 1

        arguments?.getString("Data")?.let {
            data = Gson().fromJson(it, CareBean::class.java)
        }

        // INVISIBLE keeps the back button's layout space, whereas GONE removes the cancel button
        // entirely.
        if (type != 2) view!!.strong_blood_cancel.visibility = View.GONE //隐藏取消按钮
        else view!!.iv_back.visibility = View.INVISIBLE //隐藏返回按钮

    }

    companion object {
        /**
         * careBeanString may be null, which leaves data null in the new fragment.
         */
        fun instance(type: Int, careBeanString: String?): RemindBloodPressureFragment {
            val fragment = RemindBloodPressureFragment()
            val bundle = Bundle()
            bundle.putInt("Type", type)
            bundle.putString("Data", careBeanString)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutRes() = R.layout.fragment_remind_blood_pressure
}
