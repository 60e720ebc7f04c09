/*
 * Shows a full-screen heart rate reminder from the arguments set by instance. initView parses the
 * type and the reminder JSON into the fields, fills the texts, and shows either the later button
 * or iv_back. The listeners read those fields only when a button is tapped or the page scrolls.
 * Confirm opens HeartRateHomeActivity for the reminder id, later asks the server to delay the
 * reminder, and the back arrow closes the host activity.
 */
package com.solnevik.healthcare.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.solnevik.healthcare.R
import com.solnevik.healthcare.base.BaseFragment
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.coroutines.LoadingMode
import com.solnevik.healthcare.coroutines.launchHttp
import com.solnevik.healthcare.data.CareNameFormatter
import com.solnevik.healthcare.ui.activity.HeartRateHomeActivity
import com.solnevik.healthcare.util.AnalyticsEvents
import com.solnevik.healthcare.util.ToastUtil
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Both fields stay null until initView runs.
 */
class RemindHeartRateFragment : BaseFragment() {
    /**
     * Only 2 is tested: it shows the later button, hides iv_back and stops the title from
     * following the scroll.
     */
    private var type: Int? = null
    /**
     * Stays null without a Data argument; the confirm button then passes a null id and the later
     * button sends nothing.
     */
    private var data: CareBean? = null

    override fun getLayoutRes(): Int {
        return R.layout.fragment_remind_heart_rate
    }

    override fun initData() {

    }

    companion object {
        /**
         * The "Type" and "Data" keys must match those read in initView; careBeanString is CareBean
         * JSON and may be null.
         */
        fun instance(type: Int, careBeanString: String?): RemindHeartRateFragment {
            val fragment = RemindHeartRateFragment()
            val bundle = Bundle()
            bundle.putInt("Type", type)
            // A null string is stored as null, which initView skips.
            bundle.putString("Data", careBeanString)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * View.setOnScrollChangeListener exists only from API 23.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun initListener() {
        requireView().findViewById<TextView>(R.id.strong_rate_sure).setOnClickListener {
            AnalyticsEvents.logFullYesClick("心率")
            // The second argument is null; only the reminder id is passed.
            HeartRateHomeActivity.start(requireContext(), null, data?.id)
        }
        requireView().findViewById<TextView>(R.id.strong_rate_cancel).setOnClickListener {
            // Without data or an id no request is sent, but the click is still logged.
            data?.id?.let { id ->
                launchHttp(lifecycleScope, {
                    // A null api gives a null result here.
                    val result = HttpRequestHelper.instance.api?.delayAlarm(id)
                    // On success the caller gets RESULT_OK and this screen closes.
                    if (result!!.data == true) {
                        requireActivity().setResult(Activity.RESULT_OK)
                        requireActivity().finish()
                    } else {
                        ToastUtil.show("操作失败")
                    }
                }, {
                    // Any failure shows a generic toast and leaves the screen open.
                    ToastUtil.show("网络错误")
                }, LoadingMode.NORMAL_LOADING, mRlDelegate)
            }
            // Logged right after the request is launched, before its result arrives.
            AnalyticsEvents.logFullLaterClick("心率")
        }
        requireView().findViewById<ScrollView>(R.id.sv_view).setOnScrollChangeListener { _, _, scrollY, _, _ ->
            if (type != 2) {
                // For example, scrolling to 120 shows the title row, and returning to 0 hides it.
                if (scrollY == 0) {
                    requireView().findViewById<LinearLayout>(R.id.ll_title).visibility = View.INVISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.ll_title).visibility = View.VISIBLE
                }
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_back_detail).setOnClickListener {
            // Finishes the host activity itself, not just this fragment.
            requireActivity().finish()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        AnalyticsEvents.logFullRemindImpression("心率")
        requireView().findViewById<TextView>(R.id.tv_title_detail).text = "心率测量提醒"
        // getInt yields 0 for a missing key, so 1 applies only when the fragment has no arguments
        // at all.
        type = arguments?.getInt("Type") ?: 1
        // Gson fills a CareBean from the JSON only when the argument is present.
        arguments?.getString("Data")?.let {
            data = Gson().fromJson(it, CareBean::class.java)
        }
        data?.apply {
            // guarderId and guarderName must be set whenever data is, as !! throws otherwise.
            requireView().findViewById<TextView>(R.id.tv_des).text = "${CareNameFormatter.instance.formatName(guarderId!!, guarderName!!)}提醒你该检测心率了"
            // Without a date, both time texts keep their layout values.
            date?.let {
                // With no locale given, both formats use the device's default locale and time
                // zone.
                val wh = SimpleDateFormat("a")
                val time = SimpleDateFormat("hh:mm")
                // date is in seconds and Date takes milliseconds, so 1 becomes 1000. Pattern "a"
                // gives only the AM/PM marker and "hh:mm" the 12-hour clock, so 15:05 shows as the
                // PM marker and "03:05".
                requireView().findViewById<TextView>(R.id.strong_rate_when).text = wh.format(Date(it * 1000))
                requireView().findViewById<TextView>(R.id.strong_rate_time).text = time.format(Date(it * 1000))
            }
            // A null or empty memo shows 无.
            requireView().findViewById<TextView>(R.id.strong_rate_plus_text).text=if(memo.isNullOrEmpty()) "无" else memo
        }
        // Only type 2 offers the later button, and it hides iv_back instead.
        if (type != 2) {
            requireView().findViewById<TextView>(R.id.strong_rate_cancel).visibility = View.GONE
        } else {
            // INVISIBLE keeps the arrow's space in the layout.
            requireView().findViewById<ImageView>(R.id.iv_back).visibility = View.INVISIBLE
        }
    }


}
