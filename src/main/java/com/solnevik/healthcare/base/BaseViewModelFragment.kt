/*
 * initView builds the view model from the type argument, then calls startObserve once mViewModel
 * is set. The provider is scoped to this fragment, and the Android factory lets VM take the
 * Application in its constructor. A subclass that overrides initView must call super, or
 * mViewModel stays null.
 */
package com.solnevik.healthcare.base

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.ParameterizedType

/**
 * A fragment with a view model of the type given as VM; startObserve runs right after initView.
 */
abstract class BaseViewModelFragment<VM : ViewModel> : BaseFragment() {

    var mViewModel: VM? = null

    val hostActivity: Activity get() = requireActivity()

    @Suppress("UNCHECKED_CAST")
    override fun initView(savedInstanceState: Bundle?) {
        // Holds only for a class that directly extends this one with a concrete type, as in X :
        // BaseViewModelFragment<MyVm>(); a subclass of X fails the cast.
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VM>
        mViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)).get(type)
        startObserve()
    }

    abstract fun startObserve()
}
