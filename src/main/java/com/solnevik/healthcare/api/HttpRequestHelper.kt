/*
 * Exposes a HealthApi service from the shared HttpHelper and delivers BaseBean results to caller
 * callbacks on the main dispatcher.
 */
package com.solnevik.healthcare.api

import com.solnevik.core_lib.http.HttpHelper
import com.solnevik.healthcare.bean.BaseBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class HttpRequestHelper private constructor() {

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            HttpRequestHelper()
        }
    }

    val api: HealthApi? = HttpHelper.instance.getApi(HealthApi::class.java)

    fun <T> executeResponse(response: BaseBean<T>, successBlock: (T) -> Unit, errorBlock: ((BaseBean<T>) -> Unit)? = null) {
        // Only status 200 counts as success, so a 404 goes to errorBlock with the whole bean, or
        // to nothing if no errorBlock was given. Both callbacks are launched asynchronously and
        // run after this method returns.
        if (response.status == 200) {
            GlobalScope.launch(Dispatchers.Main) {
                successBlock.invoke(response.data)
            }
        } else {
            GlobalScope.launch(Dispatchers.Main) {
                errorBlock?.invoke(response)
            }
        }
    }
}
