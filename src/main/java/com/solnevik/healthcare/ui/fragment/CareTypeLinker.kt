/*
 * Links each reminder to one of two row delegates, so a single MultiType list can show both kinds
 * of reminder.
 */
package com.solnevik.healthcare.ui.fragment

import com.drakeet.multitype.ItemViewDelegate
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.view.binder.SelfCareBinder
import com.solnevik.healthcare.view.care.CareItemViewBinder
import kotlin.reflect.KClass

/**
 * A stateless object, so one instance can be shared by every adapter that registers it.
 */
internal object CareTypeLinker :
    (Int, CareBean) -> KClass<out ItemViewDelegate<CareBean, *>> {

    override fun invoke(
        index: Int,
        item: CareBean
    ): KClass<out ItemViewDelegate<CareBean, *>> {
        // Items with a nonzero selfType use CareItemViewBinder, and zero uses SelfCareBinder. The
        // index is ignored.
        return if (item.selfType != 0) CareItemViewBinder::class
        else SelfCareBinder::class
    }

}
