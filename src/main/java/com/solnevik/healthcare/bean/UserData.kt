package com.solnevik.healthcare.bean

/**
 * A user's profile; birth is in seconds, sex 1 is female. code is what another user enters to bind.
 */
class UserData(
    val id: String? = null,
    val nickname: String? = null,
    val sex: Int? = null,
    val birth: Long? = null,
    val height: Int? = null,
    val weight: Int? = null,
    val avatar: String? = null,
    val code: String? = null
)
