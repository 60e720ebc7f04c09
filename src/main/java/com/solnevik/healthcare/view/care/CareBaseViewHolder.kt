/*
 * Base row for the care list. Every holder inflates item_care_base and lets its subclass add an
 * optional header into fl_top_container once, at construction. On each bind it first styles the
 * seven day labels from the care's repeats, then hands the same bean to the subclass header. Row
 * clicks reach the operate callback only while alarmStatus is 0.
 */
package com.solnevik.healthcare.view.care

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solnevik.healthcare.HealthCareApp
import com.solnevik.healthcare.R
import com.solnevik.healthcare.bean.HomeCareBean
import com.solnevik.healthcare.util.HealthLabelUtil

abstract class CareBaseViewHolder(
    parent: ViewGroup,
    private val operate: (data: HomeCareBean?) -> Unit
) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(HealthCareApp.getAppContext()).inflate(
            R.layout.item_care_base, parent, false
        )
    ) {

    /**
     * This runs inside the base constructor, before any subclass property is initialized, so
     * createHeaderView overrides may rely on itemView but not on their own fields.
     */
    init {
        val headerView = createHeaderView()
        headerView?.let {
            itemView.findViewById<FrameLayout>(R.id.fl_top_container).addView(it)
        }
    }


    abstract fun createHeaderView(): View?
    abstract fun bindHeader(data: HomeCareBean?)

    /**
     * The date views are styled first and the subclass header second, and both read the same bean.
     */
    fun bind(homeCareBean: HomeCareBean) {
        bindDateViews(homeCareBean)
        bindHeader(homeCareBean)
    }

    private fun bindDateViews(bean: HomeCareBean) {
        val list = mutableListOf<TextView>()
        list.add(itemView.findViewById<TextView>(R.id.tv_one))
        list.add(itemView.findViewById<TextView>(R.id.tv_two))
        list.add(itemView.findViewById<TextView>(R.id.tv_three))
        list.add(itemView.findViewById<TextView>(R.id.tv_four))
        list.add(itemView.findViewById<TextView>(R.id.tv_five))
        list.add(itemView.findViewById<TextView>(R.id.tv_six))
        list.add(itemView.findViewById<TextView>(R.id.tv_seven))
        val repeats = bean.careBean?.repeats
        if (repeats != null) {
            // repeats 保存的是日期视图的下标
            val enableIndex = list.indices.filter { repeats.contains(it) }
            val disableIndex = list.indices.filter { !repeats.contains(it) }
            enableIndex.forEach {
                list[it].setTextColor(Color.parseColor("#111111"))
                list[it].paint.isFakeBoldText = true
            }
            disableIndex.forEach {
                list[it].setTextColor(Color.parseColor("#4d111111"))
                list[it].paint.isFakeBoldText = false
            }

            //是否待提醒
            if (bean.careBean?.alarmStatus == 0) {
                itemView.findViewById<LinearLayout>(R.id.ll_date).alpha = 1f
            } else {
                itemView.findViewById<LinearLayout>(R.id.ll_date).alpha = 0.6f
            }
        }

        // The listener is replaced on every bind and captures this bean, so a recycled row reports
        // its current item, and rows whose alarmStatus is not 0 ignore the click.
        itemView.setOnClickListener {
            if (bean.careBean?.alarmStatus == 0) {
                operate.invoke(bean)
            }
        }

    }

    /**
     * Null or unrecognized types fall back to the custom icon.
     */
    fun getAlarmIcon(type: Int?): Int {
        return when (type) {
            HealthLabelUtil.ALARM_MEDICINE -> R.drawable.medicine_icon
            HealthLabelUtil.ALARM_BLOOD_PRESSURE -> R.drawable.presure_icon
            HealthLabelUtil.ALARM_HEART_RATE -> R.drawable.heart_icon
            else -> R.drawable.custom_icon
        }
    }

}
