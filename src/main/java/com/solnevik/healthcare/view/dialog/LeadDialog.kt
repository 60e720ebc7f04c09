/*
 * Shows dialog_lead and gives its add button a handler that closes the guide before calling back,
 * so whatever onAction opens appears with the guide already gone.
 */
package com.solnevik.healthcare.view.dialog

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.solnevik.healthcare.R
import com.solnevik.healthcare.base.BaseHcDialog

/**
 * The first-home guide: invites the user to add a family member; its button closes the guide and
 * runs onAction.
 */
class LeadDialog(context: Context, private val onAction: () -> Unit) : BaseHcDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_lead)
        findViewById<TextView>(R.id.tv_lead_add).setOnClickListener {
            dismiss()
            onAction()
        }
    }
}
