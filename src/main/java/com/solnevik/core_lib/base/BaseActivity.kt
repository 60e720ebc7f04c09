/*
 * setContentView runs before the hooks so they can find views; only initData and initListener must
 * be written, and initView receives the saved state for restoring.
 */
package com.solnevik.core_lib.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Inflates getLayoutRes, then runs initView, initData and initListener in that order.
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutRes())
        initView(savedInstanceState)
        initData()
        initListener()
    }

    abstract fun getLayoutRes(): Int

    open fun initView(savedInstanceState: Bundle?) {}

    abstract fun initData()

    abstract fun initListener()
}
