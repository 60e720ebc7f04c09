/*
 * Each public constructor adapts one editor activity to the private constructor, passing its
 * repeats list and lambdas that get and set its selectedWeek. The listener changes that repeats
 * list in place, so the editor sees the new days without a copy. repeatLabel lives in the
 * companion, so a label can be made without a listener.
 */
package com.solnevik.healthcare.ui.activity

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.google.gson.JsonArray
import com.solnevik.healthcare.R
import com.solnevik.healthcare.util.HealthLabelUtil
import com.solnevik.healthcare.view.dialog.WeekDayDialog

/**
 * The repeat row of the reminder editors: opens WeekDayDialog on the chosen days (the editor's
 * repeats until a choice is made) and writes the answer back to the repeats, the chosen days and
 * the row's label: 永不, 每天, or the days joined with 、.
 */
class RepeatClickListener private constructor(
    private val activity: Activity,
    private val repeats: MutableList<Int>,
    private val getWeek: () -> JsonArray?,
    private val setWeek: (JsonArray) -> Unit
) : View.OnClickListener {

    constructor(activity: CustomCareActivity) :
            this(activity, activity.repeats, { activity.selectedWeek }, { activity.selectedWeek = it })

    constructor(activity: HeartCareActivity) :
            this(activity, activity.repeats, { activity.selectedWeek }, { activity.selectedWeek = it })

    constructor(activity: MedicineCareActivity) :
            this(activity, activity.repeats, { activity.selectedWeek }, { activity.selectedWeek = it })

    override fun onClick(v: View?) {
        // Before any choice selectedWeek is null, so the dialog starts from the repeats; for
        // example, [1, 3] becomes a JsonArray of 1 and 3.
        val selected = getWeek() ?: JsonArray().apply { repeats.forEach { add(it) } }
        WeekDayDialog(activity, selected) { days ->
            setWeek(days)
            // The list is cleared before refilling, so the old days do not remain next to the new
            // ones.
            repeats.clear()
            days.forEach { repeats.add(it.asInt) }
            activity.findViewById<TextView>(R.id.tv_repeat).text = repeatLabel(repeats)
        }.show()
    }

    companion object {
        /**
         * Only the count decides the first two cases: any seven entries read 每天, and an empty list
         * reads 永不.
         */
        fun repeatLabel(repeats: List<Int>): String = when (repeats.size) {
            0 -> "永不"
            7 -> "每天"
            else -> repeats.joinToString("、") { HealthLabelUtil.getChineseWeekday(it) }
        }
    }
}
