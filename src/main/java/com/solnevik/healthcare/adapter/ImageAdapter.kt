/*
 * Loads each LocalImageBean path into an item_choice_image cell with Glide. setItems keeps the
 * list it is given rather than a copy and does not notify, so the caller must call a notify method
 * afterwards, and later changes to that list show up in the adapter.
 */
package com.solnevik.healthcare.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.solnevik.healthcare.R
import com.solnevik.healthcare.bean.LocalImageBean

/**
 * The album's pictures, one cell each; a tap hands the picture and its position to onItemClick.
 */
class ImageAdapter(
    private val activity: Activity,
    private val onItemClick: (pos: Int, item: LocalImageBean) -> Unit
) : RecyclerView.Adapter<ImageAdapter.Holder>() {

    private var items: MutableList<LocalImageBean> = arrayListOf()

    fun setItems(items: MutableList<LocalImageBean>) {
        this.items = items
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(activity).inflate(R.layout.item_choice_image, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        Glide.with(activity).load(item.path).into(holder.image)
        // adapterPosition is read at tap time, so a row moved since binding reports its current
        // place, or NO_POSITION (-1) while it is being removed; item stays the one captured at
        // bind time.
        holder.itemView.setOnClickListener { onItemClick(holder.adapterPosition, item) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_choice_image)
    }
}
