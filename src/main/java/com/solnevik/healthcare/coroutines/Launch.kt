/*
 * Gives any LifecycleOwner a launcher that packs the owner's lifecycleScope, context, start mode
 * and block into an OnDestroyLifecycleObserver and registers it on the owner's lifecycle.
 */
package com.solnevik.healthcare.coroutines

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.solnevik.healthcare.data.ErrorHandler
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlin.coroutines.CoroutineContext

fun LifecycleOwner.launchFix(
    context: CoroutineContext = CoroutineExceptionHandler { _, exception ->
        ErrorHandler.handle(exception)
    },
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
) {
    val observer = OnDestroyLifecycleObserver(
        this.lifecycleScope,
        context,
        start,
        block
    )
    this.lifecycle.addObserver(observer)
}
