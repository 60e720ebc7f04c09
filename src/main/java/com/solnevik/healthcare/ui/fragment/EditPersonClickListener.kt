/*
 * Builds a dialog around an EditText filled with the contact's current display name. Save trims
 * the input and sends updateMemoBlock, while 解除绑定 sends the view model's unbindContactBlock. Both
 * go through launchHttp with no loading display and hand failures to ErrorHandler.
 */
package com.solnevik.healthcare.ui.fragment

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import com.solnevik.healthcare.coroutines.LoadingMode
import com.solnevik.healthcare.coroutines.launchHttp
import com.solnevik.healthcare.data.CareNameFormatter
import com.solnevik.healthcare.data.ErrorHandler
import com.solnevik.healthcare.ui.activity.unbindContactBlock
import com.solnevik.healthcare.ui.activity.updateMemoBlock
import com.solnevik.healthcare.util.AnalyticsEvents
import com.solnevik.healthcare.util.ToastUtil

/**
 * Edits the contact on screen: saves a new alias (备注) for it, or unbinds it.
 */
class EditPersonClickListener(private val fragment: HomeFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // pos and the contact are read when the dialog opens, so both buttons act on the contact
        // shown at that moment.
        val pos = fragment.mAdapter.lastPos
        val contact = fragment.mAdapter.mItemsData.getOrNull(pos) ?: return
        val userId = contact.id ?: return
        AnalyticsEvents.logGuardListRedactClick()
        // The alias is used unless it is null or empty; then the nickname, then "". A null from
        // formatName also becomes "".
        val name = CareNameFormatter.instance.formatName(userId,
            if (contact.alias.isNullOrEmpty()) contact.nickname ?: "" else contact.alias) ?: ""
        val input = EditText(fragment.requireContext()).apply { setText(name) }
        AlertDialog.Builder(fragment.requireContext())
            .setTitle("修改备注")
            .setView(input)
            .setPositiveButton("保存") { _, _ ->
                val alias = input.text.toString().trim()
                // An empty alias only shows a toast; the dialog still closes, as AlertDialog
                // buttons dismiss it.
                if (alias.isEmpty()) {
                    ToastUtil.show("备注不能为空")
                } else {
                    launchHttp(fragment.lifecycleScope, { updateMemoBlock(userId, alias) },
                        { ErrorHandler.handle(it) }, LoadingMode.NONE, fragment.mRlDelegate)
                }
            }
            .setNeutralButton("解除绑定") { _, _ ->
                val viewModel = fragment.mViewModel ?: return@setNeutralButton
                // Unbinding passes the formatted name and the position; with no view model nothing
                // is sent.
                launchHttp(fragment.lifecycleScope, { viewModel.unbindContactBlock(userId, name, pos) },
                    { ErrorHandler.handle(it) }, LoadingMode.NONE, fragment.mRlDelegate)
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
