/*
 * Shows contacts as a list of names in which one row is marked as selected, drawn larger, bold and
 * coloured, with a cursor shown. Selection state lives both in each ContactBean's isSelected flag
 * and in lastPos. selectItem keeps the two in step while notifying only the affected rows. Data
 * arrives through appendData or replaceData, and both redraw every row. A tap reports to the
 * listener only when it moves the selection.
 */
package com.solnevik.healthcare.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solnevik.healthcare.R
import com.solnevik.healthcare.bean.ContactBean
import com.solnevik.healthcare.data.CareNameFormatter

class PersonAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val mItemsData: MutableList<ContactBean> = ArrayList()

    /**
     * Starts at 0, but no flag is set here, so row 0 looks selected only if its data says so.
     */
    var lastPos: Int = 0

    private var listener: ItemClickListener? = null

    fun appendData(data: List<ContactBean>) {
        mItemsData.addAll(data)
        notifyDataSetChanged()
    }

    fun replaceData(data: MutableList<ContactBean>) {
        mItemsData.clear()
        mItemsData.addAll(data)
        notifyDataSetChanged()
    }

    fun removeItem(pos: Int) {
        mItemsData.removeAt(pos)
        // The row that slides into the selected index takes over the selection mark.
        if (pos == lastPos && pos < mItemsData.size) mItemsData[pos].isSelected = true
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: ItemClickListener?) {
        this.listener = listener
    }

    /**
     * Example: with lastPos 2 and position 5, row 5 is set and redrawn, row 2 is cleared if it
     * still exists, then lastPos becomes 5; selecting the current row again changes nothing.
     */
    fun selectItem(position: Int) {
        if (position != lastPos) {
            mItemsData[position].isSelected = true
            notifyItemChanged(position)

            // lastPos can point past the end after replaceData or removeItem shrinks the list, so
            // the old row is cleared only when it still exists.
            if (lastPos < mItemsData.size) {
                mItemsData[lastPos].isSelected = false
                notifyItemChanged(lastPos)
            }
            lastPos = position
        }
    }

    override fun getItemCount(): Int {
        return mItemsData.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.apply {

            if (mItemsData[position].isSelected) {
                findViewById<TextView>(R.id.tv_name).setTextColor(Color.parseColor("#45D4B4"))
                findViewById<View>(R.id.v_cursor).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_name).textSize = 20f
                findViewById<TextView>(R.id.tv_name).paint.isFakeBoldText = true
            } else {
                findViewById<TextView>(R.id.tv_name).setTextColor(Color.parseColor("#8000133D"))
                findViewById<View>(R.id.v_cursor).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_name).textSize = 18f
                findViewById<TextView>(R.id.tv_name).paint.isFakeBoldText = false
            }
            // Uses the alias when it is non-empty, otherwise the nickname; a null id or nickname
            // is passed on as an empty string.
            findViewById<TextView>(R.id.tv_name).text =
                CareNameFormatter.instance.formatName(mItemsData[position].id ?: "",
                    if (mItemsData[position].alias.isNullOrEmpty()) mItemsData[position].nickname ?: ""
                    else mItemsData[position].alias.toString())

            setOnClickListener {
                // The listener fires before selectItem updates lastPos, so it still sees the old
                // selection in place.
                if (position != lastPos) {
                    listener?.onItemClick(position, mItemsData[position], holder)
                }
                selectItem(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_person_adapter, parent, false)

        return PersonViewHolder(view)
    }

    class PersonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    }

    interface ItemClickListener {
        fun onItemClick(position: Int, person: ContactBean, holder: RecyclerView.ViewHolder)
    }
}
