/*
 * Chosen per launchHttp call; NORMAL_LOADING is the default there.
 */
package com.solnevik.healthcare.coroutines

/**
 * The loading shown while a request runs.
 */
enum class LoadingMode {
    NORMAL_LOADING,
    NO_CANCEL_LOADING,
    REFRESH_LOADING,
    LIST_WIDGET,
    NONE
}
