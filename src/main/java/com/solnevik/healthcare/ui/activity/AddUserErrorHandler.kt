/*
 * Error callback that ignores every Throwable it receives, showing and logging nothing.
 */
package com.solnevik.healthcare.ui.activity

internal object AddUserErrorHandler : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        //do nothing
    }
}
