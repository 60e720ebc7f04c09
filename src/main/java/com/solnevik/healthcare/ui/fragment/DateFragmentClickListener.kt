/*
 * Handles a click on DateFragment: it logs an analytics event, stores the "db_add" flag, hides the
 * add-notice image, then opens a ContactSelectDialog seeded with the current user's contact. The
 * dialog's choice goes to goTargetPage.
 */
package com.solnevik.healthcare.ui.fragment

import android.view.View
import android.widget.ImageView
import com.solnevik.healthcare.R
import com.solnevik.healthcare.bean.ContactBean
import com.solnevik.healthcare.data.KeyValueStore
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.util.AnalyticsEvents
import com.solnevik.healthcare.view.dialog.ContactSelectDialog

class DateFragmentClickListener(private val fragment:DateFragment): View.OnClickListener {
    override fun onClick(v: View?) {
        AnalyticsEvents.logGuardAddRemindClick("\u5f85\u529e")
        KeyValueStore.instance.putString("db_add", "true")
        // view!! throws if the fragment has no view, so this must only run while the view exists.
        fragment.view!!.findViewById<ImageView>(R.id.iv_add_notice).visibility = View.GONE
        val contactBeanTemp = ContactBean(
            UserSession.instance.getUserId(),
            null, null, null, "\u81ea\u5df1",
            null,
            null,
            null,
            null
        )
        ContactSelectDialog(fragment.requireContext(), contactBeanTemp) { contactBean, addCareBean ->
            fragment.goTargetPage(contactBean, addCareBean)
        }.show()
    }
}
