/*
 * Opens the state dialog for a heart rate test screen and sends its selections to
 * ShowStateDialogSelection with this launcher.
 */
package com.solnevik.healthcare.ui.activity

import com.solnevik.healthcare.view.dialog.StateDialog

class StateDialogLauncher(val activity: HeartRateTestActivity) {

    fun show() {
        // Choosing a state leaves the dialog open; the report handlers dismiss it.
        StateDialog(activity, ShowStateDialogSelection(this)).show()
    }
}
