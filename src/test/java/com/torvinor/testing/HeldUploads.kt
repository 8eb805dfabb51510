package com.torvinor.testing

import android.os.HandlerThread
import android.os.Looper
import com.landaRen.support.http.OkhttpHelper
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * A failing network for uploads: while held, a request whose path ends in path waits until
 * released and then fails with HTTP 503, never reaching the server stand-in.
 */
class HeldUploads(private val path: String) {
    private val entered = CountDownLatch(1)
    private val released = CountDownLatch(1)

    /** Holds the next request for path; true once it is waiting. */
    fun holdNext(start: () -> Unit): Boolean {
        held = this
        start()
        return entered.await(5, TimeUnit.SECONDS)
    }

    fun release() {
        held = null
        released.countDown()
    }

    private class Hold : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val hold = held
            if (hold == null || !chain.request().url().encodedPath().endsWith(hold.path)) return chain.proceed(chain.request())
            hold.entered.countDown()
            hold.released.await(5, TimeUnit.SECONDS)
            return Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(503).message("held")
                .body(ResponseBody.create(null, "")).build()
        }
    }

    companion object {
        @Volatile
        private var held: HeldUploads? = null

        init {
            OkhttpHelper.addInterceptor(Hold())
        }

        /** The looper of the SDK's HandlerThread named name. */
        fun looperOf(name: String): Looper =
            Thread.getAllStackTraces().keys.filterIsInstance<HandlerThread>().first { it.name == name }.looper
    }
}
