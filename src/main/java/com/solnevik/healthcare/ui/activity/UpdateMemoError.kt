package com.solnevik.healthcare.ui.activity

import com.solnevik.healthcare.bean.BaseBean
import com.solnevik.healthcare.util.ToastUtil
import e.b.a.o

/**
 * Fixed failure toast; the response body, including its msg, is ignored.
 */
internal val UpdateMemoError: (BaseBean<o>) -> Unit =
    { _: BaseBean<o> -> ToastUtil.show("备注设置失败") }
