/*
 * A seven-column RecyclerView over a fixed list of Calendars built once at construction, each set
 * to 23:59:59 of today plus 0 to 6 days. WeekAdapter keeps the selected index. A tap moves it,
 * rebinds every cell to move the highlight, and reports the day to the listener set through
 * setOnItemClickListener. getWeekIndex and getTimeMill read the same selected Calendar, so they
 * agree with the last click.
 */
package com.solnevik.healthcare.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solnevik.healthcare.coroutines.dp2px
import com.solnevik.healthcare.util.HealthLabelUtil
import java.util.Calendar

/**
 * A strip of seven days starting on today; one day is selected (today at first). A day stands for
 * its last second (23:59:59), so everything created during that day counts as existing on it.
 */
class WeekCalenderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    private val weekAdapter: WeekAdapter

    init {
        val days = (0 until 7).map { offset ->
            Calendar.getInstance().apply {
                // Each day starts from now and adds its offset, and Calendar.add rolls over month
                // ends. For example, January 30 plus 3 days is February 2.
                add(Calendar.DAY_OF_MONTH, offset)
                set(Calendar.HOUR_OF_DAY, 23)
                set(Calendar.MINUTE, 59)
                set(Calendar.SECOND, 59)
                set(Calendar.MILLISECOND, 0)
            }
        }
        // The list is built only here, so a view kept past midnight still starts on the earlier
        // day.
        weekAdapter = WeekAdapter(days)
        // Seven spans put the seven days in a single row.
        layoutManager = GridLayoutManager(context, 7)
        adapter = weekAdapter
    }

    fun setOnItemClickListener(listener: WeekAdapter.ItemClickListener) {
        weekAdapter.itemClickListener = listener
    }

    /** Calendar.DAY_OF_WEEK of the selected day (1 = Sunday … 7 = Saturday). */
    fun getWeekIndex(): Int = weekAdapter.selectedDay().get(Calendar.DAY_OF_WEEK)

    /** The selected day, in milliseconds. */
    fun getTimeMill(): Long = weekAdapter.selectedDay().timeInMillis

    class WeekAdapter(private val days: List<Calendar>) : RecyclerView.Adapter<WeekAdapter.DayHolder>() {

        /** time: the day in milliseconds; dayOfWeek: its Calendar.DAY_OF_WEEK; position: its place in the strip. */
        interface ItemClickListener {
            fun onItemClick(time: Long, dayOfWeek: Int, position: Int)
        }

        class DayHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

        var itemClickListener: ItemClickListener? = null
        /**
         * Index into days; 0 is today.
         */
        private var selected = 0

        fun selectedDay(): Calendar = days[selected]

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayHolder {
            val textView = TextView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 56.dp2px)
                gravity = Gravity.CENTER
                textSize = 14f
            }
            return DayHolder(textView)
        }

        override fun onBindViewHolder(holder: DayHolder, position: Int) {
            val day = days[position]
            // The first cell always shows "今" instead of a weekday name.
            val week = if (position == 0) "今" else HealthLabelUtil.getChineseCalendarWeekday(day.get(Calendar.DAY_OF_WEEK))
            holder.textView.text = "$week\n${day.get(Calendar.DAY_OF_MONTH)}"
            holder.textView.setTextColor(if (position == selected) Color.WHITE else Color.parseColor("#333333"))
            holder.textView.setBackgroundColor(if (position == selected) Color.parseColor("#45D4B4") else Color.TRANSPARENT)
            holder.textView.setOnClickListener {
                // The position is read at click time, not captured at bind time, because the
                // holder may have moved. A tap during a pending update sees NO_POSITION and is
                // ignored.
                val pos = holder.adapterPosition
                if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                selected = pos
                // Rebinding every cell clears the old highlight and draws the new one.
                notifyDataSetChanged()
                // The listener gets the same values that getTimeMill and getWeekIndex then return.
                itemClickListener?.onItemClick(days[pos].timeInMillis, days[pos].get(Calendar.DAY_OF_WEEK), pos)
            }
        }

        override fun getItemCount(): Int = days.size
    }
}
