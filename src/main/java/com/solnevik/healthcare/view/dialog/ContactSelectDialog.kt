/*
 * Logs an impression as soon as the dialog is created. Each of the four kind buttons then gets a
 * handler that logs its label, closes the dialog and passes the bound contact with a new
 * AddCareBean of that kind. Cancel only closes the dialog, so nothing reaches onSelected on that
 * path.
 */
package com.solnevik.healthcare.view.dialog

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.solnevik.healthcare.R
import com.solnevik.healthcare.base.BaseHcDialog
import com.solnevik.healthcare.bean.AddCareBean
import com.solnevik.healthcare.bean.ContactBean
import com.solnevik.healthcare.util.AnalyticsEvents
import com.solnevik.healthcare.util.HealthLabelUtil

/**
 * Picks the kind of reminder to add for the contact (0 吃药, 1 血压, 2 心率, 99 自定义) and hands the
 * contact and the kind to onSelected.
 */
class ContactSelectDialog(
  context: Context,
  private val contact: ContactBean,
  private val onSelected: (ContactBean?, AddCareBean) -> Unit
) : BaseHcDialog(context) {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.dialog_contact_select)
    AnalyticsEvents.logGuardAddTypeImpression()
    // Each view id is paired with a reminder type so one loop wires all four buttons; the custom
    // kind uses the literal 99 where the others use HealthLabelUtil constants.
    mapOf(
      R.id.tv_medicine to HealthLabelUtil.ALARM_MEDICINE, R.id.tv_blood to HealthLabelUtil.ALARM_BLOOD_PRESSURE,
      R.id.tv_heart to HealthLabelUtil.ALARM_HEART_RATE, R.id.tv_custom to 99
    ).forEach { (id, type) ->
      findViewById<TextView>(id).setOnClickListener {
        // The logged label is the button's visible text, so changing a label in the layout changes
        // what analytics records.
        AnalyticsEvents.logGuardAddTypeClick((it as TextView).text.toString())
        dismiss()
        // contact is a non-null property, so onSelected never receives null from this dialog, even
        // though its type allows it.
        onSelected(contact, AddCareBean(type))
      }
    }
    findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
      dismiss()
    }
  }
}
