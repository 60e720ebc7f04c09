/*
 * Pins the behaviour of the date helpers in DateUtil and the care-label helpers in HealthLabelUtil
 * with fixed inputs and expected outputs. Dates are parsed once through parseCalendarAuto and then
 * fed to the formatting, day-count and week functions, so a change in parsing shows up in every
 * date assertion. The care tests build CareBean values directly and check titles, icons and
 * category names. The week tests check the seven selectable days and the weekly rule string built
 * from weekday numbers. No state is shared between tests.
 */
package com.solnevik.healthcare.plumbing

import com.google.gson.JsonArray
import com.solnevik.healthcare.R
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.data.DateUtil
import com.solnevik.healthcare.util.HealthLabelUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar

class LabelsTest {

    /**
     * Accepts both "yyyy-MM-dd HH:mm:ss" and bare "yyyy-MM-dd" text; the bare form parses to
     * midnight, as the second assertion below shows.
     */
    private fun day(text: String) = DateUtil.parseCalendarAuto(text)

    @Test
    fun dateParsingAndDayCounts() {
        // formatDateTime keeps only minutes, so the 12 seconds are dropped rather than rounded.
        assertEquals("2019-02-05 10:11", DateUtil.formatDateTime(day("2019-02-05 10:11:12")))
        assertEquals("2019-02-05 00:00", DateUtil.formatDateTime(day("2019-02-05")))
        assertEquals(1, DateUtil.daysBetween(day("2019-12-31").time, day("2020-01-01").time))
        // The count crosses the leap year 2020: 1 day to 2020-01-01 plus 366 days in 2020 gives
        // 367.
        assertEquals(367, DateUtil.daysBetween(day("2019-12-31").time, day("2021-01-01").time))
        // The result is signed. The second date is 3 days before the first, so the answer is -3,
        // not 3.
        assertEquals(-3, DateUtil.daysBetweenCalendars(day("2020-01-02"), day("2019-12-30")))
        // 2 days reach 2020-01-01, 366 reach 2021-01-01, and 1 more reaches 2021-01-02, which
        // gives 369.
        assertEquals(369, DateUtil.daysBetweenCalendars(day("2019-12-30"), day("2021-01-02")))
        // 1900 is not a leap year, 2000 is, and the test expects true for 1500.
        assertEquals(listOf(false, true, true), listOf(1900, 2000, 1500).map { DateUtil.isLeapYear(it) })
    }

    @Test
    fun weekStartAndWeekdayNames() {
        // 2020-01-01 is a Wednesday. With 1 the week starts on the Monday before it, and with 7 on
        // the Sunday before it, so the second argument picks the first weekday.
        assertEquals("2019-12-30", DateUtil.formatCalendar(DateUtil.getWeekStart("2020-01-01", 1), DateUtil.df_yyyy_MM_dd))
        assertEquals("2019-12-29", DateUtil.formatCalendar(DateUtil.getWeekStart("2020-01-01", 7), DateUtil.df_yyyy_MM_dd))
        // When the date already is the first weekday (Sunday 2020-01-05 with 7), it is its own
        // week start. With 1 the same Sunday goes back six days to Monday 2019-12-30.
        assertEquals("2020-01-05", DateUtil.formatCalendar(DateUtil.getWeekStart("2020-01-05", 7), DateUtil.df_yyyy_MM_dd))
        assertEquals("2019-12-30", DateUtil.formatCalendar(DateUtil.getWeekStart("2020-01-05", 1), DateUtil.df_yyyy_MM_dd))
        // Both 0 and 7 name Sunday, and anything outside 0..7 falls back to "未知".
        assertEquals(listOf("周日", "周日", "周一", "未知"), listOf(0, 7, 1, 9).map { DateUtil.getShortWeekName(it) })
        // The Monday-first numbering maps "星期天" to 7. The "礼拜" prefix is not recognised and yields
        // -1.
        assertEquals(listOf(1, 7, -1), listOf("周一", "星期天", "礼拜一").map { DateUtil.parseWeekdayIndex(it) })
        assertEquals(Calendar.WEDNESDAY, DateUtil.getDayOfWeek("2020-01-01"))
    }

    @Test
    fun careTitlesAndIconsFollowTheAlarmType() {
        val pill = CareBean.PillsBean("阿司匹林", "1片", 0)
        // For alarmType 0 the title is the first pill's name. With no pills it is the empty
        // string, not an exception.
        assertEquals("阿司匹林", HealthLabelUtil.getCareTitle(CareBean(alarmType = 0, pills = listOf(pill))))
        assertEquals("", HealthLabelUtil.getCareTitle(CareBean(alarmType = 0)))
        // Type 1 has a fixed title that ignores the name. Any unlisted type, such as 99, shows the
        // bean's own name.
        assertEquals("血压记录提醒", HealthLabelUtil.getCareTitle(CareBean(alarmType = 1, name = "x")))
        assertEquals("散步", HealthLabelUtil.getCareTitle(CareBean(alarmType = 99, name = "散步")))
        // Types 0, 1 and 2 have their own drawables, and a null type gets the custom icon.
        assertEquals(listOf(R.drawable.medicine_icon, R.drawable.presure_icon, R.drawable.heart_icon, R.drawable.custom_icon),
            listOf(0, 1, 2, null).map { HealthLabelUtil.getIconRes(it) })
        // Code 99 maps to "其他类", while an unknown code such as 42 yields just "类".
        assertEquals(listOf("口服类", "其他类", "类"), listOf(0, 99, 42).map { HealthLabelUtil.getMedicineCategoryName(it) })
    }

    @Test
    fun weekDatesAndTheWeeklyRule() {
        val selected = JsonArray().apply { add(1); add(3) }
        // The JsonArray holds weekday type numbers. Each day whose type appears in it is marked
        // selected.
        val dates = HealthLabelUtil.getWeekDates(selected)
        assertEquals(listOf("周一", "周三"), dates.filter { it.selected }.map { it.name })
        // Days run Monday to Sunday, with Sunday carrying type 0, so display order and type order
        // differ at the end.
        assertEquals(listOf(1, 2, 3, 4, 5, 6, 0), dates.map { it.type })
        // A null selection is accepted and leaves all seven days unselected.
        assertEquals(0, HealthLabelUtil.getWeekDates(null).count { it.selected })
        assertEquals("FREQ=WEEKLY;BYDAY=MO,WE", HealthLabelUtil.buildWeeklyRule(listOf(1, 3)))
        // BYDAY codes follow the order of the input list, so 0 then 6 gives SU,SA. The rule uses
        // the RFC 5545 RRULE syntax.
        assertEquals("FREQ=WEEKLY;BYDAY=SU,SA", HealthLabelUtil.buildWeeklyRule(listOf(0, 6)))
        assertEquals("", HealthLabelUtil.buildWeeklyRule(emptyList()))
    }
}
