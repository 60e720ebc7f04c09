/*
 * Builds a CareMineHolder for each of these rows and hands it operate and itemClick once, at
 * creation, so every holder reports to the same owner. Binding forwards the row to holder.bind.
 */
package com.solnevik.healthcare.view.care

import android.view.LayoutInflater
import android.view.ViewGroup
import com.drakeet.multitype.ItemViewBinder
import com.solnevik.healthcare.bean.HomeCareBean

/**
 * A reminder the signed-in user set (row type 2): operate gets (operation, position), with operation
 * 3 for the switch and the CareActionPopup's action code otherwise; itemClick gets the row.
 */
class AlarmCareViewBinder(
    private val operate: (Int, Int) -> Unit,
    private val itemClick: (HomeCareBean?) -> Unit
) : ItemViewBinder<HomeCareBean, CareMineHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
        CareMineHolder(parent, operate, itemClick)

    override fun onBindViewHolder(holder: CareMineHolder, item: HomeCareBean) {
        holder.bind(item)
    }
}
