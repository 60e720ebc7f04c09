/*
 * Maps a failure from a network call to a fixed toast message chosen by the exception type.
 */
package com.solnevik.healthcare.data

import com.solnevik.healthcare.util.ToastUtil
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException

object ErrorHandler {

    fun handle(e: Throwable) {
        when (e) {
            is HttpException -> ToastUtil.show("服务器内部错误")
            // 链接超时
            is SocketTimeoutException -> ToastUtil.show("网络连接超时")
            // ConnectException
            is ConnectException -> ToastUtil.show("连接服务器超时")
            // SSL 握手失败
            is SSLHandshakeException -> ToastUtil.show("SSL握手超时")
            // 无法解析主机
            is UnknownHostException -> ToastUtil.show("网络连接超时")
            else -> ToastUtil.show("未知错误")
        }
    }
}
