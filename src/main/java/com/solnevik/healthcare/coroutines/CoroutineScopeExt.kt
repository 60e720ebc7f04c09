/*
 * Launches a coroutine on Main that runs the suspend block on the IO dispatcher and wraps it with
 * loading UI on an optional ILoadingAction. The mode picks which show call runs before the block,
 * and completeRefreshLoading runs afterwards whether the block succeeds or throws. On a throw,
 * onError gets the Throwable first.
 */
package com.solnevik.healthcare.coroutines

import com.solnevik.core_lib.interf.ILoadingAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 协程网络请求
 *
 * @param block
 *      请求代码块
 *
 * @param onError
 *      异常回调. 默认不做处理
 *
 * @param requestStyle
 *      请求样式: 默认 NORMAL_LOADING
 */
fun CoroutineScope.launchHttp(
    block: suspend CoroutineScope.() -> Unit,
    onError: (Throwable) -> Unit = {},
    requestStyle: LoadingMode = LoadingMode.NORMAL_LOADING,
    mRlDelegate: ILoadingAction?
) {
    launch(Dispatchers.Main) {
        try {
            // 显示加载动画
            when (requestStyle) {
                LoadingMode.NORMAL_LOADING -> mRlDelegate?.showLoading()
                LoadingMode.NO_CANCEL_LOADING -> mRlDelegate?.showLoadingNoCancel()
                LoadingMode.LIST_WIDGET -> mRlDelegate?.refresh()
                else -> {}
            }
            // Only the block moves to IO; the loading calls before and after it stay on Main.
            withContext(Dispatchers.IO) {
                block()     // 网络请求
            }
            mRlDelegate?.completeRefreshLoading()
        } catch (e: Throwable) {
            // 处理异常
            withContext(Dispatchers.Main) {
                // onError runs before the loading state is cleared.
                onError(e)
                mRlDelegate?.completeRefreshLoading()
            }
        }
    }
}
