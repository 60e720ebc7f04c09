/*
 * Turns taps from the reminder list's binders into DateFragment calls. The listener maps each tap
 * type and the reminder's status to a finish, a detail screen or a CareActionPopup.
 * CareActionHandler then maps the popup's chosen action back to editAlarm, deleteAlarm,
 * ignoreAlarm or finishAlarm on the same fragment, which it reaches through the listener's public
 * fragment. It keeps the position and reminder of the tap, so the call targets that row.
 */
package com.solnevik.healthcare.ui.fragment

import android.view.View
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.coroutines.dp2px
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.ui.activity.CareDetailActivity
import com.solnevik.healthcare.util.HealthLabelUtil
import com.solnevik.healthcare.util.ToastUtil
import com.solnevik.healthcare.view.binder.SelfCareBinder
import com.solnevik.healthcare.view.dialog.CareActionPopup
import com.solnevik.util.StatusChecker

/**
 * Handles list item actions; type 1 finishes or opens an item, 2 shows the action popup, 3 opens
 * the detail only for today.
 */
internal class CareOperateListener(val fragment: DateFragment) :
    (Int, Int, CareBean, View?) -> Unit {

    /**
     * pos is the item's list position, and view is the clicked view, used only as the popup
     * anchor. type picks one of the three SelfCareBinder handles, and any other value does
     * nothing.
     */
    override fun invoke(
        pos: Int,
        type: Int,
        careBean: CareBean,
        view: View?
    ) {
        when (type) {
            SelfCareBinder.HANDLE_FINISH -> {
                    // Alarm types 99 and 0 finish in place. Any other type opens the detail
                    // screen, where a null alarmType throws.
                    if (careBean.alarmType == 99 || careBean.alarmType == HealthLabelUtil.ALARM_MEDICINE)
                        // The list position is passed along with the id, which falls back to ""
                        // when null.
                        fragment.finishAlarm(careBean.id ?: "", pos)
                    else CareDetailActivity.startForResult(
                        fragment,
                        1,
                        careBean.alarmType!!,
                        careBean
                    )
            }
            // The popup type follows the status. For status 0 the guarder gets 3 and others
            // get 4. Status 4 shows popup 1 only to the guarder, and unlisted statuses fall back
            // to 3.
            SelfCareBinder.HANDLE_MORE -> {
                // -1 means no popup is shown for this status
                val popupType = if(careBean.alarmStatus == 0){
                    // For example, status 0 with a guarderId other than the user's id gets popup
                    // 4, and with the user's own id gets 3.
                    if (careBean.guarderId != UserSession.instance.getUserId())
                        4
                    else 3
                } else if(careBean.alarmStatus == 1) {
                    5
                } else if(careBean.alarmStatus == 2) {
                    6
                } else if(careBean.alarmStatus == 4) {
                    if(UserSession.instance.getUserId() != careBean.guarderId) {
                        -1
                    }else{
                        1
                    }
                }else if(careBean.alarmStatus == 3) {
                    -1
                }else{
                    3
                }
                // Each popup gets a fresh CareActionHandler that holds this tap's position and
                // reminder.
                if (popupType != -1) {
                    // Anchored below the clicked view, shifted 100dp to the left.
                    CareActionPopup(
                        fragment.requireContext(),
                        popupType,
                        CareActionHandler(this, pos, careBean)
                    ).showAsDropDown(view, (-100).dp2px, 0)
                }
            }
            SelfCareBinder.HANDLE_ITEM -> {
                // An open (status 0) item opens its detail only on today's date, and only when
                // StatusChecker allows it.
                if (fragment.isToday(fragment.dateTime)) {
                    if (careBean.alarmStatus == 0 && StatusChecker.canProceed()) {
                        CareDetailActivity.startForResult(
                            fragment,
                            1,
                            careBean.alarmType!!,
                            careBean
                        )
                    }
                } else {
                    // On other dates, status 4 items only toast that completion is limited to the
                    // same day.
                    if (careBean.alarmStatus == 4) {
                        ToastUtil.show("仅限当日完成")
                    }
                }
            }
        }
    }

}

/**
 * Bound to one tap: pos and careBean are fixed at construction, so the popup's later choice acts
 * on the item that was tapped.
 */
internal class CareActionHandler(
    private val listener: CareOperateListener,
    private val pos: Int,
    private val careBean: CareBean
) : ((Int) -> Unit) {
    override fun invoke(action: Int) {
        // Actions 3 and 4 take the same path, and other values do nothing. A null id is passed as
        // "".
        when (action) {
            1 -> {
                // Editing needs no position, only the reminder.
                listener.fragment.editAlarm(careBean)
            }
            2 -> {
                // unique must be non-null here, or !! throws.
                listener.fragment.deleteAlarm(pos, careBean.id ?: "", careBean.unique!!)
            }
            3 -> {
                listener.fragment.ignoreAlarm(pos, careBean.id ?: "")
            }
            4 -> {
                listener.fragment.ignoreAlarm(pos, careBean.id ?: "")
            }
            5 -> {
                // The argument order matches the HANDLE_FINISH branch: id first, then position.
                listener.fragment.finishAlarm(careBean.id ?: "", pos)
            }
        }
    }
}
