/*
 * Shows a horizontal strip of contacts above a ViewPager2 that holds one HomeChildFragment page
 * per contact, and keeps the strip selection, the pager page, currentUserId and the short name
 * label in step. Contacts arrive through the view model's mContactItemData: the observer rebuilds
 * every page, preselects the contact whose id came in the arguments, and fills the strip adapter.
 * Swiping runs pagerCallBack, which updates the id, the label and the strip scroll; tapping the
 * strip only moves the pager, so the pager selection drives the rest. Unbinding removes the same
 * position from both adapters and then picks a neighbour. A wallpaper saved as JSON under
 * "SHARE_WALL_PAPER" is restored in initView and replaced by the "WALL_PAPER" bus event.
 */
package com.solnevik.healthcare.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.BusUtils
import com.bumptech.glide.Glide
import com.solnevik.healthcare.R
import com.solnevik.healthcare.adapter.NoticePagerAdapter
import com.solnevik.healthcare.adapter.PersonAdapter
import com.solnevik.healthcare.base.BaseViewModelFragment
import com.solnevik.healthcare.bean.AddCareBean
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.bean.ContactBean
import com.solnevik.healthcare.bean.WallPaperWrapper
import com.solnevik.healthcare.data.CareNameFormatter
import com.solnevik.healthcare.data.KeyValueStore
import com.solnevik.healthcare.data.MessageCenter
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.data.CareRecentlyHelper
import com.solnevik.healthcare.ui.activity.AddPersonActivity
import com.solnevik.healthcare.ui.activity.BloodCareActivity
import com.solnevik.healthcare.ui.activity.CareDetailActivity
import com.solnevik.healthcare.ui.activity.CustomCareActivity
import com.solnevik.healthcare.ui.activity.HeartCareActivity
import com.solnevik.healthcare.ui.activity.HomeCareViewModel
import com.solnevik.healthcare.ui.activity.MedicineCareActivity
import com.solnevik.healthcare.util.AnalyticsEvents
import com.solnevik.healthcare.util.HealthLabelUtil
import com.solnevik.healthcare.view.FixRecyclerManager
import com.solnevik.healthcare.view.dialog.LeadDialog
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : BaseViewModelFragment<HomeCareViewModel>() {

    // Id read from the arguments in initView; when a loaded contact has this id, that contact is
    // preselected instead of the first. Null when the fragment has no arguments.
    private var pushSelectUserId: String? = ""
    // Id of the contact whose page is on screen; the blood, heart and custom care screens and the
    // care-list refresh in onActivityResult read it. Reset to "" when the last contact is unbound.
    private var currentUserId: String = ""
    // Created once in initPager; its pages follow the same order as mAdapter's items, so a
    // position names the same contact in both adapters.
    private var mPagerAdapter: NoticePagerAdapter? = null

    //当前最近需要完成的一个提醒
    var currentFiveNoticeBean: CareBean? = null

    // Built lazily in showLead and kept, so repeated onResume calls show one dialog rather than
    // stacking new ones.
    private var dialog: LeadDialog? = null

    // Its lastPos is read as the selected index by the alias observer and by updateTopList.
    val mAdapter = PersonAdapter()

    companion object {
        const val KEY_USER_ID = "USER_ID"

        // Null or blank ids are not stored, so the key is present only for a real id, and
        // initView's getString then falls back to "".
        fun newInstance(userId:String?):HomeFragment{
            val fragment = HomeFragment()
            val bundle = Bundle().apply {
                if(!userId.isNullOrBlank()) {
                    putString(KEY_USER_ID, userId)
                }
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_home
    }

    // The contact request feeds the mContactItemData observer, and queryCare's answer arrives
    // through recentLiveData to CareObserver.
    override fun initData() {
        mViewModel?.getContact(mRlDelegate)
        showRecentNeedFinish()
        CareRecentlyHelper.instance.queryCare()
    }

    override fun initListener() {
        // onActivityResult reloads the contacts on an OK result carrying
        // AddPersonActivity.REQUEST_CODE.
        iv_add_person.setOnClickListener {
            AnalyticsEvents.requestMyWallpaper()
            AddPersonActivity.start(this)
        }
        iv_edit_person.setOnClickListener(EditPersonClickListener(this))
        vp_notice.registerOnPageChangeCallback(pagerCallBack)
        // A tap only moves the pager; pagerCallBack then updates the label, scrolls the strip and
        // selects the item. currentUserId is set here as well as in the callback.
        mAdapter.setOnItemClickListener(object :PersonAdapter.ItemClickListener{
            override fun onItemClick(position: Int, person: ContactBean,holder: RecyclerView.ViewHolder) {
                currentUserId = mAdapter.mItemsData[position].id!!
                vp_notice.setCurrentItem(position)
            }
        })

        iv_button.setOnClickListener(ButtonClickListener(this))
        // Retry tap on the error view, shown while mErrorLiveData is true.
        rl_empty.setOnClickListener {
            mViewModel?.getContact(mRlDelegate)
        }

        btn_add_person.setOnClickListener {
            AddPersonActivity.start(this)
        }

        // Acts only once a reminder is known: it opens the detail screen with request code 1 and
        // hides the notice and its count.
        tv_home_notice.setOnClickListener {
            currentFiveNoticeBean?.let {
                CareDetailActivity.startForResult(this, 1, it.alarmType!!, it)
                tv_home_notice.visibility = View.INVISIBLE
                tv_num.visibility = View.INVISIBLE
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        pushSelectUserId = arguments?.getString(KEY_USER_ID,"")
        initPersonList()
        initPager()
        noticeAnim()
        BusUtils.register(this)
        //处理本地壁纸
        val shareWallInfo = KeyValueStore.instance.getString("SHARE_WALL_PAPER")
        // Gson returns null for a missing or empty string, so the wall?.apply block skips when no
        // wallpaper was saved.
        val wall = com.google.gson.Gson().fromJson(shareWallInfo, WallPaperWrapper::class.java)
        wall?.apply {
            // A resource id of 0 leaves the cover as the layout has it; a path is loaded by Glide
            // without touching visibility.
            if (wall.drawable){
                if (wall.drawableId != 0){
                    cover_image.visibility = View.VISIBLE
                    cover_image.setImageResource(wall.drawableId)
                }
            }else{
                Glide.with(requireActivity())
                    .load(wall.path)
                    .into(cover_image)
            }
        }
    }

    override fun startObserve() {
        mViewModel?.mContactItemData?.observe(this, Observer<MutableList<ContactBean>> {
            if (it!=null){

                // An empty list only shows the placeholder; the pages and strip items already
                // present stay as they are.
                if (it.size==0){
                    rl_no_body.visibility = View.VISIBLE
                }else{
                    rl_no_body.visibility = View.INVISIBLE

                    //更新当前页面NAME
                    if (!it[0].nickname.isNullOrEmpty()){
                        // The label keeps the last two characters, so "Zhangsan" shows "an"; a
                        // name shorter than two characters is shown whole.
                        val contactNickName = if ((it[0].nickname!!).length>=2) {
                            it[0].nickname!!
                                .substring((it[0].nickname!!).length-2)
                        } else {
                            it[0].nickname
                        }
                        tv_name.text = contactNickName
                    }

                    val fragments = mutableListOf<Fragment>()
                    // The first contact is the default selection; the loop moves it when an id
                    // matches. With contacts [a, b, c] and pushSelectUserId "b": pushIndex 1,
                    // lastPos 1, a deselected, b selected, currentUserId "b".
                    mAdapter.lastPos = 0
                    it[0].isSelected = true
                    currentUserId = it[0].id!!
                    var pushIndex = -1
                    it.forEachIndexed { index, contactBean ->
                        if (pushSelectUserId != null && pushSelectUserId == contactBean.id) {
                            pushIndex = index
                            currentUserId = contactBean.id!!
                            mAdapter.lastPos = index
                            it[0].isSelected = false
                            contactBean.isSelected = true
                        }
                        // Every reload rebuilds one page per contact in list order, which keeps
                        // pager positions equal to strip positions.
                        fragments.add(HomeChildFragment.newInstance(contactBean.id))
                    }
                    mPagerAdapter?.setFragments(fragments)
                    mAdapter.replaceData(it)
                    // Set once the pager has its pages; onPageSelected then shows that contact's name.
                    if (pushIndex >= 0) vp_notice.setCurrentItem(pushIndex)
                    // The list is non-empty here, so the size is at least 1, which ViewPager2
                    // accepts; a limit equal to the page count keeps every page alive.
                    vp_notice.offscreenPageLimit=fragments.size //页面都是存活的
                }
            }
        })

        // The emitted value is the position of the unbound contact, passed to unbindUser.
        mViewModel?.unBindLiveData?.observe(this, Observer<Int> {
            unbindUser(it)
        })

        //观察是否修改备注
        CareNameFormatter.instance.getNetworkLiveData().observe(this, Observer {
            // The last alias change outlives this screen and reaches a new one before its contacts.
            if (mAdapter.mItemsData.isEmpty()) return@Observer
            mAdapter.notifyDataSetChanged()
            //更新当前页面NAME
            val contactNickName =
                CareNameFormatter.instance.formatName(mAdapter.mItemsData[mAdapter.lastPos].id!!, if(mAdapter.mItemsData[mAdapter.lastPos].alias.isNullOrEmpty())mAdapter.mItemsData[mAdapter.lastPos].nickname!! else mAdapter.mItemsData[mAdapter.lastPos].alias!!)
            // The name is formatted from the selected item (lastPos), using the alias if it has
            // one and otherwise the nickname. Only names of two or more characters change the
            // label here, whereas pagerCallBack also shows shorter names whole.
            if (contactNickName.isNullOrEmpty() == false) {
                if (contactNickName.length >= 2) {
                    var contactNickNameTail = contactNickName.substring(contactNickName.length - 2)
                    tv_name.text = contactNickNameTail
                }
            }
        })

        // True shows the retry view and false hides it; the contact list is not touched.
        mViewModel?.mErrorLiveData?.observe(this, Observer<Boolean> {
            if (it){
                rl_empty.visibility = View.VISIBLE
            }else{
                rl_empty.visibility = View.INVISIBLE
            }
        })

        //观测解绑成功
        UserSession.instance.userUnbindLiveData.observe(this, Observer<Boolean> {
            // A session-level unbind removes the page currently on screen. The value outlives this
            // screen, so a new one gets it at once, before any contact is loaded: nothing to remove.
            if (mAdapter.mItemsData.isNotEmpty()) unbindUser(vp_notice.currentItem)
        })

        //观测最近需要被提醒的内容
        CareRecentlyHelper.instance.recentLiveData
            .observe(this,CareObserver(this))


        // Only a message whose extra "type" parses to 0 reloads the contacts; other types and a
        // missing key are ignored.
        MessageCenter.instance.observerData(this, androidx.lifecycle.Observer { value ->
            if (value != null) {
                val type = value.extra.get("type")?.toInt()
                if (type == 0){//user相关
                    mViewModel?.getContact(mRlDelegate)
                }
            }
        })
    }

    // The type picks the screen. Medicine passes the whole contact, while blood pressure and heart
    // rate pass currentUserId; those three open only for a non-null contact. Type 99 opens the
    // custom screen even when contactBean is null, and any other type does nothing.
    fun goTargetPage(contactBean: ContactBean?, bean: AddCareBean) {
        when (bean.type) {
            HealthLabelUtil.ALARM_MEDICINE -> {
                contactBean?.apply {
                    MedicineCareActivity.start(this@HomeFragment, this)
                    AnalyticsEvents.logGuardTypePageClick("吃药")
                }
            }
            HealthLabelUtil.ALARM_BLOOD_PRESSURE -> {
                contactBean?.apply {
                    BloodCareActivity.start(this@HomeFragment, currentUserId)
                    AnalyticsEvents.logGuardTypePageClick("血压")
                }
            }
            HealthLabelUtil.ALARM_HEART_RATE -> {
                contactBean?.apply {
                    HeartCareActivity.start(this@HomeFragment, currentUserId)
                    AnalyticsEvents.logGuardTypePageClick("心率")
                }
            }
            99 -> {
                CustomCareActivity.start(this@HomeFragment, currentUserId)
                AnalyticsEvents.logGuardTypePageClick("自定义")
            }
        }
    }

    // The adapter is built once against the host activity and reused if initPager runs again.
    private fun initPager() {
        if (mPagerAdapter == null) {
            mPagerAdapter = NoticePagerAdapter(requireActivity())
        }
        vp_notice.adapter = mPagerAdapter
    }

    private fun initPersonList() {
        // Zero durations and disabled change animations make selection changes repaint at once
        // instead of cross-fading.
        rv_person.layoutManager = FixRecyclerManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        rv_person.itemAnimator?.addDuration = 0
        rv_person.itemAnimator?.changeDuration = 0
        rv_person.itemAnimator?.moveDuration = 0
        rv_person.itemAnimator?.removeDuration = 0
        (rv_person.itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false
        rv_person.adapter = mAdapter
    }

    // The pulsing hint runs only while "home_add" is unset; once that key holds a value, the icon
    // is hidden.
    private fun noticeAnim(){
        val show = KeyValueStore.instance.getString("home_add")
        if (show.isNullOrEmpty()) {
            //扩大缩小动画
            val scaleOut = AnimationUtils.loadAnimation(requireContext(), R.anim.notice_scale_anim)
            scaleOut.setAnimationListener(NoticeAnimListener())
            iv_add_notice.startAnimation(scaleOut)
        } else {
            iv_add_notice.visibility = View.GONE
        }
    }

    private val pagerCallBack = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Guards the window in which the pager fires with no contacts, such as before the
            // first load or after the last unbind.
            if (mAdapter.mItemsData.isNullOrEmpty()) {
                return
            }
            currentUserId = mAdapter.mItemsData[position].id!!
            //更新当前页面NAME
            val contactNickName =
                CareNameFormatter.instance.formatName(mAdapter.mItemsData[position].id!!, if(mAdapter.mItemsData[position].alias.isNullOrEmpty())mAdapter.mItemsData[position].nickname!! else mAdapter.mItemsData[position].alias!!)
            // Same tail rule as the list observer: "Wang Fang" shows "ng", and "Li" or "A" show
            // whole.
            if (contactNickName.isNullOrEmpty() == false) {
                if (contactNickName.length >= 2) {
                    val contactNickNameTail = contactNickName.substring(contactNickName.length - 2)
                    tv_name.text = contactNickNameTail
                } else {
                    tv_name.text = contactNickName
                }
            }
            // Scrolls the strip so the selected contact stays visible and marks it selected.
            updateTopList(position)
        }
    }

    // The guide shows until its callback runs, which fakes a tap on the add button and stores
    // "is_first_home", so later resumes skip it.
    private fun showLead() {
        val isFirst = KeyValueStore.instance.getString("is_first_home")
        if (isFirst.isNullOrEmpty()) {
            if (dialog == null) {
                dialog = LeadDialog(requireContext()) {
                    iv_add_person.performClick()
                    KeyValueStore.instance.putString("is_first_home", "true")
                }
            }
            if (!dialog!!.isShowing) {
                dialog?.show()
            }
        }
    }

    private fun showRecentNeedFinish() {
        val animationIn =
            AnimationUtils.loadAnimation(requireContext(), R.anim.notice_home_right_to_left)
        tv_home_notice.startAnimation(animationIn)
    }

    // The contact leaves the strip and the pager at the same index. If a later contact slid into
    // that index it is selected; otherwise the previous one is. With three contacts, removing
    // position 2 leaves a count of 2, so position 1 is selected.
    private fun unbindUser(position: Int) {
        mAdapter.removeItem(position)

        mPagerAdapter?.removeFragment(position)

        val count = mAdapter.getItemCount()
        if (position < count) {
            mAdapter.selectItem(position)
            vp_notice.setCurrentItem(position)

        } else {
            val previous = position - 1
            if (previous in 0 until mAdapter.getItemCount()) {
                mAdapter.selectItem(previous)
                vp_notice.setCurrentItem(previous)

            }else{
                if(previous<0){
                    mAdapter.selectItem(0)
                    vp_notice.setCurrentItem(0)
                }
            }
        }

        val fragments = mPagerAdapter?.fragments
        // When pages remain, the first page reloads the care list for the first contact. Otherwise
        // the label and id are cleared, the placeholder shows and the reminder query runs again.
        if (!fragments.isNullOrEmpty()){
            (mPagerAdapter?.fragments?.get(0) as HomeChildFragment).mViewModel?.getCareList(mAdapter.mItemsData[0].id,mRlDelegate)
        }else{
            tv_name.text = ""
            currentUserId = ""
            rl_no_body.visibility = View.VISIBLE
            CareRecentlyHelper.instance.queryCare()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == AppCompatActivity.RESULT_OK) {
            when (requestCode) {
                // AddPersonActivity's code reloads the contact list; code 1 refreshes the care list of
                // the page on screen with currentUserId.
                AddPersonActivity.REQUEST_CODE -> {
                    mViewModel?.getContact(mRlDelegate)
                }
                //详情设置成功，刷新列表
                1 -> {
                    (mPagerAdapter?.fragments?.get(vp_notice.currentItem) as HomeChildFragment).mViewModel?.getCareList(currentUserId,mRlDelegate)
                }
            }
        }
    }

    // The direction comes from comparing the new position with lastPos. With items 2 to 6 visible
    // and a move left from 4 to 3 (fvp + 1), the strip scrolls to 1 so a neighbour stays in view;
    // a jump to or before fvp scrolls straight to that position. Moving right mirrors this using
    // lvp.
    private fun updateTopList(position: Int) {
        val layoutManager = rv_person.layoutManager as LinearLayoutManager
        var lvp = layoutManager.findLastVisibleItemPosition()
        var fvp = layoutManager.findFirstVisibleItemPosition()
        var sp = mAdapter.lastPos
        if (sp > position) {
            //向左拉
            if (position == fvp + 1) {
                if ((fvp - 1) >= 0) {
                    rv_person.smoothScrollToPosition(fvp - 1)
                }
            } else {
                if (position <= fvp) {
                    rv_person.smoothScrollToPosition(position)
                }
            }
        } else if (sp < position) {
            //向右拉
            if (position == lvp - 1) {
                // The bound check keeps the scroll target inside the list when the last visible
                // item is already the last contact.
                if ((lvp + 1) < mAdapter.getItemCount()) {
                    rv_person.smoothScrollToPosition(lvp + 1)
                }
            } else {
                if (position >= lvp) {
                    rv_person.smoothScrollToPosition(position)
                }
            }
        }
        mAdapter.selectItem(position)
    }

    // Matches the BusUtils.register in initView, so the wallpaper handler stays subscribed for the
    // fragment's whole life.
    override fun onDestroy() {
        super.onDestroy()
        BusUtils.unregister(this)
    }

    // The callback is tied to the view's pager, so it is removed along with the view.
    override fun onDestroyView() {
        super.onDestroyView()
        vp_notice.unregisterOnPageChangeCallback(pagerCallBack)
    }

    // Checked on every resume, so the guide appears until it is completed once.
    override fun onResume() {
        super.onResume()
        showLead()
    }

    @BusUtils.Bus(tag = "WALL_PAPER")
    fun showWallPaper(param: WallPaperWrapper){
        // The wrapper is saved before it is applied, so initView shows the same wallpaper next
        // time. A resource id of 0 hides the cover, and a path makes it visible and loads through
        // Glide.
        KeyValueStore.instance.putString("SHARE_WALL_PAPER", com.alibaba.fastjson.JSON.toJSONString(param))
        if (param.drawable) {
            if (param.drawableId != 0) {
                cover_image.visibility = View.VISIBLE
                cover_image.setImageResource(param.drawableId)
            }else{
                cover_image.visibility = View.GONE
            }
        } else {
            cover_image.visibility = View.VISIBLE
            Glide.with(requireActivity())
                .load(param.path)
                .into(cover_image)
        }
    }
}
