/*
 * The view is inflated without attaching it to the container, which the fragment machinery does
 * itself. The hooks run from onViewCreated, once the view exists, and run again every time the
 * view is recreated, for example on returning from the back stack.
 */
package com.solnevik.core_lib.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Inflates getLayoutRes; once the view exists runs initView, initData and initListener in that order.
 */
abstract class BaseFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutRes(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(savedInstanceState)
        initData()
        initListener()
    }

    abstract fun getLayoutRes(): Int

    open fun initView(savedInstanceState: Bundle?) {}

    abstract fun initData()

    abstract fun initListener()
}
