/*
 * Reminder record used by the lists, the history and the calendar sync: CalendarEventHelper needs
 * unique and date, and HistoryAdapter reads alarmStatus. Only alarmStatus and disabled are var, so
 * a screen can change a reminder's state in place while every other field stays as received. next
 * defaults to 0 rather than null.
 */
package com.solnevik.healthcare.bean

/**
 * A reminder. date, createAt and next are in seconds; repeats holds week days, 0 = Sunday … 6.
 * alarmType: 0 medicine, 1 blood pressure, 2 heart rate, 99 custom.
 */
class CareBean(
    val id: String? = null,
    val alarmId: String? = null,
    val name: String? = null,
    val memo: String? = null,
    val date: Long? = null,
    val createAt: Long? = null,
    val next: Long = 0L,
    val repeats: List<Int>? = null,
    val guarderId: String? = null,
    val guarderName: String? = null,
    val guardedId: String? = null,
    val alarmType: Int? = null,
    var alarmStatus: Int? = null,
    val alarmAction: Int? = null,
    val unique: Int? = null,
    val selfType: Int = 0,
    var disabled: Boolean? = null,
    val pills: List<PillsBean>? = null,
    val notifycation: Boolean? = null,
    val isFinish: Boolean? = null,
    val typeView: Int = 0
) {
    class PillsBean(val name: String? = null, val dose: String? = null, val pillType: Int? = null)
}
