/*
 * Reuses the confirm layout, overwriting its message and both button labels with the caller's
 * strings before wiring the buttons. Each button closes the dialog before running its callback.
 */
package com.solnevik.healthcare.view.dialog

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.solnevik.healthcare.R
import com.solnevik.healthcare.base.BaseHcDialog

/**
 * Asks what to do with unsaved changes: the yesText button closes the dialog and runs save, the
 * noText button closes it and runs leave.
 */
class SaveChangesDialog(
  context: Context,
  private val content: String,
  private val yesText: String,
  private val noText: String,
  private val leave: () -> Unit,
  private val save: () -> Unit
) : BaseHcDialog(context) {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.dialog_confirm)
    findViewById<TextView>(R.id.tv_content).text = content
    findViewById<TextView>(R.id.tv_yes).apply {
      text = yesText
      setOnClickListener {
        dismiss()
        // The yes button always runs save and the no button always runs leave, whatever labels
        // they carry, so yesText must name the saving choice.
        save()
      }
    }
    findViewById<TextView>(R.id.tv_no).apply {
      text = noText
      setOnClickListener {
        dismiss()
        leave()
      }
    }
  }
}
