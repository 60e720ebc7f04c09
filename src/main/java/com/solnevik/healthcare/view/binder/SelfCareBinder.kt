/*
 * Binds each CareBean to a RecyclerView row for a MultiType adapter. onBindViewHolder formats the
 * alarm time and the "created by" line, and lets alarmStatus choose the status badge, the switch
 * icon, whether the switch is enabled and how faded the row is. Clicks on the row, the switch and
 * the more button go to the operate callback with the adapter position, one of the HANDLE_ codes,
 * the bound item and, for the more button only, its view as an anchor.
 */
package com.solnevik.healthcare.view.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.solnevik.healthcare.HealthCareApp
import com.solnevik.healthcare.R
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.coroutines.sp2px
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.util.HealthLabelUtil
import com.solnevik.healthcare.util.SpannableStringUtils
import java.text.SimpleDateFormat
import java.util.Date

/**
 * operate receives (adapter position, HANDLE_ code, item, optional anchor view); the caller
 * decides what each code does.
 */
class SelfCareBinder(private val operate: (Int, Int, CareBean, View?) -> Unit) :
        ItemViewBinder<CareBean, RecyclerView.ViewHolder>() {

    /**
     * Action codes passed as the second argument of operate.
     */
    companion object {
        const val HANDLE_FINISH = 1
        const val HANDLE_MORE = 2
        const val HANDLE_ITEM = 3
    }
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Whether the given timestamp (in seconds) falls within today
    private fun isToday(dateSeconds: Long): Boolean {
        /**
         * Builds today's 00:00:00 and 23:59:59 bounds by formatting the current date as text and
         * parsing it back, so both ends use the default time zone. The input is multiplied by 1000
         * because the timestamp is in seconds and Date.time is in milliseconds.
         */
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val end = simpleDateFormat.format(Date()) + " 23:59:59"
        val start = simpleDateFormat.format(Date()) + " 00:00:00"
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val dateEnd = dateFormat.parse(end)
        val dateStart = dateFormat.parse(start)
        return dateStart.time <= dateSeconds * 1000 && dateEnd.time >= dateSeconds * 1000
    }

    /**
     * Every branch sets all five views and the background, so a recycled row never keeps a
     * previous item's fading.
     */
    private fun updateItemAlpha(fullAlpha: Boolean, holder: RecyclerView.ViewHolder) {
        val item = holder.itemView
        if (fullAlpha) {
            item.findViewById<TextView>(R.id.tv_care_name).alpha = 1f
            item.findViewById<TextView>(R.id.tv_user_name).alpha = 1f
            item.findViewById<ImageView>(R.id.iv_icon).alpha = 1f
            item.findViewById<TextView>(R.id.tv_time).alpha = 1f
            item.findViewById<ImageView>(R.id.sb_switch).alpha = 1f
            item.findViewById<ConstraintLayout>(R.id.cl_item).setBackgroundResource(R.drawable.shape_white_round_solid_4)
        } else {
            item.findViewById<TextView>(R.id.tv_care_name).alpha = 0.6f
            item.findViewById<TextView>(R.id.tv_user_name).alpha = 0.6f
            item.findViewById<ImageView>(R.id.iv_icon).alpha = 0.6f
            item.findViewById<TextView>(R.id.tv_time).alpha = 0.6f
            item.findViewById<ImageView>(R.id.sb_switch).alpha = 0.6f
            item.findViewById<ConstraintLayout>(R.id.cl_item).setBackgroundResource(R.drawable.shape_white_round_solid_4_a5)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        // Inflates with the application context instead of the supplied inflater; passing parent
        // with attachToRoot false still applies the parent's layout params.
        val view = LayoutInflater.from(HealthCareApp.context).inflate(
                R.layout.item_date_for_me_adapter, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: CareBean) {
        val itemView = holder.itemView
        // The closing placeholder (typeView 1) keeps its space at the end of the list, empty.
        itemView.visibility = if (item.typeView == 1) View.INVISIBLE else View.VISIBLE
        // Hidden placeholder rows skip all the binding below.
        if (item.typeView == 1) return
        itemView.findViewById<TextView>(R.id.tv_care_name).text = HealthLabelUtil.getCareTitle(item)
        // date and createAt are in seconds and must be non-null, or the !! throws. "a\thh:mm" puts
        // the AM/PM marker, a tab, then the 12-hour time.
        val time = SimpleDateFormat("a\thh:mm").format(Date(item.date!! * 1000))
        val date = SimpleDateFormat("MM月dd日").format(Date(item.createAt!! * 1000))
        // Rows created by the current user show a fixed label in place of guarderName.
        val fromName = if (item.guarderId != UserSession.instance.getUserId()) item.guarderName else "我"
        itemView.findViewById<TextView>(R.id.tv_user_name).text = "$fromName" + "于" + date + "创建"
        // Only characters 0 to 2 of the time text get the 14sp size, which is the start of the
        // AM/PM marker.
        itemView.findViewById<TextView>(R.id.tv_time).text = SpannableStringUtils(itemView.context, time)
                .setAbsoluteSize(14.sp2px, 0, 2).spannable

        // The when both sets up the switch and fading and returns the badge drawable for
        // iv_care_state. Status 0 is the only one with full opacity and an enabled switch; 1, 2, 3
        // and any other value fade the row to 0.6 and disable it.
        itemView.findViewById<ImageView>(R.id.iv_care_state).setImageResource(
                when (item.alarmStatus) {
                    0 -> {
                        updateItemAlpha(true, holder)
                        itemView.findViewById<ImageView>(R.id.sb_switch).setImageResource(R.drawable.ic_care_unfinish)
                        itemView.findViewById<ImageView>(R.id.sb_switch).isEnabled = true
                        R.drawable.shape_trans
                    }
                    1 -> {
                        itemView.findViewById<ImageView>(R.id.sb_switch).setImageResource(R.drawable.ic_care_finished)
                        updateItemAlpha(false, holder)
                        itemView.findViewById<ImageView>(R.id.sb_switch).isEnabled = false
                        R.drawable.ic_care_state_finish
                    }
                    2 -> {
                        itemView.findViewById<ImageView>(R.id.sb_switch).setImageResource(R.drawable.ic_care_unfinish)
                        updateItemAlpha(false, holder)
                        itemView.findViewById<ImageView>(R.id.sb_switch).isEnabled = false
                        R.drawable.ic_care_state_cancel
                    }
                    3 -> {
                        updateItemAlpha(false, holder)
                        itemView.findViewById<ImageView>(R.id.sb_switch).setImageResource(R.drawable.shape_trans)
                        itemView.findViewById<ImageView>(R.id.sb_switch).isEnabled = false
                        R.drawable.ic_out_of_date
                    }
                    else -> {
                        updateItemAlpha(false, holder)
                        itemView.findViewById<ImageView>(R.id.sb_switch).setImageResource(R.drawable.shape_trans)
                        itemView.findViewById<ImageView>(R.id.sb_switch).isEnabled = false
                        R.drawable.shape_trans
                    }
                }
        )



        itemView.findViewById<ImageView>(R.id.iv_icon).setImageResource(HealthLabelUtil.getIconRes(item.alarmType))

        // adapterPosition is read when the click happens, not at bind time, so it follows later
        // moves and can be RecyclerView.NO_POSITION (-1) after removal.
        itemView.setOnClickListener {
            operate.invoke(holder.adapterPosition, HANDLE_ITEM, item, null)
        }
        itemView.findViewById<ImageView>(R.id.sb_switch).setOnClickListener {
            // Only status 0 reports HANDLE_FINISH; other statuses do nothing here.
            when (item.alarmStatus) {

                0 -> {
                    operate.invoke(holder.adapterPosition, HANDLE_FINISH, item, null)
                }
            }
        }
        // Passes iv_more as the anchor view so the caller can place a popup next to it.
        itemView.findViewById<ImageView>(R.id.iv_more).setOnClickListener {
            operate.invoke(holder.adapterPosition, HANDLE_MORE, item, itemView.findViewById<ImageView>(R.id.iv_more))
        }
    }

}
