/*
 * Binds each CareBean in data to an item_history row: the title comes from HealthLabelUtil, the
 * time from date and the label from alarmStatus. The adapter never changes data itself, so whoever
 * fills it must notify.
 */
package com.solnevik.healthcare.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solnevik.healthcare.R
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.util.HealthLabelUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Rows of the reminder history, one per log entry (the reminder as it was when acted on): its
 * title, the time of the action and the state it was left in.
 */
class HistoryAdapter(private val activity: Activity) : RecyclerView.Adapter<HistoryAdapter.Holder>() {

    /** The entries shown; HistoryActivity fills it page by page and notifies. */
    val data: MutableList<CareBean> = arrayListOf()

    /**
     * One formatter reused for every row, in the device's locale and time zone; binding happens on
     * the main thread, so it is not used concurrently. A date of 90 becomes Date(90000), ninety
     * seconds after the epoch, and a null date shows an empty text.
     */
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(activity).inflate(R.layout.item_history, parent, false))

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = data[position]
        holder.title.text = HealthLabelUtil.getCareTitle(item)
        // date is the time of the action, in seconds
        holder.time.text = item.date?.let { timeFormat.format(Date(it * 1000)) } ?: ""
        // alarmStatus 1 and 2 pick their own labels; null or any other value, 0 included, falls to
        // the third label.
        holder.status.text = when (item.alarmStatus) {
            1 -> "已完成"
            2 -> "已忽略"
            else -> "待完成"
        }
    }

    /**
     * Looks up the three text views once, when the row is created, so binding only sets text.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_history_title)
        val time: TextView = view.findViewById(R.id.tv_history_time)
        val status: TextView = view.findViewById(R.id.tv_history_status)
    }
}
