/*
 * Converts dp and sp to pixels with the system display metrics; each numeric type goes through its
 * Float version.
 */
package com.solnevik.healthcare.coroutines

import android.content.res.Resources
import android.util.TypedValue

fun Int.padTwoDigits(): String{
    // Only values below 10 get a leading zero, so 7 gives "07" and -5 gives "0-5".
    return if (this < 10) "0$this" else "$this"
}
val Double.dp2px: Double get() = toFloat().dp2px.toDouble()
val Float.dp2px: Float get() = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    this,
    Resources.getSystem().displayMetrics
)
/**
 * toInt truncates, so 2.75 px becomes 2.
 */
val Int.dp2px: Int get() = toFloat().dp2px.toInt()
val Long.dp2px: Long get() = toFloat().dp2px.toLong()
val Double.sp2px: Double get() = toFloat().sp2px.toDouble()
val Float.sp2px: Float get() = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_SP, this,
    Resources.getSystem().displayMetrics
)
val Int.sp2px: Int get() = toFloat().sp2px.toInt()
val Long.sp2px: Long get() = toFloat().sp2px.toLong()
