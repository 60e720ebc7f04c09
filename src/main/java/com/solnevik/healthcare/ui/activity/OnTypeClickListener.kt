/*
 * Fetches the type list on every click and uses that same list in the item callback, so a tapped
 * position always maps to the name shown for it.
 */
package com.solnevik.healthcare.ui.activity

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.solnevik.healthcare.R
import com.solnevik.healthcare.util.HealthLabelUtil

/**
 * The medicine type row: picks one of HealthLabelUtil.getMedicineTypes from a list and sets the
 * editor's medicineType and the row's text.
 */
class OnTypeClickListener(private val activity: MedicineCareActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val types = HealthLabelUtil.getMedicineTypes()
        AlertDialog.Builder(activity)
            .setItems(types.map { it.name }.toTypedArray()) { _, which ->
                activity.medicineType = types[which].type
                activity.findViewById<TextView>(R.id.tv_type).text = types[which].name
            }
            .show()
    }
}
