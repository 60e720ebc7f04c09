/*
 * A stateless singleton of date helpers over java.util.Calendar and SimpleDateFormat: it formats
 * dates with fixed Locale.CHINA patterns, parses date strings into Calendars, maps weekdays to and
 * from Chinese names and indexes, and counts days between dates. getWeekStart chains
 * parseCalendarAuto, setFirstDayOfWeek, getDayOfWeekIndex and cloneCalendar to step back to the
 * start of a week. The day-difference methods compare YEAR and DAY_OF_YEAR fields instead of
 * millisecond spans, so the time of day never affects their results.
 */
package com.solnevik.healthcare.data

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 日期时间工具类，只负责处理关于时间的相关操作
 */
object DateUtil {

    // 日期时间格式
    val df_HH_mm: SimpleDateFormat = SimpleDateFormat("HH:mm", Locale.CHINA)
    val df_yyyy_MM_dd: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    val df_MM_dd: SimpleDateFormat = SimpleDateFormat("MM-dd", Locale.CHINA)
    val df_MM_dd_point: SimpleDateFormat = SimpleDateFormat("MM.dd", Locale.CHINA)
    val df_yyyy_MM_dd_chinese: SimpleDateFormat = SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA)
    /**
     * parseCalendarAuto tries this pattern before df_yyyy_MM_dd, so a string that carries a time
     * keeps its hours, minutes and seconds.
     */
    val df_yyyy_MM_dd_HH_mm_ss: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
    val df_yyyy_MM_dd_HH_mm: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
    /** 星期短名称列表 */
    val weekStrList: List<String> = listOf<String>("周一", "周二", "周三",
        "周四", "周五", "周六", "周日")
    /** 星期长名称列表 */
    val weekLongStrList: List<String> = listOf<String>("星期一", "星期二", "星期三",
        "星期四", "星期五", "星期六", "星期天")

    /**
     * 返回指定日期(yyyy-MM-dd)是星期几的中文名称，为空时取当天
     * @param date 日期字符串
     */
    fun formatWeekday(date: String = "") = when (if (date.isEmpty()) getDayOfWeek() else getDayOfWeek(date)) {
        // getDayOfWeek falls back to today on an unparsable string, so bad input yields today's
        // name rather than the else branch.
        Calendar.SUNDAY -> "星期日"
        Calendar.MONDAY -> "星期一"
        Calendar.TUESDAY -> "星期二"
        Calendar.WEDNESDAY -> "星期三"
        Calendar.THURSDAY -> "星期四"
        Calendar.FRIDAY -> "星期五"
        Calendar.SATURDAY -> "星期六"
        else -> "未知"
    }

    /**
     * 判断当前时间是否在指定时间段内
     * @param nowTime 当前时间
     * @param startTime 开始时间
     * @param endTime 结束时间
     *
     */
    fun isInTimeRange(nowTime: Date, startTime: Date, endTime: Date): Boolean {
        // after and before are strict comparisons, so equality with either bound is checked first
        // to make the range inclusive at both ends.
        if (nowTime.time == startTime.time || nowTime.time == endTime.time) {
            return true
        }
        val date = Calendar.getInstance()
        date.time = nowTime
        val begin = Calendar.getInstance()
        begin.time = startTime
        val end = Calendar.getInstance()
        end.time = endTime
        // When startTime is later than endTime, only the two exact bounds can return true.
        return date.after(begin) && date.before(end)
    }

    /**
     * 判断给定的年份是否是闰年，是返回true，否则false
     * @param  year 年
     *
     */
    fun isLeapYear(year: Int): Boolean {
        // Years up to 1582 use the every-fourth-year rule, so 1500 counts as leap here while 1900
        // does not, because 1900 is divisible by 100 but not by 400.
        if (year > 1582) { // Gregorian calendar change
            return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)
        }
        return year % 4 == 0
    }

    /**
     * 验证两个时间是否是同一天
     * @param  one one
     * @param two two
     *
     */
    fun isSameDay(one: Calendar, two: Calendar): Boolean =
        one.get(Calendar.YEAR) == two.get(Calendar.YEAR)
                && one.get(Calendar.DAY_OF_YEAR) == two.get(Calendar.DAY_OF_YEAR)

    /**
     * 将时间字符串转换成Calendar，时间字符串格式会自动识别，支持2019-02-05/2019-02-05 10:11:12，
     * 无法解析时返回当前时间
     * @param  time time
     */
    fun parseCalendarAuto(time: String): Calendar {
        // A new Calendar holds the current time, and it is returned unchanged when neither pattern
        // parses.
        val calendar = createCalendar()
        // The order matters because parse reads only a prefix of the text: the date-only pattern
        // would accept "2019-02-05 10:11:12" and drop its time. With the longer pattern first,
        // "2019-02-05" throws there and then parses as midnight with the date-only pattern.
        for (format in listOf(df_yyyy_MM_dd_HH_mm_ss, df_yyyy_MM_dd)) {
            try {
                val date = format.parse(time)
                if (date != null) {
                    calendar.time = date
                    return calendar
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return calendar
    }

    /**
     * 利用指定格式化对象将时间字符串转换成Calendar
     * @param  time time
     * @param df df
     */
    fun parseCalendarWithFormat(time: String, df: SimpleDateFormat): Calendar {
        val calendar = createCalendar()
        // parse throws ParseException for text it cannot read; that exception reaches the caller.
        val date = df.parse(time)!!
        calendar.time = date
        return calendar
    }

    /**
     * 拷贝当前Calendar
     * @param  calendar calendar
     */
    fun cloneCalendar(calendar: Calendar): Calendar {
        // The copy is independent, so getWeekStart can shift it without moving the parsed source
        // Calendar.
        return calendar.clone() as Calendar
    }

    /**
     * 将时间对象转换成时间字符串
     * @param date 时间对象Date
     * @param format 时间格式化字典
     */
    fun formatDate(date: Date, format: SimpleDateFormat): String = format.format(date)

    /**
     * 创建一个时间对象
     */
    fun createCalendar(): Calendar {
        return Calendar.getInstance()
    }

    /**
     * 获取两个时间相差的天数
     * @param date1 起始时间
     * @param date2 结束时间
     */
    fun daysBetween(date1: Date, date2: Date): Int {
        val cal1 = Calendar.getInstance()
        cal1.time = date1
        val cal2 = Calendar.getInstance()
        cal2.time = date2
        // 获取date1在当年中的是第几天
        val day1: Int
        // 获取date2在当年中的是第几天
        val day2: Int
        day1 = cal1[Calendar.DAY_OF_YEAR]
        day2 = cal2[Calendar.DAY_OF_YEAR]
        // 获取date1所处年份
        val year1: Int
        // 获取date2所处年份
        val year2: Int
        year1 = cal1[Calendar.YEAR]
        year2 = cal2[Calendar.YEAR]
        var diffDays = 0
        // Across years, the length of every year from year1 to year2 - 1 is added before adjusting
        // by day of year; 2019-12-31 (day 365) to 2020-01-01 (day 1) gives 365 + (1 - 365) = 1.
        if (year1 != year2) { // 不是同一年(不考虑用户的穿越情况)
            // 获取两个年份差
            var timeDistance = 0
            var i = year1
            // When year1 is greater than year2 the loop does not run, and the result is just day2
            // - day1.
            while (i < year2) {
                // The Gregorian rule is applied to every year here, unlike isLeapYear, which uses
                // the every-fourth-year rule up to 1582.
                if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0)
                    timeDistance += 366 // 闰年366天
                else
                    timeDistance += 365 // 非闰年365天
                i += 1
            }
            diffDays = timeDistance + (day2 - day1) // 获取天数差
        } else { // 同一年
            diffDays = day2 - day1
        }
        return diffDays
    }

    /**
     * 将Calendar对象转换成时间日期字符串
     * @param calendar Calendar对象
     */
    fun formatDateTime(calendar: Calendar): String {
        // The pattern stops at minutes, so seconds are dropped from the string.
        return formatDate(calendar.time, df_yyyy_MM_dd_HH_mm)
    }

    /**
     * 将Calendar转换成充足时间形式字符串
     * @param calendar
     * @param format 时间格式化对象
     */
    fun formatCalendar(calendar: Calendar, format: SimpleDateFormat): String {
        return formatDate(calendar.time, format)
    }

    /**
     * 根据字符串星期表示返回一个整形数值，范围1-7，依次表示星期一到星期日，无法识别时返回-1
     * @param dayOfWeek
     */
    fun parseWeekdayIndex(dayOfWeek: String): Int {
        // Both lists run from Monday to Sunday, so "周一" and "星期一" give 1. The long list ends with
        // "星期天", so "星期日", the text formatWeekday produces, gives -1.
        if (weekStrList.contains(dayOfWeek)) {
            val index = weekStrList.indexOf(dayOfWeek)
            return index + 1
        } else if (weekLongStrList.contains(dayOfWeek)) {
            return weekLongStrList.indexOf(dayOfWeek) + 1
        }
        return -1
    }

    /**
     * 返回一个时间当年是第几天
     * @param cal
     */
    fun getDayOfYear(cal: Calendar): Int {
        return cal.get(Calendar.DAY_OF_YEAR)
    }

    /**
     * 返回指定日期(yyyy-MM-dd)的Calendar.DAY_OF_WEEK值，为空或无法解析时取当天
     * @param dateTime 日期字符串
     */
    fun getDayOfWeek(dateTime: String = ""): Int {
        val cal = Calendar.getInstance()
        if (dateTime == "") {
            cal.time = Date(System.currentTimeMillis())
        } else {
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            var date: Date? = null
            try {
                date = formatter.parse(dateTime)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // After a ParseException, date stays null and cal keeps the current time, so the
            // result is today's weekday.
            if (date != null) {
                cal.time = Date(date.time)
            }
        }
        return cal.get(Calendar.DAY_OF_WEEK)
    }

    /**
     * 返回一个时间在所在周中的索引，从一周的第一天起算
     * @param cal
     */
    fun getDayOfWeekIndex(cal: Calendar): Int {
        var dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)
        if (dayOfWeek == Calendar.SUNDAY && cal.firstDayOfWeek != Calendar.SUNDAY) {
            // Sunday (1) becomes 8 so that it counts after Saturday. With a Monday-first week this
            // gives Monday 0 through Sunday 6; a Sunday-first week gives Sunday 0 through Saturday 6.
            dayOfWeek = 7 + Calendar.SUNDAY
        }
        // A Wednesday (4) gives 4 - 2 = 2 with a Monday-first week and 4 - 1 = 3 with a
        // Sunday-first week.
        if (cal.firstDayOfWeek == Calendar.SUNDAY) {
            return dayOfWeek - Calendar.SUNDAY
        }
        return dayOfWeek - Calendar.MONDAY
    }

    /**
     * 返回两个日历之间相差的天数，这里只考虑跨年问题
     * @param begin
     * @param end
     */
    fun daysBetweenCalendars(begin: Calendar, end: Calendar): Int {
        var dayNumber = 0
        var end = end
        var begin = begin
        var sign = 1
        // The arguments are swapped so that begin is the earlier one, and sign restores the
        // direction in the result.
        if (begin.after(end)) {
            sign = -1
            val tmp = end
            end = begin
            begin = tmp
        }
        val beginYear = begin.get(Calendar.YEAR)
        val endYear = end.get(Calendar.YEAR)
        if (beginYear != endYear) { // 跨年
            val maxDays = begin.getActualMaximum(Calendar.DAY_OF_YEAR)
            // This is the days left in begin's year plus the days elapsed in end's year. For
            // 2019-12-30 (day 364 of 365) to 2021-01-02 (day 2) it is 365 - 364 + 2 = 3, and the
            // loop then adds 366 for 2020, giving 369.
            dayNumber = maxDays - begin.get(Calendar.DAY_OF_YEAR) + end.get(Calendar.DAY_OF_YEAR)
            if (endYear - beginYear == 1)
            // 只差一年
                return dayNumber * sign
            for (i in beginYear + 1 until endYear) {
                // daysInYear relies on isLeapYear, so years up to 1582 follow the
                // every-fourth-year rule.
                dayNumber += daysInYear(i)
            }
            return dayNumber * sign
        }
        return sign * (end.get(Calendar.DAY_OF_YEAR) - begin.get(Calendar.DAY_OF_YEAR))
    }

    /**
     * 返回两个日历之间相差的秒数
     * @param start
     * @param end
     */
    fun secondsBetween(start: Calendar, end: Calendar): Long {
        // Integer division truncates toward zero, so 1999 ms gives 1 second and -1999 ms gives -1.
        return (end.getTimeInMillis() - start.getTimeInMillis()) / 1000
    }

    /**
     * 返回给定年份的天数，闰年366天，其他年份：365天
     * @param year
     */
    fun daysInYear(year: Int): Int {
        if (isLeapYear(year)) {
            return 366
        }
        return 365
    }

    /**
     * 根据指定的开始日期，产生一个当前日期所在的周的开始日期，firstWeek来定义一周是从哪一天开始的，如果为7则认为是Calendar.SUNDAY，否则认为是Calendar.MONDAY
     */
    fun getWeekStart(firstDay: String, firstWeek: Int): Calendar {
        val firstCal = parseCalendarAuto(firstDay)
        // Any firstWeek other than 7, including 0 or 1, selects a Monday-first week.
        if (firstWeek == 7) {
            firstCal.setFirstDayOfWeek(Calendar.SUNDAY)
        } else {
            firstCal.setFirstDayOfWeek(Calendar.MONDAY)
        }
        // For "2019-02-06", a Wednesday, a Monday-first week gives index 2, so weekStart becomes
        // 2019-02-04 at midnight. The clone keeps the firstDayOfWeek that was set above.
        val dayIndex = getDayOfWeekIndex(firstCal)
        val weekStart = cloneCalendar(firstCal)
        weekStart.add(Calendar.DAY_OF_MONTH, -dayIndex)
        return weekStart
    }

    /**
     * 根据一个时间对象返回它是星期几的中文短名称，如“周一”
     * @param calendar Calendar
     */
    fun getChineseWeekday(calendar: Calendar): String {
        // If no branch matches, the result stays an empty string.
        var result = ""
        when (calendar.get(Calendar.DAY_OF_WEEK)) {
            Calendar.MONDAY -> result = "周一"
            Calendar.TUESDAY -> result = "周二"
            Calendar.WEDNESDAY -> result = "周三"
            Calendar.THURSDAY -> result = "周四"
            Calendar.FRIDAY -> result = "周五"
            Calendar.SATURDAY -> result = "周六"
            Calendar.SUNDAY -> result = "周日"
        }
        return result
    }

    /**
     * 根据星期序列号返回一个中文表示的对应星期，0表示周日
     * @param dayOfWeek 星期序列号
     */
    fun getShortWeekName(dayOfWeek: Int): String {
        try {
            // Both 0 and 7 map to "周日" and 1 maps to "周一". Any value outside 0..7 indexes out of
            // range, and the catch turns that into "未知".
            return if (dayOfWeek == 0) weekStrList[6] else weekStrList[dayOfWeek - 1]
        } catch (e: Exception) {
            return "未知"
        }
    }

    /**
     * 验证输入的时间对象是否为null，参数为非空类型，传入null时由参数检查抛出运行时异常
     * @param calendar Calendar对象
     */
    fun checkCalendar(calendar: Calendar) {
    }

}
