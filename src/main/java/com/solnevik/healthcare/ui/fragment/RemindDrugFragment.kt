/*
 * Shows a full-screen medication reminder built from a CareBean passed as JSON in the arguments,
 * and lets the user confirm it or postpone it. initView parses the arguments and sets which
 * buttons show. initData fills the text fields from the parsed bean. Both initData and the click
 * listeners read `data`, which is set only in initView, so initView must run before them. The
 * confirm and later buttons each call the server and finish the host activity on success.
 */
package com.solnevik.healthcare.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.BusUtils
import com.google.gson.Gson
import com.solnevik.healthcare.R
import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.base.BaseFragment
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.bean.HomeJumpWrapper
import com.solnevik.healthcare.coroutines.LoadingMode
import com.solnevik.healthcare.coroutines.launchHttp
import com.solnevik.healthcare.data.CareNameFormatter
import com.solnevik.healthcare.util.AnalyticsEvents
import com.solnevik.healthcare.util.HealthLabelUtil
import com.solnevik.healthcare.util.ToastUtil
import kotlinx.android.synthetic.main.fragment_remind_drug.*
import java.text.SimpleDateFormat
import java.util.Date

class RemindDrugFragment : BaseFragment() {
    private var type: Int? = null
    private var data: CareBean? = null

    companion object {
        /**
         * The "Data" value is the bean serialized to JSON. If it is null, the fragment has no
         * bean, so no fields are filled and both buttons only log analytics.
         */
        fun instance(type: Int, data: String?): RemindDrugFragment {
            val fragment = RemindDrugFragment()
            val bundle = Bundle()
            bundle.putInt("Type", type)
            bundle.putString("Data", data)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_remind_drug
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // guarderId and guarderName are force-unwrapped, so a bean missing either one throws here.
        data?.let {
            tv_des.text =
                CareNameFormatter.instance.formatName(it.guarderId!!, it.guarderName!!) + "提醒你该吃药了"

            // date is stored in seconds
            it.date?.let { date ->
                val sdfA = SimpleDateFormat("a")
                val sdf = SimpleDateFormat("hh:mm")
                val seconds = date.toLong()
                // The stored seconds are multiplied by 1000 to get milliseconds for Date. The "a"
                // pattern gives the AM/PM marker and "hh" a 12-hour clock, both in the device's
                // default time zone and locale.
                strong_drug_when.text = sdfA.format(Date(seconds * 1000L))
                strong_drug_time.text = sdf.format(Date(seconds * 1000L))
            }

            strong_drug_drug_text.text =
                if (it.memo == null || it.memo!!.isEmpty()) "无" else it.memo
            // Only the first pill is shown. A null or empty list leaves both fields at their
            // layout defaults.
            if (it.pills != null) {
                if (it.pills!!.isNotEmpty()) {
                    strong_drug_name_text.text = it.pills!![0].name ?: ""
                    strong_drug_count_text.text = it.pills!![0].dose ?: ""
                }
            }

            // A null isFinish counts as unfinished, so the buttons stay visible.
            if (it.isFinish == true) {
                strong_drug_sure.visibility = View.GONE
                strong_drug_cancel.visibility = View.GONE
            }

        }
    }

    override fun initListener() {

        strong_drug_sure.setOnClickListener {
            data?.let {
                it.id?.let { id ->
                    lifecycleScope.launchHttp({
                        val result =
                            HttpRequestHelper.instance.api!!.advanceAlarm(id)
                        // Confirm treats any non-null result as success, while postpone needs
                        // exactly true. No result code is set before finishing here.
                        if (result.data != null) {
                            if (data?.notifycation == true) {
                                BusUtils.post(
                                    "SHOW_CARE",
                                    HomeJumpWrapper(1)
                                )
                            }
                            HealthLabelUtil.getRemindHeartFinish().postValue(true)
                            requireActivity().finish()

                        } else {
                            ToastUtil.show("操作失败")
                        }
                    }, {
                        ToastUtil.show("网络错误")
                    }, LoadingMode.NORMAL_LOADING, mRlDelegate)
                }
            }
            // This is logged on every tap, even when there is no bean or id to send.
            AnalyticsEvents.logFullYesClick("吃药")
        }

        strong_drug_cancel.setOnClickListener {
            AnalyticsEvents.logFullLaterClick("吃药")
            data?.let {
                it.id?.let { id ->
                    lifecycleScope.launchHttp({
                        val result =
                            HttpRequestHelper.instance.api!!.delayAlarm(id)
                        // RESULT_OK lets the launching activity tell that the reminder was
                        // postponed.
                        if (result.data == true) {
                            requireActivity().setResult(Activity.RESULT_OK)
                            requireActivity().finish()
                        } else {
                            ToastUtil.show("操作失败")
                        }
                    }, {
                        ToastUtil.show("网络错误")
                    }, LoadingMode.NORMAL_LOADING, mRlDelegate)
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        BusUtils.register(this)
        AnalyticsEvents.logFullRemindImpression("吃药")
        // Bundle.getInt returns 0 for a missing key, so the fallback of 1 applies only when there
        // are no arguments at all. Only type 2 shows the later button, and it hides the back icon
        // instead.
        type = arguments?.getInt("Type") ?: 1
        arguments?.getString("Data")?.let {
            data = Gson().fromJson(it, CareBean::class.java)
        }
        if (type != 2) {
            strong_drug_cancel.visibility = View.GONE
        } else {
            iv_back.visibility = View.INVISIBLE
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the BusUtils.register call in initView.
        BusUtils.unregister(this)
    }
}
