/*
 * Builds the list of Day entries for one displayed month and marks each as today or future against
 * the date captured at construction. The displayed month lives in calendar: init points it at now,
 * records nowYear, nowMonth and nowDay, and fills days, while previousMonth, nextMonth and
 * setYearMonth move it and refill days, so year, month, dateKey and lastDayOfMonth follow the
 * latest move. fillDays rebuilds days while holding a lock on the list, and dayList hands out a
 * copy so readers get a fixed snapshot.
 */
package com.app.brain.num.match.utils

import androidx.annotation.IntRange
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * @description: 日历信息
 */
class CalendarInfo {

    /**
     * The locale also sets the first day of the week, which decides the WEEK_OF_MONTH numbering
     * used for weekOfMonth and dateKey.
     */
    private val calendar: Calendar = Calendar
        .getInstance(Locale.ENGLISH)//日历类

    private fun getCalendarDay(calendar: Calendar): Int {
        return calendar.get(Calendar.DATE)
    }

    private fun getCalendarWeekDay(calendar: Calendar): Int {
        return calendar.get(Calendar.DAY_OF_WEEK)
    }
    val dateString: String
        get() = SimpleDateFormat(
            "yyyy-MM-dd", Locale.ENGLISH
        ).format(calendar.time)

    private fun getCalendarMonth(calendar: Calendar): Int {
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
        return calendar.get(Calendar.MONTH) + 1
    }

    /**
     * No locale is passed, so the month abbreviation follows the device's default locale.
     */
    val shortDateString: String
        get() = SimpleDateFormat("MMMdd").format(calendar.time)

    private fun getCalendarYear(calendar: Calendar): Int {
        return calendar.get(Calendar.YEAR)
    }

    fun getCalendarWeekOfMonth(calendar: Calendar): Int {
        return calendar.get(Calendar.WEEK_OF_MONTH)
    }

    /**
     * 是否当前月
     */
    val isCurrentMonth: Boolean
        get() = nowYear == year && nowMonth == month

    private var nowYear: Int//当前日历的年份
    private var nowMonth: Int//当前日历的月份
    private var nowDay: Int//当前日历的天
    /**
     * Holds the largest weekOfMonth any fillDays call has produced on this instance.
     */
    private var maxWeekOfMonth = 1

    val days: MutableList<Day> = ArrayList()

    /**
     * Returns a copy so callers can iterate it while fillDays clears and refills days.
     */
    val dayList: List<Day>
        get() {
            val list = ArrayList<Day>()
            list.addAll(days)
            return list
        }

    /**
     * month and year are copied from the outer calendar when the Day is created, so Days built in
     * fillDays carry the month being filled.
     */
    inner class Day {
        val dateString: String
            get() = SimpleDateFormat(
                "yyyy-MM-dd", Locale.ENGLISH
            ).format(date.time)

        /**
         * 第几天
         */
        @IntRange(from = 1, to = 32)
        var day = 1

        /**
         * 一周中的第几天
         */
        @IntRange(from = 1, to = 7)
        var week = 1

        /**
         * 当前日历的第几周
         */
        @IntRange(from = 1, to = 5)
        var weekOfMonth = 1

        /**
         * 是否今天
         */
        var isToday = false

        /**
         * 是否未来
         */
        var isFuture = false

        /**
         * 所属月份
         */
        val month: Int = this@CalendarInfo.month

        /**
         * 所属年份
         */
        val year: Int = this@CalendarInfo.year

        /**
         * 日期
         */
        var date: Date = Date()

        override fun toString(): String {
            return "[day=" + day +
                    ",week=" + week +
                    ",weekOfMonth=" + weekOfMonth +
                    ",isToday=" + isToday +
                    ",isFutture=" + isFuture +
                    "]\n"
        }
    }

