/*
 * Shows one care reminder, parsed from JSON in the fragment arguments, and lets the user confirm
 * or postpone it through the server. The companion factory packs a type and the JSON into a
 * bundle. initView unpacks them and sets the back arrow and postpone button by type. initData
 * fills the text fields from the parsed bean, and initListener sends the two buttons to
 * advanceAlarm and delayAlarm, which finish the host activity on success. initData and the confirm
 * handler do nothing when no JSON was passed, since both read the data field that initView fills.
 */
package com.solnevik.healthcare.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.BusUtils
import com.google.gson.Gson
import com.solnevik.healthcare.R
import com.solnevik.healthcare.base.BaseFragment
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.bean.HomeJumpWrapper
import com.solnevik.healthcare.coroutines.LoadingMode
import com.solnevik.healthcare.coroutines.launchHttp
import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.data.CareNameFormatter
import com.solnevik.healthcare.util.AnalyticsEvents
import com.solnevik.healthcare.util.HealthLabelUtil
import com.solnevik.healthcare.util.ToastUtil
import java.text.SimpleDateFormat
import java.util.Date

class RemindCustomFragment : BaseFragment() {
    private var type: Int? = null
    private var data: CareBean? = null
    companion object {
        /**
         * A type of 2 keeps the postpone button and hides the back arrow; any other type hides the
         * postpone button. A null careBeanString leaves data null.
         */
        fun instance(type: Int, careBeanString: String?): RemindCustomFragment {
            val fragment = RemindCustomFragment()
            val bundle = Bundle()
            bundle.putInt("Type", type)
            bundle.putString("Data", careBeanString)
            fragment.arguments = bundle
            return fragment
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        val data = data ?: return
        requireView().findViewById<TextView>(R.id.tv_des).text =
            "${CareNameFormatter.instance.formatName(data.guarderId!!, data.guarderName!!)}提醒你"
        // Pattern "a" gives the AM/PM marker and "hh" a 12-hour clock. For example, a date of 90
        // seconds becomes 90000 ms, which in a UTC zone shows AM and 12:01.
        val sdfA = SimpleDateFormat("a")
        val sdf = SimpleDateFormat("hh:mm")
        // date is in seconds
        data.date?.toLong()?.let {
            requireView().findViewById<TextView>(R.id.strong_drug_when).text = sdfA.format(Date(it * 1000))
            requireView().findViewById<TextView>(R.id.strong_drug_time).text = sdf.format(Date(it * 1000))
        }
        requireView().findViewById<TextView>(R.id.strong_drug_drug_text).text =
            if (data.memo.isNullOrEmpty()) "无" else data.memo
        requireView().findViewById<TextView>(R.id.strong_drug_name_text).text = data.name

        // This can override initView: with no date both buttons are removed from the layout, while
        // a finished reminder keeps their space but hides them.
        if (data.date == null) {
            requireView().findViewById<TextView>(R.id.strong_drug_sure).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.strong_drug_cancel).visibility = View.GONE
        } else if (data.isFinish == true) {
            requireView().findViewById<TextView>(R.id.strong_drug_sure).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.strong_drug_cancel).visibility = View.INVISIBLE
        }
    }

    override fun initListener() {
        requireView().findViewById<TextView>(R.id.strong_drug_sure).setOnClickListener {
            val data = data ?: return@setOnClickListener
            val id = data.id ?: return@setOnClickListener
            launchHttp(
                lifecycleScope,
                {
                    // Any non-null data counts as success. The SHOW_CARE bus event is posted only
                    // for notification-launched reminders, before the finish flag is set and the
                    // activity closes.
                    HttpRequestHelper.instance.api?.advanceAlarm(id)!!
                        .let {
                            if (it.data != null) {
                                if (this@RemindCustomFragment.data?.notifycation == true) {
                                    BusUtils.post("SHOW_CARE", HomeJumpWrapper(1))
                                }
                                HealthLabelUtil.getRemindHeartFinish().postValue(true)
                                requireActivity().finish()
                            } else {
                                ToastUtil.show("操作失败")
                            }
                        }
                },
                {
                    // The second lambda runs when the request itself fails, as opposed to a
                    // response without data.
                    ToastUtil.show("网络错误")
                },
                LoadingMode.NORMAL_LOADING,
                mRlDelegate
            )
        }
        requireView().findViewById<TextView>(R.id.strong_drug_cancel).setOnClickListener {
            // The postpone request is skipped when there is no bean or id.
            val id = data?.id
            if (id != null) {
                launchHttp(
                    lifecycleScope,
                    {
                        HttpRequestHelper.instance.api
                            ?.delayAlarm(id)!!
                            .let {
                                // Only a literal true counts as success. RESULT_OK tells the
                                // launching activity that the reminder was postponed.
                                if (it.data == true) {
                                    requireActivity().setResult(Activity.RESULT_OK)
                                    requireActivity().finish()
                                } else {
                                    ToastUtil.show("操作失败")
                                }
                            }
                    },
                    {
                        ToastUtil.show("网络错误")
                    },
                    LoadingMode.NORMAL_LOADING,
                    mRlDelegate
                )
            }
            // This is logged on every tap, even when no request is sent.
            AnalyticsEvents.logFullLaterClick("自定义")

        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        BusUtils.register(this)
        // The fallback to 1 applies only when arguments is null, since getInt returns 0 for a
        // bundle without Type.
        type = arguments?.getInt("Type") ?: 1
        arguments?.getString("Data")?.let {
            data = Gson().fromJson(it, CareBean::class.java)
        }
        if (type == 2) {
            requireView().findViewById<ImageView>(R.id.iv_back).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.strong_drug_cancel).visibility = View.GONE

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView.
        BusUtils.unregister(this)
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_remind_custom
    }
}
