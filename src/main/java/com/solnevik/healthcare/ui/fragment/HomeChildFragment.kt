/*
 * Shows the care and alarm list for one contact, whose id comes from the fragment arguments.
 * initView builds the view model, registers observers, reads the id and sets up the list, and
 * lazyInit then starts the first load. Every reload goes through getCareList, with mRlDelegate,
 * and the result comes back through mItemDataLiveData, which replaces the adapter items. Row
 * callbacks either start edit or detail activities, using request code 1, or ask the view model to
 * delete or toggle an alarm. The list also reloads on RESULT_OK and on push messages of type 3 or
 * 5 for this contact.
 */
package com.solnevik.healthcare.ui.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.drakeet.multitype.MultiTypeAdapter
import com.solnevik.healthcare.HealthCareApp
import com.solnevik.healthcare.R
import com.solnevik.healthcare.base.BaseLazyFragment
import com.solnevik.healthcare.bean.HomeCareBean
import com.solnevik.healthcare.data.NetworkStateHolder
import com.solnevik.healthcare.data.MessageCenter
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.ui.activity.BloodCareActivity
import com.solnevik.healthcare.ui.activity.CareDetailActivity
import com.solnevik.healthcare.ui.activity.CustomCareActivity
import com.solnevik.healthcare.ui.activity.HeartCareActivity
import com.solnevik.healthcare.ui.activity.HomeCareViewModel
import com.solnevik.healthcare.ui.activity.MedicineCareActivity
import com.solnevik.healthcare.util.HealthLabelUtil
import com.solnevik.healthcare.util.RefreshLoadingDelegate
import com.solnevik.healthcare.view.FixRecyclerManager
import com.solnevik.healthcare.view.care.AlarmCareViewBinder
import com.solnevik.healthcare.view.care.CareGroupViewBinder
import com.solnevik.healthcare.view.care.EmptyViewBinder
import com.solnevik.healthcare.view.care.HeaderViewBinder
import kotlinx.android.synthetic.main.fragment_home_child.*

class HomeChildFragment : BaseLazyFragment() {

    /*联系人Id*/
    private var contactUserId: String? = null

    // A single adapter instance: the list observer replaces its items wholesale, and the
    // alarmStatus observer patches single rows by index.
    private val mAdapter = MultiTypeAdapter()

