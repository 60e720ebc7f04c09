/*
 * Shows a two-button prompt that an outside tap cannot close. On every start it sizes its window
 * to the screen width minus a fixed margin, centred, with height following the content.
 */
package com.solnevik.healthcare.view.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import com.solnevik.healthcare.R
import com.solnevik.healthcare.base.BaseHcDialog
import com.solnevik.healthcare.coroutines.dp2px

/**
 * Tells why the calendar permission is wanted before the system asks for it. "去开启" runs onOk,
 * "暂不开启" runs onCancel; either closes the dialog.
 */
class RationaleDialog(
    context: Context,
    private val onOk: () -> Unit,
    private val onCancel: () -> Unit
) : BaseHcDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rationale)
        // Without this, an outside tap could close the prompt with neither onOk nor onCancel run.
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tv_rationale_ok).setOnClickListener {
            dismiss()
            onOk()
        }
        findViewById<TextView>(R.id.tv_rationale_cancel).setOnClickListener {
            dismiss()
            onCancel()
        }
    }

    /**
     * onStart runs each time the dialog is shown, so the size is reapplied after the window
     * exists.
     */
    override fun onStart() {
        super.onStart()
        window?.apply {
            // Width is the screen width minus 66 dp converted to pixels. For example, a 1080 px
            // screen at density 3 gives 1080 − 198 = 882 px.
            setLayout(context.resources.displayMetrics.widthPixels - 66.dp2px, WindowManager.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.CENTER)
        }
    }
}
