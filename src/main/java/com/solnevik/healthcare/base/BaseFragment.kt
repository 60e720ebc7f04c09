/*
 * Each time the view is created, a fresh RefreshLoadingDelegate is put into mRlDelegate before the
 * superclass's onViewCreated runs, so that code already sees the delegate.
 */
package com.solnevik.healthcare.base

import android.os.Bundle
import android.view.View
import com.solnevik.core_lib.feature.BaseRefreshLoadingFragment
import com.solnevik.core_lib.interf.ILoadingAction
import com.solnevik.healthcare.util.RefreshLoadingDelegate

abstract class BaseFragment : BaseRefreshLoadingFragment() {

    override fun getRlDelegate(): ILoadingAction = RefreshLoadingDelegate()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mRlDelegate = getRlDelegate()
        super.onViewCreated(view, savedInstanceState)
    }
}
