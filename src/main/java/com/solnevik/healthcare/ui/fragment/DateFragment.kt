/*
 * Shows the care reminders for a day picked on a week calendar and lets the user add, edit,
 * finish, ignore or delete them. The picked day is kept as seconds in dateTime and refetched
 * through getJob whenever the calendar, pull-to-refresh, MessageCenter, the heart-finish signal or
 * a returning editor asks for it. The fetched items fill mAdapter, and showEmpty reads its size
 * and dateTime to choose the empty view. On first data load it may also ask for calendar
 * permissions, remembering the outcome under the "user_calendar" key.
 */
package com.solnevik.healthcare.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.drakeet.multitype.MultiTypeAdapter
import com.solnevik.healthcare.R
import com.solnevik.healthcare.base.BaseViewModelFragment
import com.solnevik.healthcare.bean.AddCareBean
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.bean.ContactBean
import com.solnevik.healthcare.coroutines.LoadingMode
import com.solnevik.healthcare.coroutines.launchHttp
import com.solnevik.healthcare.coroutines.launchHttpJob
import com.solnevik.healthcare.data.KeyValueStore
import com.solnevik.healthcare.data.MessageCenter
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.ui.activity.BloodCareActivity
import com.solnevik.healthcare.ui.activity.CustomCareActivity
import com.solnevik.healthcare.ui.activity.HeartCareActivity
import com.solnevik.healthcare.ui.activity.HomeCareViewModel
import com.solnevik.healthcare.ui.activity.MedicineCareActivity
import com.solnevik.healthcare.util.AnalyticsEvents
import com.solnevik.healthcare.util.HealthLabelUtil
import com.solnevik.healthcare.util.ToastUtil
import com.solnevik.healthcare.view.WeekCalenderView
import com.solnevik.healthcare.view.binder.SelfCareBinder
import com.solnevik.healthcare.view.care.CareItemViewBinder
import com.solnevik.healthcare.view.dialog.PermissionDeniedDialog
import com.solnevik.healthcare.view.dialog.RationaleDialog
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.fragment_date.*
import kotlinx.coroutines.GlobalScope

/*
日期Fragment
 */
class DateFragment : BaseViewModelFragment<HomeCareViewModel>() {

    /**
     * Start of the selected day, in seconds not milliseconds; isToday and showEmpty multiply it by
     * 1000.
     */
    internal var dateTime: Long = 0L
    /**
     * Day-of-week index reported by the week calendar for the current selection.
     */
    internal var weekIndex: Int = 0
    /**
     * Shared by the list and showEmpty, which decides emptiness from its item count.
     */
    internal val mAdapter = MultiTypeAdapter()

    // 观察数据变化
    override fun startObserve() {
        MessageCenter.instance.observerData(this, Observer {
            if (it != null) {
                // Only extra types 1 and 4 trigger a reload, with the spinner shown first; a
                // missing or other type is ignored.
                when (it.extra["type"]?.toInt()) {
                    1 -> {
                        srl_layout.isRefreshing = true
                        getJob()
                    }
                    4 -> {
                        srl_layout.isRefreshing = true
                        getJob()
                    }
                }
            }
        })
        // A finished heart reminder reloads the list quietly, without turning on the refresh
        // spinner.
        HealthLabelUtil.getRemindHeartFinish().observe(this, Observer {
            getJob()
        })
    }

    // 初始化View
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        srl_layout.setColorSchemeColors(Color.parseColor("#45D4B4"))
        noticeAnim()
        registerAdapter()
        rv_date_care.run {
            layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            val animator = itemAnimator
            // All animation durations are zeroed and change animations disabled so reloaded rows
            // redraw in place instead of animating.
            animator?.changeDuration = 0
            animator?.addDuration = 0
            animator?.removeDuration = 0
            animator?.moveDuration = 0
            (itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false
            adapter = mAdapter
        }

        srl_layout.setOnRefreshListener {
            getJob()
        }

        wcv_view.setOnItemClickListener(object : WeekCalenderView.WeekAdapter.ItemClickListener {
            override fun onItemClick(time: Long, dayOfWeek: Int, position: Int) {
                AnalyticsEvents.logTodoDateClick(position)
                weekIndex = dayOfWeek
                // The calendar reports milliseconds; dividing by 1000 keeps dateTime in seconds as
                // the rest of the class expects.
                dateTime = time / 1000
                // The add button and label show only for today; the notice icon is hidden for
                // other days but not shown again on returning to today.
                if (isToday(dateTime)) {
                    iv_button.visibility = View.VISIBLE
                    tv_name.visibility = View.VISIBLE
                } else {
                    iv_button.visibility = View.INVISIBLE
                    tv_name.visibility = View.INVISIBLE
                    iv_add_notice.visibility = View.INVISIBLE
                }
                getJob()
            }
        })
        // Seeds the selection from the calendar's current day so the first getJob has a date to
        // use.
        weekIndex = wcv_view.getWeekIndex()
        val time = wcv_view.getTimeMill()
        dateTime= time / 1000
    }

