package com.torvinor.testing

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.landaRen.support.http.OkhttpHelper
import com.landaren.torvinor.TorviNorActivity
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import standin.server.RedirectInterceptor
import standin.server.SdkServer
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** Clicks the button showing text in the latest dialog, then runs the main looper. */
fun clickInLatestDialog(text: String) {
    fun find(view: View): Button? = when {
        view is Button && view.text == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }
    find(ShadowDialog.getLatestDialog().window!!.decorView)!!.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Runs a test as the host runs the SDK: the manifest's ComboApplication has started, the game's
 * TorviNorActivity is launched, and the SDK's requests go to the server stand-in. What the Unity
 * and server stand-ins print is captured.
 */
@RunWith(RobolectricTestRunner::class)
abstract class HostTest {
    lateinit var controller: ActivityController<TorviNorActivity>
    val activity: TorviNorActivity get() = controller.get()
    private val printed = ByteArrayOutputStream()
    private val systemOut = System.out

    @Before
    fun launchHost() {
        System.setOut(PrintStream(TeeStream(systemOut, printed), true))
        controller = Robolectric.buildActivity(TorviNorActivity::class.java).setup()
        OkhttpHelper.addInterceptor(RedirectInterceptor(server.port()))
    }

    /** Restores the output; requests still under way are answered here, so no reply lands in a later test. */
    @After
    fun restoreOut() {
        System.setOut(systemOut)
        finishRequests()
    }

    /** Runs the main looper until the SDK's requests, and those that their replies start, are answered. */
    fun finishRequests() {
        fun field(name: String) = OkhttpHelper::class.java.getDeclaredField(name).apply { isAccessible = true }.get(null)
        val running = {
            val clients = listOfNotNull(field("client")) + (field("replaced") as Map<*, *>).values
            clients.sumOf { (it as OkHttpClient).dispatcher().runningCallsCount() }
        }
        do {
            await { running() == 0 }
            idle()
        } while (running() > 0)
    }

    /** The lines printed so far that start with prefix, without it. */
    fun printed(prefix: String): List<String> = synchronized(printed) {
        printed.toString(Charsets.UTF_8.name()).lines().filter { it.startsWith(prefix) }.map { it.removePrefix(prefix) }
    }

    /** The messages Unity's game object MiHoYoSDK got through method. */
    fun unityMessages(method: String) = printed("UnitySendMessage MiHoYoSDK $method ")

    /** The requests the server stand-in got, as "METHOD host/path?query body". */
    fun serverRequests() = printed("server <- ")

    /** Runs the main looper until condition holds, for at most five seconds. */
    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in time")
            Thread.sleep(20)
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private class TeeStream(val first: PrintStream, val second: ByteArrayOutputStream) : java.io.OutputStream() {
        override fun write(b: Int) {
            first.write(b)
            synchronized(second) { second.write(b) }
        }

        override fun write(b: ByteArray, off: Int, len: Int) {
            first.write(b, off, len)
            synchronized(second) { second.write(b, off, len) }
        }
    }

    companion object {
        val server: SdkServer by lazy { SdkServer.start() }
    }
}
