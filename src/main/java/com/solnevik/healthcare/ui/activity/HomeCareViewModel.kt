/*
 * Holds the home tab's state as LiveData the screen observes: contacts, per-contact reminder rows,
 * errors, toasts, switch results and unbind positions. Requests run in viewModelScope through
 * launchHttp or a plain launch, and their results are posted to these fields rather than returned.
 * buildHomeListData turns a contact's HomeAlarmBean into the ordered rows the adapter draws and
 * keeps a copy in mItemData. Toast text is shown by an observer the model registers on itself for
 * its whole life and removes in onCleared.
 */
package com.solnevik.healthcare.ui.activity

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.solnevik.core_lib.interf.ILoadingAction
import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.bean.ContactBean
import com.solnevik.healthcare.bean.HomeAlarmBean
import com.solnevik.healthcare.bean.HomeCareBean
import com.solnevik.healthcare.coroutines.LoadingMode
import com.solnevik.healthcare.coroutines.launchHttp
import com.solnevik.healthcare.data.CareRecentlyHelper
import com.solnevik.healthcare.data.ErrorHandler
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The home tab's data: the signed-in user's contacts and, per contact, the rows of its reminder list.
 */
class HomeCareViewModel(application: Application) : AndroidViewModel(application) {

    /** The rows of one contact's list, tagged with that contact's id. */
    class ItemData(val contactId: String?, val data: List<HomeCareBean>?)

    val toastLiveData = MutableLiveData<String?>()
    val careErrorLiveData = MutableLiveData<Boolean>()
    /**
     * Set to true when loading contacts fails.
     */
    val mErrorLiveData = MutableLiveData<Boolean>()
    val mContactItemData = MutableLiveData<MutableList<ContactBean>>()

    /** The list position of an unbound contact. */
    val unBindLiveData = MutableLiveData<Int>()

    /** {"pos": row, "disable": the reminder is now off} after a switch. */
    val alarmStatus = MutableLiveData<JsonObject>()

    /** The rows last built, in the adapter's order. */
    var mItemData: List<HomeCareBean?> = emptyList()
    val mItemDataLiveData = MutableLiveData<ItemData>()

    /**
     * observeForever has no lifecycle owner, so onCleared must remove this observer or it would
     * outlive the model.
     */
    private val toastObserver = Observer<String?> { ToastUtil.show(it) }

    init {
        toastLiveData.observeForever(toastObserver)
    }

    override fun onCleared() {
        toastLiveData.removeObserver(toastObserver)
    }

    fun getContact(mRlDelegate: ILoadingAction?) {
        // Errors go to ErrorHandler and also raise mErrorLiveData, so the screen can show its
        // error state.
        viewModelScope.launchHttp({ loadContacts(mRlDelegate) }, {
            ErrorHandler.handle(it)
            mErrorLiveData.value = true
        }, LoadingMode.NORMAL_LOADING, mRlDelegate)
    }

    fun getCareList(contactId: String?, mRlDelegate: ILoadingAction?) {
        // Loading is shown and completed by hand around the IO call; the rows arrive through
        // whatever loadCareList posts.
        viewModelScope.launch {
            mRlDelegate?.showLoading()
            withContext(Dispatchers.IO) { loadCareList(contactId) }
            mRlDelegate?.completeRefreshLoading()
        }
    }

    fun deleteAlarm(contactId: String, position: Int, alarmId: String, mRlDelegate: ILoadingAction?) {
        viewModelScope.launchHttp({
            HttpRequestHelper.instance.api?.deleteAlarm(alarmId)?.let {
                // After a delete, this contact's list is reloaded and CareRecentlyHelper is asked
                // to query again, so both drop the removed reminder.
                HttpRequestHelper.instance.executeResponse(it, {
                    getCareList(contactId, mRlDelegate)
                    CareRecentlyHelper.instance.queryCare()
                }, { error -> toastLiveData.value = error.msg })
            }
        }, { ErrorHandler.handle(it) }, LoadingMode.NONE, mRlDelegate)
    }

    fun updateAlarmState(position: Int, alarmId: String, mRlDelegate: ILoadingAction?) {
        // No loading overlay is shown for a switch; failures go to UpdateAlarmStateFailure.
        viewModelScope.launchHttp({ this@HomeCareViewModel.updateAlarmStateBlock(alarmId, position) },
            UpdateAlarmStateFailure, LoadingMode.NONE, mRlDelegate)
    }

    /**
     * Rows: the reminders the signed-in user set (type 2), then a header (type 1) over those others
     * set (type 3), then an empty footer (type 0). Deleted reminders (alarmAction 3) are left out;
     * no reminders give no rows.
     */
    fun buildHomeListData(contactId: String, bean: HomeAlarmBean) {
        val userId = UserSession.instance.getUserId()
        // Null items become an empty list, which produces no rows.
        val cares = bean.items.orEmpty().filter { it.alarmAction != 3 }
        // A reminder is the user's own when guarderId equals the signed-in id; partition keeps the
        // original order within both groups. For example, items A (own), B (someone else's) and C
        // (own, alarmAction 3) give rows 2:A, header 1, 3:B, footer 0.
        val (mine, others) = cares.partition { it.guarderId == userId }
        val rows = mutableListOf<HomeCareBean>()
        mine.forEach { rows.add(HomeCareBean(2, it)) }
        if (others.isNotEmpty()) {
            rows.add(HomeCareBean(1))
            others.forEach { rows.add(HomeCareBean(3, it)) }
        }
        // The footer is added only when there is at least one row, so a contact with no reminders
        // posts an empty list.
        if (rows.isNotEmpty()) rows.add(HomeCareBean(0))
        mItemData = rows
        // The rows are tagged with contactId, so an observer can tell which contact they belong
        // to.
        mItemDataLiveData.value = ItemData(contactId, rows)
    }
}