    var mViewModel: HomeCareViewModel? = null

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // create builds a new HomeCareViewModel each time initView runs, rather than taking one
        // from a ViewModelStore.
        mViewModel =
            ViewModelProvider.AndroidViewModelFactory.getInstance(HealthCareApp.getInstance()).create(
                HomeCareViewModel::class.java
            )
        startObserve()
        // Observers registered just above compare against this field when they fire, not when they
        // are registered.
        contactUserId = arguments?.getString("contactUserId")
        initList()
    }

    override fun lazyInit() {
        // Shows the spinner before the first load; the mErrorLiveData observer clears it on
        // failure.
        srl_layout.isRefreshing = true
        mViewModel?.getCareList(contactUserId, mRlDelegate)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Request code 1 matches the one goDetail passes to CareDetailActivity.
                1 -> {
                    mViewModel?.getCareList(contactUserId, mRlDelegate)
                }
            }
        }
    }

    private fun initList() {
        rv_care_list.layoutManager = FixRecyclerManager(requireContext(), RecyclerView.VERTICAL, false)
        // Zero durations, plus disabled change animations below, let notifyItemChanged from an
        // alarm toggle rebind the row in place without a crossfade.
        rv_care_list.itemAnimator?.addDuration = 0
        rv_care_list.itemAnimator?.changeDuration = 0
        rv_care_list.itemAnimator?.moveDuration = 0
        rv_care_list.itemAnimator?.removeDuration = 0
        (rv_care_list.itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false
        rv_care_list.adapter = initAdapter()
    }

    private fun initAdapter(): MultiTypeAdapter {
        // One bean class feeds four binders, and the linker below picks one per item by data.type.
        mAdapter.register(HomeCareBean::class)
            .to(
                HeaderViewBinder(),
                CareGroupViewBinder {
                    goDetail(it)
                },
                AlarmCareViewBinder(
                    { type, position ->
                        when (type) {
                            // Action codes from the alarm row: 1 edits, 2 deletes, 3 toggles the
                            // on/off state. The position is looked up in the view model's
                            // mItemData, not in the adapter items.
                            1 -> {
                                editAlarm(position)
                            }
                            // Delete needs a non-null contactUserId and a careBean id; without an
                            // id nothing is sent.
                            2 -> {
                                mViewModel?.mItemData!!.get(position)?.careBean?.run {
                                    id?.let { id ->
                                        mViewModel?.deleteAlarm(
                                            contactUserId!!,
                                            position, id, mRlDelegate
                                        )
                                    }
                                }

                            }
                            3 -> {
                                mViewModel?.mItemData!!.get(position)?.careBean?.run {
                                    id?.let {
                                        mViewModel?.updateAlarmState(position, it, mRlDelegate)
                                    }
                                }

                            }
                        }
                    },
                    {
                        // A row tap opens details only when the alarm's guardedId equals the
                        // logged-in user's id.
                        if (it?.careBean?.guardedId == UserSession.instance.getUserId()) {
                            goDetail(it)
                        }
                    }
                ),
                EmptyViewBinder()
            )
            .withKotlinClassLinker { _, data ->
                when (data.type) {
                    // For example, type 2 renders with AlarmCareViewBinder, while type 0 or 7
                    // falls to EmptyViewBinder.
                    1 -> HeaderViewBinder::class
                    2 -> AlarmCareViewBinder::class
                    3 -> CareGroupViewBinder::class
                    else -> EmptyViewBinder::class
                }
            }
        return mAdapter
    }

    /**
     * 编辑闹钟
     * @param position
     */
    private fun editAlarm(position: Int) {
        mViewModel?.mItemData?.get(position)?.careBean?.run {
            // Beans with no alarmType, or with a type outside the four listed, start no editor.
            if (alarmType == null) return@run
            when (alarmType) {
                HealthLabelUtil.ALARM_MEDICINE -> MedicineCareActivity.startEdit(this@HomeChildFragment, this)
                HealthLabelUtil.ALARM_BLOOD_PRESSURE -> BloodCareActivity.startEdit(this@HomeChildFragment, this)
                HealthLabelUtil.ALARM_HEART_RATE -> HeartCareActivity.startEdit(this@HomeChildFragment, this)
                // 99 is the custom alarm type, which has no HealthLabelUtil constant here.
                99 -> CustomCareActivity.startEdit(this@HomeChildFragment, this)
            }
        }
    }

    /**
     * 查看闹钟详情
     * @param bean
     */
    private fun goDetail(bean: HomeCareBean?) {
        // `!= false` returns when the bean, careBean or disabled is null, or disabled is true, so
        // only an explicitly enabled alarm opens.
        if (bean?.careBean?.disabled != false) return
        bean?.careBean?.let {
            // Request code 1 makes onActivityResult reload the list on RESULT_OK; alarmType must
            // be non-null here.
            CareDetailActivity.startForResult(
                this, 1, it.alarmType!!,
                it
            )
        }
    }

    private fun startObserve() {
        // Emissions for another contact leave the adapter untouched, but the height update below
        // still runs.
        mViewModel?.mItemDataLiveData?.observe(this) { it ->
            if (it.contactId == contactUserId) {
                val list = mutableListOf<HomeCareBean>()
                // Null data yields an empty list, which then shows rl_empty.
                it.data?.run {
                    list.addAll(this)
                }
                mAdapter.items = list
                mAdapter.notifyDataSetChanged()
                if (mAdapter.itemCount == 0) {
                    rl_empty.visibility = View.VISIBLE
                } else {
                    // INVISIBLE hides the empty view but keeps its layout space.
                    rl_empty.visibility = View.INVISIBLE
                }
            }
            // Records the list height on the app singleton only once the RecyclerView has been
            // measured.
            if (rv_care_list.measuredHeight > 0) {
                val height = rv_care_list.measuredHeight
                HealthCareApp.getInstance().setListHeight(height)
            }
        }
        mViewModel?.alarmStatus?.observe(this) {
            if (it != null) {
                // The payload carries the row index "pos" and the new "disable" flag. Only that
                // row's bean is changed and rebound, with no reload.
                val pos = it.get("pos").asInt
                val disable = it.get("disable").asBoolean
                val bean = mAdapter.items[pos] as HomeCareBean
                bean.careBean?.disabled = disable
                mAdapter.notifyItemChanged(pos)
            }
        }
        // Any network state change rebinds every row, whatever the new state.
        NetworkStateHolder.getInstance().stateLiveData.observe(this) {
            mAdapter.notifyDataSetChanged()
        }
        // Errors only stop the spinner; the current items stay shown.
        mViewModel?.mErrorLiveData?.observe(this) {
            srl_layout.isRefreshing = false
        }
        // On a care error the empty view follows the current item count, so items already loaded
        // stay visible.
        mViewModel?.careErrorLiveData?.observe(this) {
            if (mAdapter.itemCount == 0) {
                rl_empty.visibility = View.VISIBLE
            } else {
                rl_empty.visibility = View.INVISIBLE
            }
        }
        MessageCenter.instance.observerData(this) {
            it?.run {
                // Messages with no "type" extra are ignored, and so are types other than 3 and 5.
                val type = it.extra["type"]?.toInt()
                if (type != null) {
                    when (type) {
                        3 -> {
                            // Types 3 and 5 both reload, and only when the message's userId
                            // matches this fragment's contact.
                            if (it.extra["userId"] == contactUserId) {
                                mViewModel?.getCareList(contactUserId, mRlDelegate)
                            }
                        }
                        5 -> {
                            if (it.extra["userId"] == contactUserId) {
                                mViewModel?.getCareList(contactUserId, mRlDelegate)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_home_child
    }

    // mRlDelegate, which every getCareList, deleteAlarm and updateAlarmState call receives, is
    // built against srl_layout at the end of this method.
    override fun initListener() {
        srl_layout.setColorSchemeColors(Color.parseColor("#45D4B4"))
        srl_layout.setOnRefreshListener {
            mViewModel?.getCareList(contactUserId, mRlDelegate)
        }
        (mRlDelegate as RefreshLoadingDelegate).build(srl_layout)
    }

    companion object {
        /**
         * Stores the id under "contactUserId", the key initView reads; a null id is stored as is.
         */
        fun newInstance(contactUserId: String?): HomeChildFragment {
            val fragment = HomeChildFragment()
            val args = Bundle()
            args.putString("contactUserId", contactUserId)
            fragment.arguments = args
            return fragment
        }
    }
}
