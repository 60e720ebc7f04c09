/*
 * Supplies the trailing spacer row of the care list from a fixed layout; the row shows no item
 * data, so binding does nothing and every spacer looks the same.
 */
package com.solnevik.healthcare.view.care

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.solnevik.healthcare.R
import com.solnevik.healthcare.bean.HomeCareBean

/**
 * A blank row (any other type) that ends the list, so the last reminder can scroll clear of the
 * add button.
 */
class EmptyViewBinder : ItemViewBinder<HomeCareBean, RecyclerView.ViewHolder>() {

    /**
     * attachToRoot is false because RecyclerView adds the row to the list itself; the parent is
     * passed only for the layout params.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_care_empty, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: HomeCareBean) {}
}
