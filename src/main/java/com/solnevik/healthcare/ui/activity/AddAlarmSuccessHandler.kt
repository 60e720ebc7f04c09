/*
 * Success callback that shows a confirmation toast and then runs the given showSuccess action; the
 * alarm id is not used.
 */
package com.solnevik.healthcare.ui.activity

import com.solnevik.healthcare.util.ToastUtil

class AddAlarmSuccessHandler(private val showSuccess: () -> Unit) : (String) -> Unit{
    override fun invoke(alarmId: String) {
        ToastUtil.show("提醒添加成功")
        showSuccess()
    }
}
