/*
 * Binds the header of a care reminder list item: alarm icon, formatted time, name, switch, state
 * icon and row opacity. Clicks on the switch area and the more button report an action code and
 * `position` through `operate`. The alarm status decides which actions are offered and how the row
 * looks.
 */
package com.solnevik.healthcare.view.care

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.solnevik.core_lib.helpers.ActivitiesHelper
import com.solnevik.healthcare.R
import com.solnevik.healthcare.bean.HomeCareBean
import com.solnevik.healthcare.coroutines.dp2px
import com.solnevik.healthcare.coroutines.sp2px
import com.solnevik.healthcare.util.SpannableStringUtils
import com.solnevik.healthcare.view.dialog.CareActionPopup
import kotlinx.android.synthetic.main.item_care_mine_header.view.*
import java.text.SimpleDateFormat
import java.util.Date

class CareMineHolder(
    val parentView: ViewGroup,
    private val operate: (Int, Int) -> Unit,
    private val itemViewClick: (bean: HomeCareBean?) -> Unit
) : CareBaseViewHolder(parentView, itemViewClick) {
    override fun createHeaderView() = LayoutInflater.from(ActivitiesHelper.getInstance().topActivity()).inflate(R.layout.item_care_mine_header,itemView.findViewById<ViewGroup>(R.id.fl_top_container),false)

    override fun bindHeader(data: HomeCareBean?) {
        itemView.apply {
            iv_icon.setImageResource(getAlarmIcon(data?.careBean?.alarmType))

                data?.careBean?.apply {
                    // `date` holds seconds, so it is multiplied by 1000 for milliseconds; null
                    // falls back to 0. The pattern gives the AM/PM marker, a tab, then the 12-hour
                    // hour and minutes.
                    val time = SimpleDateFormat("a\thh:mm").format(Date((date?:0L) * 1000))
                    // The 12sp size applies to characters 0 to 2, which is the leading AM/PM
                    // marker.
                    tv_time.text = SpannableStringUtils(context,time)
                        .setAbsoluteSize(12.sp2px, 0, 2)
                        .spannable

                    tv_name.text = name
                    // A null `disabled` counts as enabled, so the switch shows checked.
                    sb_switch.isChecked = disabled != true

                    v_switch.setOnClickListener {
                        // Only status 0 forwards action 3; clicks on rows in any other status do
                        // nothing.
                        if (data.careBean.alarmStatus == 0)operate(3,position)
                    }

                    iv_more.setOnClickListener {
                        // The popup gets mode 1 for status 0 and mode 2 otherwise, and the value
                        // its callback returns becomes the action code.
                        CareActionPopup(context,if (data.careBean.alarmStatus == 0)1 else 2){
                            operate(it,position)
                        }.apply { showAsDropDown(iv_more,-100.dp2px,0) }
                    }

                    applyStatus(alarmStatus, iv_care_state)
                }

        }
    }

    // Status 0 keeps the item fully opaque; status 1, 2 and 3 show their state icon and fade the item.
    private fun applyStatus(
        status: Int?,
        statusImageView: ImageView
    ) {
        // Any other status, including null, changes neither the icon nor the style.
        when(status){
            0 ->{
                statusImageView.setImageResource(R.drawable.shape_trans)
                applyItemStyle(true)
            }
            1->{
                statusImageView.setImageResource(R.drawable.ic_care_state_finish)
                applyItemStyle(false)
            }
            2->{
                statusImageView.setImageResource(R.drawable.ic_care_state_cancel)
                applyItemStyle(false)
            }
            3->{
                statusImageView.setImageResource(R.drawable.ic_out_of_date)
                applyItemStyle(false)
            }
        }
    }

    /**
     * Sets the row background and gives five views alpha 1 when enabled or 0.6 when faded.
     */
    private fun applyItemStyle(enable: Boolean) {
        if (enable) {
            itemView.setBackgroundResource(R.drawable.shape_white_round_solid_4)
            itemView.iv_icon.alpha = 1f
            itemView.tv_name.alpha = 1f
            itemView.iv_more.alpha = 1f
            itemView.tv_time.alpha = 1f
            itemView.sb_switch.alpha = 1f
        }else{
            itemView.setBackgroundResource(R.drawable.shape_white_round_solid_4_a5)
            itemView.iv_icon.alpha = 0.6f
            itemView.tv_name.alpha = 0.6f
            itemView.iv_more.alpha = 0.6f
            itemView.tv_time.alpha = 0.6f
            itemView.sb_switch.alpha = 0.6f
        }

    }
}
