/*
 * Plain functions that take the scope as a parameter and delegate to the launchHttp extensions.
 * launchHttpJob defaults to GlobalScope and returns the Job so the caller can cancel it.
 */
package com.solnevik.healthcare.coroutines

import androidx.lifecycle.LifecycleCoroutineScope
import com.solnevik.core_lib.interf.ILoadingAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job

/**
 * launchHttp with the scope as its first argument: a lifecycle scope takes the LifecycleCoroutineScope
 * form, any other scope the plain CoroutineScope one.
 */
fun launchHttp(
    scope: CoroutineScope,
    block: suspend CoroutineScope.() -> Unit,
    onError: (Throwable) -> Unit = {},
    loadingMode: LoadingMode = LoadingMode.NORMAL_LOADING,
    mRlDelegate: ILoadingAction?
) {
    // Inside this branch scope is smart-cast, so the call resolves to the LifecycleCoroutineScope
    // extension; in the else branch the same text resolves to the CoroutineScope one.
    if (scope is LifecycleCoroutineScope) {
        scope.launchHttp(block, onError, loadingMode, mRlDelegate)
    } else {
        scope.launchHttp(block, onError, loadingMode, mRlDelegate)
    }
}

/**
 * The GlobalScope form, which outlives the screen and hands back its Job.
 */
fun launchHttpJob(
    scope: GlobalScope = GlobalScope,
    block: suspend CoroutineScope.() -> Unit,
    onError: (Throwable) -> Unit = {},
    loadingMode: LoadingMode = LoadingMode.NORMAL_LOADING,
    mRlDelegate: ILoadingAction?
): Job = scope.launchHttp(block, onError, loadingMode, mRlDelegate)
