/*
 * Inflates item_date_for_other_adapter and fills its three text views straight from the CareBean
 * on each bind. The holder keeps no view references, so every bind looks the views up again by id.
 */
package com.solnevik.healthcare.view.care

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.solnevik.healthcare.R
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.data.CareNameFormatter
import com.solnevik.healthcare.util.HealthLabelUtil
import java.text.SimpleDateFormat
import java.util.Date

/**
 * A reminder the user set for someone else (selfType != 0) in the date list: its title, the
 * person it guards and its time. It is only shown; the person acts on it on their own phone.
 */
class CareItemViewBinder : ItemViewBinder<CareBean, CareItemViewBinder.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        /**
         * attachToRoot is false because RecyclerView attaches the row itself.
         */
        return ViewHolder(inflater.inflate(R.layout.item_date_for_other_adapter, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: CareBean) {
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_care_name).text = HealthLabelUtil.getCareTitle(item)
        // The server sends no name for the guarded person; the alias saved for them is shown, or "TA".
        val name = CareNameFormatter.instance.formatName(item.guardedId ?: "", "TA")
        // Shown as "提醒" followed by the name, for example "提醒TA" when no alias is saved.
        itemView.findViewById<TextView>(R.id.tv_user_name).text = "提醒$name"
        // date is in seconds, hence the * 1000. "a hh:mm" is 12-hour time with an AM/PM marker in
        // the default locale, so 14:05 shows as 02:05 with the afternoon marker. A null date shows
        // as empty.
        itemView.findViewById<TextView>(R.id.tv_time).text =
            if (item.date == null) "" else SimpleDateFormat("a hh:mm").format(Date(item.date * 1000))
    }
}
