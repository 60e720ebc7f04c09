/*
 * Header variant of the care row for an item kept for another user. It inflates
 * item_care_for_other_header, which the base constructor attaches. bindHeader fills in the
 * guardian name, the memo, the type icon and a title line whose content depends on the alarm type.
 * Medicine alarms show the first pill, and other types show the care's own name.
 */
package com.solnevik.healthcare.view.care

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.solnevik.core_lib.helpers.ActivitiesHelper
import com.solnevik.healthcare.R
import com.solnevik.healthcare.bean.HomeCareBean
import com.solnevik.healthcare.data.CareNameFormatter
import com.solnevik.healthcare.util.HealthLabelUtil

class CareOtherViewHolder(
    val parentView: ViewGroup,
    private val operate: (bean: HomeCareBean?) -> Unit
) :
    CareBaseViewHolder(parentView, operate) {

    /**
     * attachToRoot is false because the base init adds the returned view to fl_top_container
     * itself, so the container is passed only for layout params.
     */
    override fun createHeaderView(): View? {
        return LayoutInflater.from(ActivitiesHelper.getInstance().topActivity()).inflate(
            R.layout.item_care_for_other_header,
            itemView.findViewById<ViewGroup>(R.id.fl_top_container),
            false
        )
    }

    override fun bindHeader(data: HomeCareBean?) {
        val tvUserName = itemView.findViewById<TextView>(R.id.tv_user_name)
        tvUserName.text = CareNameFormatter.instance.formatName(
            data?.careBean?.guarderId ?: "",
            data?.careBean?.guarderName ?: ""
        )
        // This requires data and its careBean to be non-null, whereas the name line above falls
        // back to empty strings when they are null.
        itemView.findViewById<TextView>(R.id.tv_memo_text).text = data!!.careBean!!.memo ?: ""
        itemView.findViewById<TextView>(R.id.tv_memo_text).visibility =
            if (data.careBean?.memo.isNullOrEmpty()) View.GONE else View.VISIBLE
        itemView.findViewById<ImageView>(R.id.iv_icon)
            .setImageResource(getAlarmIcon(data.careBean?.alarmType))

        data.careBean?.let {
            when (it.alarmType) {
                // A null alarmType writes nothing to tv_name or tv_des.
                null -> Unit
                //用药
                HealthLabelUtil.ALARM_MEDICINE -> {
                    if (data.careBean?.pills.isNullOrEmpty()) {
                        itemView.findViewById<TextView>(R.id.tv_name).text = ""
                        itemView.findViewById<TextView>(R.id.tv_des).visibility = View.GONE
                    } else {
                        itemView.findViewById<TextView>(R.id.tv_name).text =
                            data.careBean!!.pills!![0].name ?: ""
                        // Only pills[0] is shown, as its category name, then two spaces, then its
                        // dose.
                        itemView.findViewById<TextView>(R.id.tv_des).text =
                            HealthLabelUtil.getMedicineCategoryName(data.careBean!!.pills!![0].pillType) + "  " + data.careBean!!.pills!![0].dose
                        itemView.findViewById<TextView>(R.id.tv_des).visibility = View.VISIBLE
                    }
                }
                else -> {
                    //血压、心率，或者自定义
                    itemView.findViewById<TextView>(R.id.tv_name).text = data.careBean?.name ?: ""
                    itemView.findViewById<TextView>(R.id.tv_des).visibility = View.GONE
                }
            }
        }
    }
}
