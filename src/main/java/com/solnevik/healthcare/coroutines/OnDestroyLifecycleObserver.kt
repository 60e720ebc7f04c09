/*
 * The launch waits until the owner reports ON_CREATE; an observer added after that point still has
 * ON_CREATE replayed to it by the lifecycle registry, so the block launches either way. Every
 * other event before ON_DESTROY is ignored.
 */
package com.solnevik.healthcare.coroutines

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Launches the block in the owner's scope once the owner is created, and lets go of the owner when it
 * is destroyed (the scope cancels the block then).
 */
class OnDestroyLifecycleObserver(
    private val scope: LifecycleCoroutineScope,
    private val context: CoroutineContext,
    private val start: CoroutineStart,
    private val block: suspend CoroutineScope.() -> Unit
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> scope.launch(context, start, block)
            // Removing itself drops the registry's hold on this observer, and with it on scope and
            // block.
            Lifecycle.Event.ON_DESTROY -> source.lifecycle.removeObserver(this)
            else -> {}
        }
    }
}
