/*
 * Two extension functions run a background task from a lifecycle scope or GlobalScope. On the main
 * thread they show the loading state chosen by LoadingMode, run the block on the IO dispatcher,
 * and then call completeRefreshLoading whether the block succeeds or fails, after passing any
 * failure to onError.
 */
package com.solnevik.healthcare.coroutines

import androidx.lifecycle.LifecycleCoroutineScope
import com.solnevik.core_lib.interf.ILoadingAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The job belongs to the lifecycle scope, so it is cancelled with that lifecycle; the GlobalScope
 * version below has the same steps but no such limit.
 */
fun LifecycleCoroutineScope.launchHttp(
    block: suspend CoroutineScope.() -> Unit,
    onError: (Throwable) -> Unit = {},
    requestStyle: LoadingMode = LoadingMode.NORMAL_LOADING,
    action: ILoadingAction?
) = launch(Dispatchers.Main) {
    runCatching {
        // Any other mode shows nothing, and a null action skips the indicator while the block
        // still runs.
        when (requestStyle) {
            LoadingMode.NORMAL_LOADING -> action?.showLoading()
            LoadingMode.NO_CANCEL_LOADING -> action?.showLoadingNoCancel()
            LoadingMode.REFRESH_LOADING -> action?.refresh()
            else -> {}
        }
        withContext(Dispatchers.IO) {
            block()
        }
    }.onSuccess {
        //执行成功
        action?.completeRefreshLoading()
    }.onFailure {
        //执行失败
        withContext(Dispatchers.Main) {
            // onError runs on the main thread before the loading state is closed.
            onError.invoke(it)
            action?.completeRefreshLoading()
        }
    }
}

fun GlobalScope.launchHttp(
    block: suspend CoroutineScope.() -> Unit,
    onError: (Throwable) -> Unit = {},
    requestStyle: LoadingMode = LoadingMode.NORMAL_LOADING,
    action: ILoadingAction?
) = launch(Dispatchers.Main) {
    runCatching {
        when (requestStyle) {
            LoadingMode.NORMAL_LOADING -> action?.showLoading()
            LoadingMode.NO_CANCEL_LOADING -> action?.showLoadingNoCancel()
            LoadingMode.REFRESH_LOADING -> action?.refresh()
            else -> {}
        }
        withContext(Dispatchers.IO) {
            block()
        }
    }.onSuccess {
        //执行成功
        action?.completeRefreshLoading()
    }.onFailure {
        withContext(Dispatchers.Main) {
            onError.invoke(it)
            action?.completeRefreshLoading()
        }
    }
}
