/*
 * Passes the dialog and the chosen state to the launcher activity's addHeartReport.
 */
package com.solnevik.healthcare.ui.activity

import android.app.Dialog

class ShowStateDialogSelection(private val launcher: StateDialogLauncher) : (Dialog, Int) -> Unit {

    override fun invoke(dialog: Dialog, state: Int) {
        launcher.activity.addHeartReport(dialog, state)
    }
}
