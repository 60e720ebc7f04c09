/*
 * Activity base whose loading delegate is a new RefreshLoadingDelegate, for the refresh-loading
 * activity to use.
 */
package com.solnevik.healthcare.base

import com.solnevik.core_lib.feature.BaseRefreshLoadingActivity
import com.solnevik.core_lib.interf.ILoadingAction
import com.solnevik.healthcare.util.RefreshLoadingDelegate

abstract class BaseHcActivity : BaseRefreshLoadingActivity() {
    override fun getRlDelegate(): ILoadingAction = RefreshLoadingDelegate()
}
