/*
 * Builds the popup's content in code. The caller's type selects a list of (action code, label)
 * pairs. Each pair becomes a centred text row in a white vertical column, and a tap on any row
 * closes the popup before reporting that row's code. The popup sizes itself to the column and can
 * be closed by a touch outside it.
 */
package com.solnevik.healthcare.view.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.solnevik.healthcare.coroutines.dp2px

/**
 * The "more" menu of a reminder row. type picks the choices; a tap closes the popup and hands
 * the choice's action code to onAction: 1 编辑, 2 删除, 3 忽略, 4 取消忽略, 5 取消完成.
 */
class CareActionPopup(
    context: Context,
    type: Int,
    private val onAction: (Int) -> Unit
) : PopupWindow(context) {

    init {
        // Codes are shared across types, so only the selection differs: type 3 gives codes 1, 2
        // and 3, while type 6 gives only code 4. An unknown type gives an empty list, and the
        // popup then has no rows.
        val actions = when (type) {
            1 -> listOf(1 to "编辑", 2 to "删除")
            2 -> listOf(2 to "删除")
            3 -> listOf(1 to "编辑", 2 to "删除", 3 to "忽略")
            4 -> listOf(3 to "忽略")
            5 -> listOf(5 to "取消完成")
            6 -> listOf(4 to "取消忽略")
            else -> emptyList()
        }
        val list = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
        // Each row is a fixed 100 dp wide with wrapped height, so the column, and with it the
        // WRAP_CONTENT popup, is 100 dp wide.
        actions.forEach { (code, label) ->
            list.addView(TextView(context).apply {
                text = label
                textSize = 15f
                setTextColor(Color.parseColor("#333333"))
                gravity = Gravity.CENTER
                setPadding(0, 10.dp2px, 0, 10.dp2px)
                setOnClickListener {
                    // Closing comes before the callback, so the popup is already gone when
                    // onAction opens another window or throws.
                    dismiss()
                    onAction(code)
                }
            }, LinearLayout.LayoutParams(100.dp2px, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        contentView = list
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Being focusable lets the popup take the back key, and together with outside-touchable
        // this lets a touch outside close it.
        isFocusable = true
        isOutsideTouchable = true
        // PopupWindow needs a background drawable for outside-touch dismissal on some platform
        // levels; a transparent one leaves the column's white as the only fill.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
