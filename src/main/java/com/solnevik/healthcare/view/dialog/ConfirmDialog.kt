/*
 * Inflates dialog_confirm, the same layout SaveChangesDialog fills with its own texts, and
 * attaches both button handlers once the dialog is created.
 */
package com.solnevik.healthcare.view.dialog

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.solnevik.healthcare.R
import com.solnevik.healthcare.base.BaseHcDialog

/**
 * Asks to confirm a step: "确定" closes the dialog and runs onYesClick, "取消" only closes it.
 */
class ConfirmDialog(context: Context, private val onYesClick: () -> Unit) : BaseHcDialog(context) {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.dialog_confirm)
    findViewById<TextView>(R.id.tv_yes).setOnClickListener {
      // Dismissing first means the dialog is already closed when onYesClick shows another dialog
      // or throws.
      dismiss()
      onYesClick()
    }
    findViewById<TextView>(R.id.tv_no).setOnClickListener {
      dismiss()
    }
  }
}
