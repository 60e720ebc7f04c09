package com.solnevik.healthcare.ui.fragment

import com.drakeet.multitype.e
import com.solnevik.healthcare.bean.CareBean
import com.solnevik.healthcare.view.care.CareItemBinder
import com.solnevik.healthcare.view.care.CareItemViewBinder
import kotlin.reflect.KClass

internal object RegisterAdapterProvider :
    (Int, CareBean) -> KClass<out e<CareBean, *>> {

    override fun invoke(
        index: Int,
        item: CareBean
    ): KClass<out e<CareBean, *>> {
        // Items with a nonzero selfType use CareItemViewBinder, and zero uses CareItemBinder. The
        // index is ignored.
        return if (item.selfType != 0) CareItemViewBinder::class
        else CareItemBinder::class
    }

}
