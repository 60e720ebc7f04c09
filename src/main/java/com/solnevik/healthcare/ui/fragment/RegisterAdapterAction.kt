package com.solnevik.healthcare.ui.fragment

import com.solnevik.healthcare.bean.CareBean

class RegisterAdapterAction(
    private val outer: DateFragmentRegisterAdapter,
    private val pos: Int,
    private val careBean: CareBean
) : ((Int) -> Unit) {
    override fun invoke(type: Int) {
        // Types 3 and 4 take the same path, and other values do nothing. A null id is passed as
        // "".
        when (type) {
            1 -> {
                outer.fragment.editAlarm(careBean)
            }
            2 -> {
                // unique must be non-null here, or !! throws.
                outer.fragment.deleteAlarm(pos, careBean.id ?: "", careBean.unique!!)
            }
            3 -> {
                outer.fragment.ignoreAlarm(pos, careBean.id ?: "")
            }
            4 -> {
                outer.fragment.ignoreAlarm(pos, careBean.id ?: "")
            }
            5 -> {
                outer.fragment.finishAlarm(careBean.id ?: "", pos)
            }
        }
    }
}
