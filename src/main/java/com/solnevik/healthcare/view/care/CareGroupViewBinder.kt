/*
 * Builds a CareOtherViewHolder per row with the shared itemClick callback and forwards each row to
 * its bind. Unlike AlarmCareViewBinder, it takes no operate callback.
 */
package com.solnevik.healthcare.view.care

import android.view.LayoutInflater
import android.view.ViewGroup
import com.drakeet.multitype.ItemViewBinder
import com.solnevik.healthcare.bean.HomeCareBean

/**
 * A reminder someone else set (row type 3); itemClick gets the row.
 */
class CareGroupViewBinder(
    private val itemClick: (HomeCareBean?) -> Unit
) : ItemViewBinder<HomeCareBean, CareOtherViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
        CareOtherViewHolder(parent, itemClick)

    override fun onBindViewHolder(holder: CareOtherViewHolder, item: HomeCareBean) {
        holder.bind(item)
    }
}