    // 初始化数据
    override fun initData() {
        srl_layout.isRefreshing = true
        getJob()
        userCalendar()
    }

    // 初始化点击事件
    override fun initListener() {
        iv_button.setOnClickListener(DateFragmentClickListener(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            getJob()
        }
    }

    /**
     * The rationale dialog appears only while "user_calendar" has never been stored; once "true"
     * or "false" is saved it is skipped.
     */
    private fun userCalendar() {
        val value = KeyValueStore.instance.getString("user_calendar")
        if (TextUtils.isEmpty(value)) {
            RationaleDialog(requireContext(), {
                requestPermission()
            }, {}).show()
        }
    }

    private fun requestPermission() {
        // If either calendar permission is missing both are requested together with request code
        // 100; only when both are already granted is "true" stored.
        if (ContextCompat.checkSelfPermission(
                requireContext(), Manifest.permission.WRITE_CALENDAR
            ) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                requireContext(), Manifest.permission.READ_CALENDAR
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.READ_CALENDAR,
                    Manifest.permission.WRITE_CALENDAR
                ), 100
            )
        } else {
            KeyValueStore.instance.putString("user_calendar", "true")
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The request code is not checked here, so any permission result in this fragment goes
        // through this branch.
        if (PackageManager.PERMISSION_DENIED in grantResults) {
            // When the system will no longer show a rationale for either permission, the denied
            // dialog is shown and "false" stored; a plain denial with rationale still allowed
            // stores nothing, so the rationale dialog returns next time.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_CALENDAR) || !shouldShowRequestPermissionRationale(
                    Manifest.permission.WRITE_CALENDAR
                )
            ) {
                PermissionDeniedDialog(
                    activity!!,
                    true,
                    PermissionResultCallback
                ).showWithPermission(
                    Manifest.permission.WRITE_CALENDAR
                )
                KeyValueStore.instance.putString("user_calendar", "false")
            }
        } else {
            KeyValueStore.instance.putString("user_calendar", "true")
        }
    }

    /*
    是否是当天日期 传入的时间戳是秒
     */
    internal fun isToday(dateSeconds: Long): Boolean {
        // Builds today's start and end as text, parses them back to millis, and tests whether the
        // given seconds fall between them inclusive. Example: if today begins at B ms, an input of
        // B/1000 + 3600 becomes B + 3600000, which lies within B..B + 86399000, giving true.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val today = sdf.format(Date())
        val todayEnd = "$today 23:59:59"
        val todayBegin = "$today 00:00:00"
        val sdf2 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val dateEnd = sdf2.parse(todayEnd)
        val dateBegin = sdf2.parse(todayBegin)
        val dateBe = dateBegin.time
        val dateE = dateEnd.time
        val date = dateSeconds * 1000
        return dateBe <= date && dateE >= date
    }

    // 设置添加提示动画
    private fun noticeAnim() {
        // An empty "db_add" value plays the scale animation on the add hint; any stored value
        // hides the hint entirely.
        val value = KeyValueStore.instance.getString("db_add")
        if (value.isNullOrEmpty()) {
            val animation = AnimationUtils.loadAnimation(requireContext(), R.anim.notice_scale_anim)
            iv_add_notice.startAnimation(animation)
        } else {
            iv_add_notice.visibility = View.GONE
        }
    }

    //注册要显示的item
    private fun registerAdapter() {
        with(mAdapter) {
            // Each CareBean can be drawn by either binder; CareTypeLinker picks one per item, and
            // SelfCareBinder sends its row actions back here through CareOperateListener.
            register(CareBean::class)
                .to(
                    CareItemViewBinder(),
                    SelfCareBinder(CareOperateListener(this@DateFragment))
                )
                .withKotlinClassLinker(CareTypeLinker)
        }
    }

    internal fun deleteAlarm(pos: Int, alarmId: String, unique: Int) {
        // Runs in GlobalScope, so unlike ignoreAlarm and finishAlarm the delete is not cancelled
        // when the fragment's lifecycle ends.
        launchHttpJob(
            GlobalScope,
            { DeleteAlarmTask(this@DateFragment, alarmId, unique, pos).execute() },
            DeleteAlarmError,
            LoadingMode.NONE,
            mRlDelegate = mRlDelegate
        )
    }

    internal fun ignoreAlarm(pos: Int, alarmId: String) {
        launchHttp(
            lifecycleScope,
            { ignoreAlarmRequest(alarmId, pos) },
            IgnoreAlarmNetworkError,
            LoadingMode.NONE,
            mRlDelegate = mRlDelegate
        )
    }

    internal fun finishAlarm(alarmId: String, pos: Int) {
        launchHttp(
            lifecycleScope,
            { FinishAlarmTask(this@DateFragment, alarmId, pos).execute() },
            FinishAlarmError,
            LoadingMode.NONE,
            mRlDelegate = mRlDelegate
        )
    }

    internal fun editAlarm(careBean: CareBean) {
        // Opens the editor matching the alarm type; type 99 goes to the custom editor and any
        // other unmatched type does nothing.
        when (careBean.alarmType) {
            HealthLabelUtil.ALARM_MEDICINE -> {
                MedicineCareActivity.startEdit(this@DateFragment, careBean)
            }
            HealthLabelUtil.ALARM_BLOOD_PRESSURE -> {
                BloodCareActivity.startEdit(this@DateFragment, careBean)
            }
            HealthLabelUtil.ALARM_HEART_RATE -> {
                HeartCareActivity.startEdit(this@DateFragment, careBean)
            }
            99 -> {
                CustomCareActivity.startEdit(this@DateFragment, careBean)
            }
        }
    }

    private fun getJob() {
        // On failure the spinner is stopped and showEmpty runs against whatever items the adapter
        // still holds.
        launchHttp(lifecycleScope, { fetchHomeAlarm() }, {
            ToastUtil.show("网络请求失败")
            srl_layout.isRefreshing = false
            showEmpty()
        }, LoadingMode.NONE, mRlDelegate = mRlDelegate)
    }

    // 展示空界面
    internal fun showEmpty() {
        // A list holding a single item counts as empty, the same as no items.
        if (mAdapter.items.size == 1 || mAdapter.items.isEmpty()) {
            rl_empty.visibility = View.VISIBLE
            val nowMillis = System.currentTimeMillis()
            // A selection at or after the current second gets the add prompt. Example: dateTime is
            // today's start, earlier than now, so it falls to the date-string check below, which
            // matches today and also gives the add prompt; any earlier day gets the other text.
            if (nowMillis / 1000 <= dateTime) {
                tv_empty_text.text = "还没有提醒事项，快去添加吧"
            } else {
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                val today = sdf.format(Date())
                if (today == sdf.format(java.sql.Date(dateTime * 1000))) {
                    tv_empty_text.text = "还没有提醒事项，快去添加吧"
                } else {
                    tv_empty_text.text = "暂无数据"
                }
            }
        } else {
            rl_empty.visibility = View.INVISIBLE
        }
    }

    // 不同类型去添加提醒
    internal fun goTargetPage(contactBean: ContactBean?, bean: AddCareBean) {
        // Medicine, blood pressure and heart rate need a non-null contact, yet only medicine
        // passes it on; blood and heart pass the signed-in user id instead, and type 99 needs no
        // contact at all.
        when (bean.type) {
            HealthLabelUtil.ALARM_MEDICINE -> {
                if (contactBean != null) {
                    MedicineCareActivity.start(this@DateFragment, contactBean)
                    AnalyticsEvents.logGuardTypePageImpression("吃药")
                }
            }
            HealthLabelUtil.ALARM_BLOOD_PRESSURE -> {
                if (contactBean != null) {
                    // getUserId must be non-null here, otherwise the !! throws a
                    // NullPointerException.
                    BloodCareActivity.start(this@DateFragment, UserSession.instance.getUserId()!!)
                    AnalyticsEvents.logGuardTypePageImpression("血压")
                }
            }
            HealthLabelUtil.ALARM_HEART_RATE -> {
                if (contactBean != null) {
                    HeartCareActivity.start(this@DateFragment, UserSession.instance.getUserId()!!)
                    AnalyticsEvents.logGuardTypePageImpression("心率")
                }
            }
            99 -> {
                CustomCareActivity.start(this@DateFragment, UserSession.instance.getUserId()!!)
                AnalyticsEvents.logGuardTypePageImpression("自定义")
            }
        }

    }

    /**
     * Supplies the layout whose views the synthetic imports reference, such as srl_layout and
     * rv_date_care.
     */
    override fun getLayoutRes(): Int {
        return R.layout.fragment_date
    }
}
