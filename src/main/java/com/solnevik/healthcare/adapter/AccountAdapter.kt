/*
 * Builds a two-row account list whose rows open a web page or start a confirmed logout.
 * populateItems fills two parallel lists, one of drawable ids and one of labels, which
 * getItemCount and onBindViewHolder read by the same index. The hosting fragment supplies the
 * context for starting activities, finishes its activity and completes refresh loading. logoutFunc
 * lets the caller run its own step first once logout is confirmed.
 */
package com.solnevik.healthcare.adapter

import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.RecyclerView
import com.solnevik.healthcare.R
import com.solnevik.healthcare.base.BaseViewModelFragment
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.push.PushWrapper
import com.solnevik.healthcare.ui.activity.HomeCareViewModel
import com.solnevik.healthcare.ui.activity.LeadFirstActivity
import com.solnevik.healthcare.ui.activity.WebPrivacyActivity
import com.solnevik.healthcare.view.dialog.ConfirmDialog

class AccountAdapter(
    private val fragment: BaseViewModelFragment<HomeCareViewModel>,
    val logoutFunc: () -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Icons and labels are paired by index, so both lists must grow together; the item count is
     * read from this list alone.
     */
    private val mIconList = ArrayList<Int>()
    private val mTextList = ArrayList<String>()

    /**
     * Must run before the list is shown, since until then both lists are empty and getItemCount
     * returns 0; each call appends the pair again, so a second call yields four rows.
     */
    fun populateItems() {
        mIconList.add(R.drawable.ic_delete)
        mIconList.add(R.drawable.support_logout_icon)

        mTextList.add("注销账号")
        mTextList.add("退出登录")
    }

    override fun getItemCount(): Int {
        return mIconList.size
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView?.let {
            it.findViewById<ImageView>(R.id.iv_icon)
                .setImageResource(mIconList[position])
            it.findViewById<TextView>(R.id.tv_content).text = mTextList[position]
            // The divider is set in both branches because recycled views keep whatever visibility
            // an earlier row gave them; INVISIBLE keeps the row height unchanged.
            if (position == mIconList.lastIndex) {
                it.findViewById<View>(R.id.support_divider).visibility = View.INVISIBLE
            } else {
                it.findViewById<View>(R.id.support_divider).visibility = View.VISIBLE
            }

            it.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Actions are chosen by position, matching the order in which
                        // populateItems adds entries; any other position does nothing.
                        when (position) {

                            0 -> {
                                // 注销协议
                                val intent = Intent(fragment.context, WebPrivacyActivity::class.java)
                                intent.putExtra("web_title", "注销协议")
                                intent.putExtra("web_url", "https://app.example/h5/unregist.html")
                                fragment.startActivity(intent)
                            }

                            // On confirm, the session is torn down before navigation: the push alias
                            // is dropped while the user id is still saved, then the user and open_id
                            // are cleared. Then the intro screen starts with the task cleared and
                            // this activity is finished.
                            1 -> {
                                // 退出登录
                                ConfirmDialog(it.context!!, onYesClick = {
                                    logoutFunc.invoke()
                                    PushWrapper.clearAlias()
                                    fragment.completeRefreshLoading()
                                    UserSession.instance.clearUserData()

                                    val intent = Intent(it.context!!, LeadFirstActivity::class.java)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    fragment.startActivity(intent)
                                    fragment.requireActivity().finish()
                                }).show()
                            }

                        }
                    }
                })
        }
    }

    /**
     * Reuses PersonAdapter's holder, which declares no fields, so each bind looks its views up
     * again with findViewById.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_support_adapter, parent, false)

        return PersonAdapter.PersonViewHolder(view)
    }
}
