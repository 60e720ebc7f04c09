/*
 * initialized belongs to the fragment, not its view, so recreating only the view does not rerun
 * lazyInit; a new instance does.
 */
package com.solnevik.healthcare.base

/**
 * lazyInit runs once, the first time the fragment is resumed (a pager resumes only the page shown).
 */
abstract class BaseLazyFragment : BaseFragment() {

    private var initialized = false

    override fun onResume() {
        super.onResume()
        if (!initialized) {
            initialized = true
            lazyInit()
        }
    }

    abstract fun lazyInit()
}
