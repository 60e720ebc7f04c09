/*
 * Exercises the networking layer under Robolectric: request headers, main-thread delivery of
 * responses, the error-to-toast mapping, the launchHttp and launchFix coroutine helpers, and the
 * swipe-refresh loading delegate. Requests never leave the process, because send adds a final
 * interceptor that records the outgoing request and answers with an empty 200 response. Loading
 * calls are captured by Recorder in call order. Waiting on asynchronous results goes through
 * TestServer.await with a predicate. Header values come from KeyValueStore and UserSession, which
 * the header test writes before each request.
 */
package com.solnevik.healthcare.plumbing

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.solnevik.core_lib.interf.ILoadingAction
import com.solnevik.healthcare.HealthCareApp
import com.solnevik.healthcare.TestServer
import com.solnevik.healthcare.api.HeaderInterceptor
import com.solnevik.healthcare.api.HttpRequestHelper
import com.solnevik.healthcare.bean.BaseBean
import com.solnevik.healthcare.bean.UserData
import com.solnevik.healthcare.coroutines.LoadingMode
import com.solnevik.healthcare.coroutines.launchFix
import com.solnevik.healthcare.coroutines.launchHttp
import com.solnevik.healthcare.data.ErrorHandler
import com.solnevik.healthcare.data.KeyValueStore
import com.solnevik.healthcare.data.UserSession
import com.solnevik.healthcare.util.RefreshLoadingDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException

@RunWith(RobolectricTestRunner::class)
class NetworkTest {

    /** Records the loading calls a launch makes. */
    class Recorder : ILoadingAction {
        /**
         * Names are appended in the order the launch code calls them, so the assertions check both
         * which calls happen and their order.
         */
        val calls = mutableListOf<String>()
        override fun completeRefreshLoading() { calls += "complete" }
        override fun load() { calls += "load" }
        override fun refresh() { calls += "refresh" }
        override fun showLoading() { calls += "loading" }
        override fun showLoadingNoCancel() { calls += "noCancel" }
        override fun showLoadingWithCallBack() { calls += "callback" }
    }

