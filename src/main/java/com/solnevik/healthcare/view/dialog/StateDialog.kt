/*
 * Fills the radio group with one button per heart-test status when the dialog is created, and on
 * confirm reads the state stored in the checked button's tag. The dialog never dismisses itself,
 * so the callback decides when it closes.
 */
package com.solnevik.healthcare.view.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import com.solnevik.healthcare.R
import com.solnevik.healthcare.base.BaseHcDialog
import com.solnevik.healthcare.ui.activity.HeartRateTestActivity
import com.solnevik.healthcare.util.HealthLabelUtil
import kotlinx.android.synthetic.main.dialog_state.*

/**
 * Asks the body state of a finished heart-rate measurement (HealthLabelUtil.getHeartTestStatuses)
 * and hands the dialog and the chosen state to onSelected, which dismisses it when done.
 */
class StateDialog(activity: HeartRateTestActivity, private val onSelected: (Dialog, Int) -> Unit) : BaseHcDialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_state)
        // The measurement is only kept with a state.
        setCancelable(false)
        val group = rg_state
        for (status in HealthLabelUtil.getHeartTestStatuses()) {
            val button = RadioButton(context)
            // Generated ids keep the buttons distinct so the RadioGroup can check and report them.
            // If several statuses are marked selected, each check replaces the last, and the last
            // one ends up checked.
            button.id = View.generateViewId()
            button.text = "${status.name}（${status.desc}）"
            // The tag carries the state value returned on confirm; the label shows only the name
            // and desc.
            button.tag = status.state
            group.addView(button)
            if (status.selected) group.check(button.id)
        }
        tv_sure.setOnClickListener {
            val checked = group.findViewById<View>(group.checkedRadioButtonId)
            // With nothing checked, checkedRadioButtonId is -1, findViewById finds no view, and
            // the state passed is 0. A tag that is not an Int also gives 0.
            onSelected(this, checked?.tag as? Int ?: 0)
        }
    }
}
