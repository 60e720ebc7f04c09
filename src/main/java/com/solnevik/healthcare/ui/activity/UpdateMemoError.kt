/*
 * Error callback for the alias update that ignores the response and shows a fixed failure toast.
 */
package com.solnevik.healthcare.ui.activity

import com.solnevik.healthcare.bean.BaseBean
import com.solnevik.healthcare.util.ToastUtil
import com.google.gson.JsonObject

internal val UpdateMemoError: (BaseBean<JsonObject>) -> Unit =
    { _: BaseBean<JsonObject> -> ToastUtil.show("备注设置失败") }
