/*
 * Turns numeric codes for reminder kinds, medicine forms and weekdays into titles, icons, Chinese
 * labels and option lists for display. The weekday helpers share one scheme, with Monday to
 * Saturday as 1 to 6 and Sunday as 0. The selectable week list and the weekly recurrence rule both
 * use that scheme, while one helper reads java.util.Calendar constants instead. The only state is
 * one shared LiveData flag, exposed through a getter.
 */
package com.solnevik.healthcare.util

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonArray
import com.solnevik.healthcare.R
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.bean.DateBean
import com.solnevik.healthcare.bean.HeartTestStatusBean
import com.solnevik.healthcare.bean.MedicineTypeBean
import java.util.Calendar

object HealthLabelUtil {

    const val ALARM_MEDICINE = 0

    const val ALARM_BLOOD_PRESSURE = 1

    const val ALARM_HEART_RATE = 2

    const val TYPE_ORAL = 0

    const val TYPE_INJECTION = 1

    const val TYPE_INHALE = 2

    const val TYPE_SPRAY = 3

    const val TYPE_SUPPLEMENT = 4

    const val TYPE_EXTERNAL = 5

    const val TYPE_OTHER = 99

    /**
     * Every caller of getRemindHeartFinish gets this same instance, so a value set by one
     * component reaches all observers.
     */
    private val remindHeartFinish: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * 获取提醒标题
     */
    fun getCareTitle(item: CareBean): String? {
        return when (item.alarmType) {
            ALARM_HEART_RATE -> "心率测量提醒"
            ALARM_BLOOD_PRESSURE -> "血压记录提醒"
            // Medicine reminders take the first pill's name, or an empty string when the list is
            // null or empty.
            ALARM_MEDICINE -> {
                if (item.pills.isNullOrEmpty()) "" else item.pills!![0].name
            }
            else -> item.name
        }
    }

    /**
     * @return 根据提醒类型返回Icon
     */
    fun getIconRes(type: Int?): Int {
        // Null and any unlisted code get the generic custom icon.
        return when (type) {
            ALARM_BLOOD_PRESSURE -> {
                R.drawable.presure_icon
            }
            ALARM_MEDICINE -> {
                R.drawable.medicine_icon
            }
            ALARM_HEART_RATE -> {
                R.drawable.heart_icon
            }
            else -> R.drawable.custom_icon
        }
    }

    fun getHeartTestStatuses(): List<HeartTestStatusBean> {
        // Codes run 0 to 2 in list order, and only the first entry is built with the extra true
        // flag.
        return listOf(
            HeartTestStatusBean("常规状态", 0, "日常工作、学习状态", true),
            HeartTestStatusBean("静息状态", 1, "刚睡醒或完全放松状态"),
            HeartTestStatusBean("步行状态", 2, "步行后即刻测量")
        )
    }

    fun getMedicineTypes(): List<MedicineTypeBean> {
        // TYPE_OTHER is never offered here.
        return listOf(
            MedicineTypeBean("口服", TYPE_ORAL, true),
            MedicineTypeBean("注射", TYPE_INJECTION),
            MedicineTypeBean("吸入", TYPE_INHALE),
            MedicineTypeBean("喷雾器", TYPE_SPRAY),
            MedicineTypeBean("补充品", TYPE_SUPPLEMENT),
            MedicineTypeBean("外用", TYPE_EXTERNAL)
        )
    }

    fun getMedicineTypeName(type: Int?): String {
        return when (type) {
            TYPE_ORAL -> "口服"
            TYPE_INJECTION -> "注射"
            TYPE_INHALE -> "吸入"
            TYPE_SPRAY -> "喷雾器"
            TYPE_SUPPLEMENT -> "补充品"
            TYPE_EXTERNAL -> "外用"
            TYPE_OTHER -> "其他"
            else -> ""
        }
    }

    fun getMedicineCategoryName(type: Int?): String {
        // An unknown or null code has an empty form name, so the result is the suffix alone.
        return "${getMedicineTypeName(type)}类"
    }

    fun getRemindHeartFinish(): MutableLiveData<Boolean> {
        return remindHeartFinish
    }

    fun getWeekDates(selected: JsonArray?): List<DateBean> {
        // The list is ordered Monday first, but Sunday carries code 0 to match toWeekdayCode and
        // getChineseWeekday.
        val dateList = listOf(
            DateBean("周一", 1),
            DateBean("周二", 2),
            DateBean("周三", 3),
            DateBean("周四", 4),
            DateBean("周五", 5),
            DateBean("周六", 6),
            DateBean("周日", 0)
        )
        if (selected != null) {
            for (date in dateList) {
                // A day counts as selected when its code's digit occurs anywhere in the array's
                // JSON text, so [1,5] selects Monday and Friday; with a null array the flags stay
                // as constructed.
                date.selected = selected.toString().contains(date.type.toString())
            }
        }
        return dateList
    }

    fun buildWeeklyRule(repeats: List<Int>?): String {
        return when {
            // Returning early here keeps the trim below from cutting the "=" off a bare prefix.
            repeats.isNullOrEmpty() -> ""
            else -> {
                // Builds an iCalendar weekly rule: [1,3,0] appends "MO,", "WE," and "SU,", and
                // dropping the last character gives FREQ=WEEKLY;BYDAY=MO,WE,SU.
                val rule = StringBuffer("FREQ=WEEKLY;BYDAY=")
                for (weekday in repeats) {
                    rule.append("${toWeekdayCode(weekday)},")
                }
                rule.substring(0, rule.length - 1)
            }
        }
    }

    /**
     * translate weekday into code.
     */
    private fun toWeekdayCode(type: Int): String {
        return when (type) {
            1 -> "MO"
            2 -> "TU"
            3 -> "WE"
            4 -> "TH"
            5 -> "FR"
            6 -> "SA"
            0 -> "SU"
            else -> ""
        }
    }

    fun getChineseWeekday(type: Int): String {
        return when (type) {
            1 -> "一"
            2 -> "二"
            3 -> "三"
            4 -> "四"
            5 -> "五"
            6 -> "六"
            0 -> "日"
            else -> ""
        }
    }

    /**
     * 1 表示星期日
     */
    fun getChineseCalendarWeekday(type: Int): String {
        // Calendar.SUNDAY is 1 and MONDAY is 2, so 1 yields 日 here but 一 in getChineseWeekday.
        return when (type) {
            Calendar.MONDAY -> "一"
            Calendar.TUESDAY -> "二"
            Calendar.WEDNESDAY -> "三"
            Calendar.THURSDAY -> "四"
            Calendar.FRIDAY -> "五"
            Calendar.SATURDAY -> "六"
            Calendar.SUNDAY -> "日"
            else -> ""
        }
    }

}