    private fun fillDays(calendar: Calendar) {
        synchronized(days) {
            val year = year
            val month = month
            // The day count comes from the calendar's current month, e.g. 30 for a 30-day month,
            // and sets how many Days the loop adds.
            val maxDay = calendar.getActualMaximum(Calendar.DATE)
            val tempCalendar =
                Calendar.getInstance(Locale.ENGLISH)
            // A separate calendar starts at the first of the month so stepping through days leaves
            // the displayed calendar unchanged; month - 1 converts back to zero-based.
            tempCalendar.set(year, month - 1, 1)
            tempCalendar.set(Calendar.HOUR_OF_DAY, 0)
            tempCalendar.set(Calendar.MINUTE, 0)
            tempCalendar.set(Calendar.SECOND, 0)
            days.clear()
            for (i in 0 until maxDay) {
                val day = Day()
                day.day = getCalendarDay(
                    tempCalendar
                )
                day.date = tempCalendar.time
                day.week = getCalendarWeekDay(
                    tempCalendar
                )
                // Dates are packed as year*10000+month*100+day so one integer comparison orders
                // them; with today on day 9 of month 3, day 15 of that month encodes as ...0315
                // against ...0309 and counts as future.
                day.isFuture = year * 10000 + month * 100 + day.day > nowYear * 10000 + nowMonth * 100 + nowDay
                day.isToday =
                    year == nowYear && month == nowMonth && day.day == nowDay
                day.weekOfMonth = getCalendarWeekOfMonth(
                    tempCalendar
                )
                if (maxWeekOfMonth < day.weekOfMonth) {
                    maxWeekOfMonth = day.weekOfMonth
                }
                days.add(day)
                tempCalendar.add(Calendar.DATE, 1)
            }
        }
    }

    /**
     * 上一个月
     */
    fun previousMonth(): CalendarInfo {
        // Adding months keeps the year in step and clamps the day to the new month's length before
        // days are rebuilt.
        calendar.add(Calendar.MONTH, -1)
        fillDays(calendar)
        return this
    }

    /**
     * 下一个月
     */
    fun nextMonth(): CalendarInfo {
        calendar.add(Calendar.MONTH, 1)
        fillDays(calendar)
        return this
    }

    /**
     * 当前日历的年份
     */
    @get:IntRange(from = 1)
    val year: Int
        get() = getCalendarYear(
            calendar
        )

    /**
     * 当前日历的月份
     */
    @get:IntRange(from = 1, to = 12)
    val month: Int
        get() = getCalendarMonth(
            calendar
        )

    /**
     * 当前月最后一天的日期
     */
    val lastDayOfMonth: Int
        get() {
            // Returns the last day number (28 to 31). days is never empty, because
            // every month has at least 28 dates.
            return days.last().day
        }

    /**
     * The week number is not padded: year 7, month 3, week 2 gives "0007-03-2".
     */
    val dateKey: String
        get() = String.format(
            Locale.ENGLISH, "%04d-%02d-%d", year, month, getCalendarWeekOfMonth(
                calendar
            )
        )
    val yearMonthString: String
        get() = String.format(Locale.ENGLISH, "%04d-%02d", year, month)

    @get:IntRange(from = 1, to = 12)
    val NowMonth: Int
        get() = nowMonth

    fun setYearMonth(
        @IntRange(from = 1) year: Int, @IntRange(from = 1, to = 12) month: Int
    ) {
        // Fields are only recomputed on the next read, so setting the day to 1 before any read
        // keeps a day such as 31 from rolling a shorter month into the next one.
        calendar[Calendar.YEAR] = year
        calendar[Calendar.MONTH] = month - 1
        calendar[Calendar.DATE] = 1
        fillDays(calendar)
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append(
            ("nowYear=" + nowYear
                    + ",nowMonth=" + nowMonth
                    + ",nowDay=" + nowDay + "\n")
        )
        sb.append("[year=" + year + ",month=" + month + "]\n")
        for (day in days) {
            sb.append(day.toString())
        }
        return sb.toString()
    }

    companion object {

        fun getInfo(): CalendarInfo {
            return CalendarInfo()
        }

        /**
         * The constructor first fills today's month; setYearMonth then refills days for the
         * requested one.
         */
        fun getInfo(
            @IntRange(from = 1) year: Int,
            @IntRange(from = 1, to = 12) month: Int
        ): CalendarInfo {
            val calendarInfo = CalendarInfo()
            calendarInfo.setYearMonth(year, month)
            return calendarInfo
        }
    }

    /**
     * This block runs after the property initializers above it, so days already exists when
     * fillDays is called.
     */
    init {
        calendar.time = Date()
        nowYear = getCalendarYear(
            calendar
        )
        nowMonth = getCalendarMonth(
            calendar
        )
        nowDay = getCalendarDay(
            calendar
        )
        fillDays(calendar)
    }
}
