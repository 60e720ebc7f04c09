/*
 * isSucess is false for every status other than 200, 0 included.
 */
package com.solnevik.healthcare.bean

/**
 * The server's reply: status 200 means success, msg explains a failure, data is the payload.
 */
class BaseBean<T>(val status: Int = 0, val msg: String? = null, val data: T) {
    val isSucess: Boolean get() = status == 200
}