    /**
     * The interceptor is added after the client's existing ones, so it sees the request after
     * HeaderInterceptor has added its headers. It then ends the chain without any network access.
     * seen is set on every execute, so the final non-null assertion holds.
     */
    private fun send(client: OkHttpClient): Request {
        var seen: Request? = null
        client.newBuilder().addInterceptor { chain ->
            seen = chain.request()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.get("text/plain"), "")).build()
        }.build().newCall(Request.Builder().url("http://localhost/x").build()).execute()
        return seen!!
    }

    @Test
    fun headersCarryDeviceUserAndClientAndFollowTheSession() {
        // The interceptor is built once, yet the later assertions show that the uid changes
        // between requests. The headers are therefore read at request time, not fixed when the
        // client is built.
        val client = OkHttpClient.Builder().addInterceptor(HeaderInterceptor.getInstance(RuntimeEnvironment.getApplication())).build()
        KeyValueStore.instance.putString("open_id", "device-1")
        UserSession.instance.saveUserData(UserData("u1", "甲"))
        val first = send(client)
        assertEquals("device-1", first.header("did"))
        assertEquals("u1", first.header("uid"))
        assertEquals("Solnevik_Android", first.header("client"))
        assertEquals("0", first.header("channel"))
        assertEquals("1.0", first.header("version"))
        UserSession.instance.saveUserData(UserData("u2", "乙"))
        assertEquals("u2", send(client).header("uid"))
        UserSession.instance.clearUserData()
        // After clearUserData both uid and did read as empty, even though did was stored under
        // "open_id" rather than as part of the user data.
        assertEquals("", send(client).header("uid"))
        assertEquals("", send(client).header("did"))
    }

    @Test
    fun executeResponseCallsBackOnMainOnlyForStatus200() {
        val results = mutableListOf<String>()
        val threads = mutableListOf<Boolean>()
        // Calling from a worker thread lets the test check that the callbacks are moved onto the
        // main looper.
        val worker = Thread {
            HttpRequestHelper.instance.executeResponse(BaseBean(200, "ok", "data"), { results += "ok:$it"; threads += Looper.myLooper() == Looper.getMainLooper() }, { results += "error" })
            HttpRequestHelper.instance.executeResponse(BaseBean(500, "bad", "data"), { results += "ok" }, { results += "error:${it.msg}"; threads += Looper.myLooper() == Looper.getMainLooper() })
            // A 201 status counts as failure, and with no error callback given it produces
            // nothing. That is why exactly two results are awaited.
            HttpRequestHelper.instance.executeResponse(BaseBean(201, "created", "data"), { results += "ok" })
        }
        worker.start(); worker.join()
        TestServer.await { results.size == 2 }
        assertEquals(listOf("ok:data", "error:bad"), results)
        assertEquals(listOf(true, true), threads)
    }

    @Test
    fun errorHandlerShowsOneToastPerErrorType() {
        // Each pair is a thrown type and the toast text ErrorHandler must show.
        // SocketTimeoutException and UnknownHostException share the same text.
        val http = HttpException(retrofit2.Response.error<Any>(500, ResponseBody.create(MediaType.get("text/plain"), "")))
        val expected = listOf(
            http to "服务器内部错误", SocketTimeoutException() to "网络连接超时", ConnectException() to "连接服务器超时",
            SSLHandshakeException("x") to "SSL握手超时", UnknownHostException() to "网络连接超时", IllegalStateException() to "未知错误"
        )
        for ((error, text) in expected) {
            ErrorHandler.handle(error)
            // Only the latest toast is read, so each handle call must show its own toast for the
            // next check to pass.
            assertEquals(text, ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun launchHttpRunsTheBlockOffMainAndEndsLoadingOnBothOutcomes() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Both a lifecycle-bound scope and a bare Main scope are tried, so launchHttp must not
        // depend on an owner.
        val scopes: List<CoroutineScope> = listOf(activity.lifecycleScope, CoroutineScope(Dispatchers.Main))
        for (scope in scopes) {
            val ok = Recorder()
            var onMain = true
            // The block records whether it ran on the main looper, and the assertion expects it
            // did not. NORMAL_LOADING maps to showLoading.
            launchHttp(scope, { onMain = Looper.myLooper() == Looper.getMainLooper() }, {}, LoadingMode.NORMAL_LOADING, ok)
            TestServer.await { "complete" in ok.calls }
            assertEquals(listOf("loading", "complete"), ok.calls)
            assertFalse(onMain)

            val failed = Recorder()
            val errors = mutableListOf<String?>()
            // A failure goes to the error callback with the original exception. NO_CANCEL_LOADING
            // maps to showLoadingNoCancel, and completeRefreshLoading still follows.
            launchHttp(scope, { throw IllegalStateException("boom") }, { errors += it.message }, LoadingMode.NO_CANCEL_LOADING, failed)
            TestServer.await { "complete" in failed.calls }
            assertEquals(listOf("noCancel", "complete"), failed.calls)
            assertEquals(listOf<String?>("boom"), errors)

            val quiet = Recorder()
            // With NONE no loading call is made before the block, but completeRefreshLoading is
            // still called.
            launchHttp(scope, {}, {}, LoadingMode.NONE, quiet)
            TestServer.await { quiet.calls.isNotEmpty() }
            assertEquals(listOf("complete"), quiet.calls)
        }
    }

    @Test
    fun launchFixStartsWithTheOwnerAndRoutesUncaughtErrorsToTheToast() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        val activity = controller.get()
        var ran = false
        // The activity is only built, not created, so the block must wait until the lifecycle
        // advances.
        activity.launchFix { ran = true }
        // A short wait on a predicate that is already true gives an early launch the chance to run
        // before ran is checked.
        TestServer.await(200) { true }
        assertFalse(ran)
        controller.setup()
        TestServer.await { ran }
        // An exception escaping a launchFix block reaches the same toast text that ErrorHandler
        // uses for UnknownHostException.
        activity.launchFix { throw UnknownHostException() }
        TestServer.await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("网络连接超时", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refreshLoadingDelegateDrivesTheSpinner() {
        val layout = SwipeRefreshLayout(HealthCareApp.context)
        // build binds the delegate to the layout, and the delegate's loading calls then toggle
        // isRefreshing.
        val delegate = RefreshLoadingDelegate().build(layout)
        delegate.showLoading()
        assertTrue(layout.isRefreshing)
        delegate.completeRefreshLoading()
        assertFalse(layout.isRefreshing)
    }
}
