/*
 * A bound contact's profile; isSelected sits outside the constructor and starts false on every
 * instance.
 */
package com.solnevik.healthcare.bean

class ContactBean(
    val id: String? = null,
    val avatar: String? = null,
    val sex: Int? = null,
    val alias: String? = null,
    val nickname: String? = null,
    val birth: Long? = null,
    val height: Int? = null,
    val weight: Int? = null,
    val code: String? = null
) {
    var isSelected: Boolean = false
}
