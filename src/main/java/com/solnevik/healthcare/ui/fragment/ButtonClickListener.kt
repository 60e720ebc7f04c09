/*
 * Reads the contact at the adapter's lastPos, the one on screen. It then hands the contact and
 * reminder type chosen in the dialog to HomeFragment.goTargetPage.
 */
package com.solnevik.healthcare.ui.fragment

import android.view.View
import com.solnevik.healthcare.R
import com.solnevik.healthcare.data.KeyValueStore
import com.solnevik.healthcare.util.AnalyticsEvents
import com.solnevik.healthcare.view.dialog.ContactSelectDialog

/**
 * The home tab's "+": hides the add hint for good, then lets the user pick a reminder type for the
 * contact on screen, which opens its editor.
 */
class ButtonClickListener(private val fragment: HomeFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        AnalyticsEvents.logGuardAddRemindClick("首页")
        // The flag is saved and the hint hidden before the contact check, so the hint disappears
        // even when there is no contact and no dialog opens.
        KeyValueStore.instance.putString("home_add", "true")
        fragment.view?.findViewById<View>(R.id.iv_add_notice)?.visibility = View.GONE
        val contact = fragment.mAdapter.mItemsData.getOrNull(fragment.mAdapter.lastPos) ?: return
        ContactSelectDialog(fragment.requireContext(), contact) { contactBean, addCareBean ->
            fragment.goTargetPage(contactBean, addCareBean)
        }.show()
    }
}
