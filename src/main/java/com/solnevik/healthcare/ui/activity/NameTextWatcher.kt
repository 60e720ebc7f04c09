/*
 * The trimming happens in afterTextChanged, which runs after each edit. The deletion triggers it
 * again, but the text is then exactly MAX_LENGTH long and is left alone.
 */
package com.solnevik.healthcare.ui.activity

import android.text.Editable
import android.text.TextWatcher
import com.solnevik.healthcare.util.ToastUtil

/**
 * Keeps a reminder title to MAX_LENGTH characters: longer input is cut back with a toast.
 */
class NameTextWatcher : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (s != null && s.length > MAX_LENGTH) {
            // Pasting 25 characters keeps the first 20 and shows one toast.
            s.delete(MAX_LENGTH, s.length)
            ToastUtil.show("提醒标题最多${MAX_LENGTH}个字")
        }
    }

    companion object {
        const val MAX_LENGTH = 20
    }
}
