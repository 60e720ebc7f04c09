/*
 * Keeps one shared helper that finds the care items due soon and counts down to them. queryCare
 * fetches the current user's alarms and hands the items to refreshRecentCares. refreshRecentCares
 * filters them into two LiveData values: a JSON string of items due within the next five minutes
 * today, and a list of items that repeat on today's weekday. startCountDown walks a list of beans
 * once per second, reporting the minutes and seconds left to each one on the main thread.
 */
package com.solnevik.healthcare.data

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.coroutines.LoadingMode
import com.solnevik.healthcare.coroutines.launchHttp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Timer
import java.util.TimerTask

/**
 * 最近要做的事项时间计时器
 */

class CareRecentlyHelper private constructor() {

    companion object {

        /**
         * Created on first access; the synchronized lazy mode makes concurrent first callers get
         * the same instance.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CareRecentlyHelper() }
    }

    /**
     * Shared between calls: startCountDown replaces it, and its own task cancels it after the last
     * bean.
     */
    var timer: Timer? = null

    val recentLiveData = MutableLiveData<String>()

    val recentLiveDataNotify = MutableLiveData<List<CareBean>>()


    /**
     * 获取每个任务的倒计时
     */
    fun startCountDown(
        careBeans: List<CareBean>,
        countDown: (time: String, count: Int, bean: CareBean) -> Unit
    ) {
        // The ticks read this private copy, so later changes to the caller's list do not affect
        // them.
        val list = ArrayList<CareBean>()
        list.addAll(careBeans)
        // Cancelling the previous timer first means each new call leaves only one countdown
        // running from this helper.
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        if (timer == null)
            timer = Timer()

        // Position of the bean being counted; only the timer task advances it.
        var index=0
        timer?.schedule(object : TimerTask() {
            override fun run() {
                if (list.isNotEmpty()) {
                    val bean = list.get(index)
                    val nowT = System.currentTimeMillis() / 1000
                    val next = Math.abs(bean.next)
                    val secondsLeft = next - nowT

                    // For example, 125 seconds left gives minutes 2 and second 5, shown as "2:05".
                    val second = secondsLeft % 60
                    val minutes = secondsLeft / 60

                    val timeStr = "$minutes:${if (second < 10) "0$second" else "$second"}"
                    // Moves to the next bean once no seconds remain (a late tick may skip zero);
                    // after the last bean of the copy, the timer is cancelled.
                    if (secondsLeft <= 0L) {
                        index++
                        if(index>=list.size){
                            timer?.cancel()
                            timer=null
                        }
                    }

                    // TimerTask runs on the timer's background thread, so the callback is posted
                    // to the main thread. The count includes the current bean: with 3 beans and
                    // index 0 it is 3.
                    GlobalScope.launch(Dispatchers.Main) {
                        countDown.invoke(timeStr,list.size-index, bean)
                    }

                }
            }
        }, 0, 1000)
    }


    /**
     * 查询更新最近要做的事情
     */
    fun queryCare() {
        // Both error callbacks are empty, and LoadingMode.NONE is passed.
        GlobalScope.launchHttp({
            val data = HttpRequestHelper.instance.api?.getHomeAlarmAt(
                "",
                UserSession.instance.getUserId()!!,
                System.currentTimeMillis() / 1000
            )
            if (data != null) {
                HttpRequestHelper.instance.executeResponse(data, {
                    refreshRecentCares(it.items)
                }, {
                })
            }
        }, {

        }, LoadingMode.NONE, null
        )


    }


    /**
     * 刷新最近要做的事 最近要做的任务  数据
     * @param cares 拉取到的关怀列表数据
     */
    fun refreshRecentCares(cares: List<CareBean>?) {
        if (!cares.isNullOrEmpty()) {
            // Comparing formatted day strings tests whether an item falls on today's date in the
            // default time zone.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            val nowT = simpleDateFormat.format(Date())
            val currentTimeSecond = System.currentTimeMillis() / 1000
            // 今天是星期几（星期日为1）
            val dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
            //当天未来5分钟内要做的
            val todayRecent = cares.filter {
                val date = Date(1000 * it.next)
                val strDate = simpleDateFormat.format(date)
                // For example, with now at 1000 and next at 1200, the difference is 200 and the
                // item is kept; a next of 1000 gives 0 and is dropped.
                it.selfType == 0 && it.disabled == false && it.alarmStatus == 0
                        && (it.alarmAction == null || it.alarmAction != 3)
                        && strDate == nowT &&
                        it.next - currentTimeSecond >= 1 && it.next - currentTimeSecond <= 300
            }
            //获取今天在重复周期内要做的
            val notifyCares = cares.filter {
                // Repeats count days from 0, so Sunday (1) maps to 0 and Saturday (7) maps to 6.
                // This filter does not check the date.
                it.selfType == 0 && it.disabled == false && it.alarmStatus == 0 && (it.alarmAction == null || it.alarmAction != 3)
                        && it.repeats?.contains(dayOfWeek - 1) == true
            }

            // The LiveData value setter has to run on the main thread.
            recentLiveData.value = Gson().toJson(todayRecent)
            recentLiveDataNotify.value = notifyCares

        } else {
            // Null or empty input still publishes empty values, so observers clear what they
            // showed before.
            recentLiveData.value = "[]"
            recentLiveDataNotify.value = ArrayList()
        }

    }

}
