/*
 * Fragment version of the forwarding base: each ILoadingAction call goes to mRlDelegate through a
 * safe call.
 */
package com.solnevik.core_lib.feature

import com.solnevik.core_lib.base.BaseFragment
import com.solnevik.core_lib.interf.ILoadingAction

abstract class BaseRefreshLoadingFragment:BaseFragment(),ILoadingAction {
    /**
     * Nothing in this class assigns it, so it stays null until a caller sets it, and while null
     * every forwarding method below is a no-op.
     */
    var mRlDelegate: ILoadingAction? = null
    abstract fun getRlDelegate(): ILoadingAction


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
