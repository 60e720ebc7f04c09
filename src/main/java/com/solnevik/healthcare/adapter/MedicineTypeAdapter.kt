/*
 * Shows a list of DateBean day chips and reports their selection to a CheckListener. A tap toggles
 * one chip, and the bulk calls set the weekdays, set the weekend or clear everything. Position
 * decides the group: indices 0 to 4 are weekdays and 5 to 6 are the weekend. Every change except
 * clearSelection ends in updateCheckState, which rebuilds selectedTypes and fires the listener.
 * clearSelection resets both itself and sends all-false.
 */
package com.solnevik.healthcare.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solnevik.healthcare.R
import com.solnevik.healthcare.bean.DateBean

class MedicineTypeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Holds the type of each selected item, in item order, and is rebuilt on every
     * updateCheckState, so values added from outside are lost on the next change.
     */
    val selectedTypes = mutableListOf<Int>()
    val items = mutableListOf<DateBean>()
    private var checkListener: CheckListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val root =
            LayoutInflater.from(parent.context).inflate(R.layout.item_medicine_type_adapter, parent, false)
        return ViewHolder(root)
    }

    fun setData(data: List<DateBean>) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged()
        // Fires the listener at once, so a listener that is already set sees the selection carried
        // by the new data.
        updateCheckState()

    }

    fun selectWeekDays(check: Boolean) {
        // Expects at least five items, because the range is fixed to the first five positions.
        for (i in 0..4) {
            items[i].selected = check
        }
        notifyDataSetChanged()
        updateCheckState()

    }

    fun selectWeekend(check: Boolean) {
        // Expects at least seven items.
        for (i in 5..6) {
            items[i].selected = check
        }
        notifyDataSetChanged()
        updateCheckState()

    }

    fun setCheckListener(listener: MedicineTypeAdapter.CheckListener){
        checkListener = listener
    }

    interface CheckListener {
        fun onCheckChanged(isWeekDay: Boolean, isWeekend: Boolean, hasCheck: Boolean)
    }

    fun clearSelection() {
        for (i in 0..6) {
            items[i].selected = false
        }
        selectedTypes.clear()
        notifyDataSetChanged()
        checkListener?.onCheckChanged(false,false,false)
    }

    override fun getItemCount(): Int {
        return items.size;
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView;
        itemView.findViewById<TextView>(R.id.tv_type).text = items[position].name;
        if (items[position].selected) {
            itemView.findViewById<TextView>(R.id.tv_type).setTextColor(Color.WHITE);
            itemView.findViewById<TextView>(R.id.tv_type)
                .setBackgroundResource(R.drawable.shape_green_circle_solod)
        } else {
            itemView.findViewById<TextView>(R.id.tv_type)
                .setTextColor(Color.parseColor("#00133D"));
            itemView.findViewById<TextView>(R.id.tv_type)
                .setBackgroundResource(R.drawable.shape_green_circle_strock)
        }

        itemView.setOnClickListener {
            selectedTypes.clear()
            // The position is captured when the row is bound; only this item is flipped and only
            // its row is redrawn.
            items[position].selected = !items[position].selected
            notifyItemChanged(position)
            updateCheckState()

        }

    }

    // Items 0..4 are the weekdays, the rest the weekend; collects the selected types and notifies the listener.
    private fun updateCheckState() {
        var isWeekDay = true
        var isWeekend = true
        selectedTypes.clear()
        // For example, with all seven selected the listener gets (true, true, true), and with only
        // index 5 selected it gets (false, false, true). With an empty list both flags stay true
        // and hasCheck is false.
        for (index in 0 until items.size) {
            if (index < 5) {
                if (!items[index].selected) {
                    isWeekDay = false;
                }
            } else {
                if (!items[index].selected) {
                    isWeekend = false;
                }
            }
            if (items[index].selected) {
                selectedTypes.add(items[index].type)
            }
        }
        checkListener?.onCheckChanged(isWeekDay, isWeekend, items.filter { it.selected }.isNotEmpty())
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view);
}
