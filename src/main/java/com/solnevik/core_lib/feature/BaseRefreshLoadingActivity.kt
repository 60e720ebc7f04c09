/*
 * Forwards each ILoadingAction call to a delegate that the subclass builds in getRlDelegate.
 * initView fetches it once and stores it in mRlDelegate, so calls made before initView runs find a
 * null delegate and do nothing.
 */
package com.solnevik.core_lib.feature

import android.os.Bundle
import com.solnevik.core_lib.base.BaseActivity
import com.solnevik.core_lib.interf.ILoadingAction

abstract class BaseRefreshLoadingActivity:BaseActivity(),ILoadingAction {

    var mRlDelegate: ILoadingAction?=null
    abstract fun getRlDelegate(): ILoadingAction

    /**
     * Without a super call here, any setup the parent's initView does is skipped, so subclasses
     * that override this must keep the delegate assignment.
     */
    override fun initView(savedInstanceState: Bundle?) {
        mRlDelegate=getRlDelegate()
    }

    override fun completeRefreshLoading() {
        mRlDelegate?.completeRefreshLoading()
    }

    override fun load() {
        mRlDelegate?.load()
    }

    override fun refresh() {
        mRlDelegate?.refresh()
    }

    override fun showLoading() {
        mRlDelegate?.showLoading()
    }

    override fun showLoadingNoCancel() {
        mRlDelegate?.showLoadingNoCancel()
    }

    override fun showLoadingWithCallBack() {
        mRlDelegate?.showLoadingWithCallBack()
    }
}
