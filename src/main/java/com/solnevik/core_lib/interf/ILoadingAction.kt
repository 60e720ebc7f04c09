/*
 * Implemented by RefreshLoadingDelegate, which screens hand to launchHttp to show and end a
 * request's loading state.
 */
package com.solnevik.core_lib.interf

/**
 * The loading states a screen can show while a request runs.
 */
interface ILoadingAction {
    fun completeRefreshLoading()
    fun load()
    fun refresh()
    fun showLoading()
    fun showLoadingNoCancel()
    fun showLoadingWithCallBack()
}
