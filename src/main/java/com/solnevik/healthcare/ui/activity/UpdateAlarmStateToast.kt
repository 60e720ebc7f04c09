/*
 * Error callback for the alarm toggle that toasts the server's msg field.
 */
package com.solnevik.healthcare.ui.activity

import com.solnevik.healthcare.bean.BaseBean
import com.solnevik.healthcare.util.ToastUtil

internal val UpdateAlarmStateToast: (BaseBean<Boolean>) -> Unit = {
    ToastUtil.show(it.msg)
}
