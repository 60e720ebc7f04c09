/*
 * Supplies the static title row of the care list from a fixed layout; the row has no fields, so
 * the bound item is ignored.
 */
package com.solnevik.healthcare.view.care

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.solnevik.healthcare.R
import com.solnevik.healthcare.bean.HomeCareBean

/**
 * The title over the reminders others set (row type 1).
 */
class HeaderViewBinder : ItemViewBinder<HomeCareBean, RecyclerView.ViewHolder>() {

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_care_header, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: HomeCareBean) {}
}
