/*
 * Checks how FrameworkHandler passes activity callbacks to its modules, routes ComboForUnity calls
 * by the module key at the start of the function name, and carries results and module-to-module
 * messages. Before each test, reflection copies the handler's private modules map into a new
 * LinkedHashMap with ProbeModule added under probe, and registers the same probe with the callback
 * manager. The probe writes each call it receives into calls, and each test compares a filtered
 * part of that list with the expected order.
 */
package com.torvinor.framework

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.landaren.torvinor.ComboForUnity
import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.ModuleCallback
import com.torvinor.framework.base.ModuleCallbackManager
import com.torvinor.testing.HostTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/**
 * Dispatch, lifecycle and module messaging, observed through a module added beside the configured
 * ones under the key "probe".
 */
class FrameworkTest : HostTest() {

    /**
     * A new probe for each test instance. Through its init block, it is both the module and its
     * own module callback.
     */
    private val probe = ProbeModule()

    @Before
    fun addProbe() {
        val handler = FrameworkHandler.instance
        // The map is replaced rather than changed in place, keeping the configured modules in
        // their order and adding probe last.
        val modules = FrameworkHandler::class.java.getDeclaredField("modules").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        modules.set(handler, LinkedHashMap(modules.get(handler) as Map<String, BaseModule>).apply { put("probe", probe) })
        // Registering the probe here is what lets moduleCallback with the key probe reach its
        // onResult.
        val callbacks = FrameworkHandler::class.java.getDeclaredField("moduleCallbackManager").apply { isAccessible = true }
        (callbacks.get(handler) as ModuleCallbackManager).register(mapOf("probe" to probe))
    }

    @Test
    fun everyActivityCallbackReachesEveryModule() {
        // onAppBackground arrives between onPause and onStop, and onAppForward between onRestart
        // and onStart.
        controller.pause().stop()
        controller.restart().resume()
        controller.newIntent(Intent("x"))
        activity.onRequestPermissionsResult(3, arrayOf("p"), intArrayOf(0))
        activity.onActivityResult(4, 5, null)
        controller.saveInstanceState(Bundle())
        controller.configurationChange(Configuration(activity.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        activity.onAttachedToWindow()
        activity.onDetachedFromWindow()
        activity.onBackPressed()
        // destroy reports onDestroy and then onDetachedFromWindow a second time, which is why that
        // name appears twice in the list.
        controller.destroy()
        assertEquals(
            listOf(
                "onPause", "onAppBackground", "onStop", "onRestart", "onAppForward", "onStart", "onResume",
                "onNewIntent", "onRequestPermissionsResult 3", "onActivityResult 4 5", "onSaveInstanceState",
                "onConfigurationChanged", "onAttachedToWindow", "onDetachedFromWindow", "onBackPressed", "onDestroy",
                "onDetachedFromWindow"
            ),
            probe.calls.filter { it.startsWith("on") }
        )
    }

    @Test
    fun invokeRoutesByTheTextBeforeTheFirstUnderscore() {
        // Only the text before the first underscore picks the module. The whole name, key
        // included, is passed to it, and a call with an unknown key is dropped.
        ComboForUnity.invoke("probe_do_the_thing", "p", -1)
        ComboForUnity.invoke("nosuch_do_the_thing", "p", -1)
        idle()
        assertEquals(listOf("invoke probe_do_the_thing p"), probe.calls.filter { it.startsWith("invoke") })
        // invokeReturn returns the module's string. An unknown key gives ret -10 as a number,
        // while an empty name gives it as the string -10.
        assertEquals("answer to probe_ask", ComboForUnity.invokeReturn("probe_ask", ""))
        assertEquals("""{"ret":-10,"msg":"no such method nosuch_ask"}""", ComboForUnity.invokeReturn("nosuch_ask", ""))
        assertEquals("""{"ret":"-10","msg":"no such method "}""", ComboForUnity.invokeReturn("", ""))
    }

    @Test
    fun allAndRoleEventsAreBroadcastUnderEachModulesKey() {
        // The all and login keys are broadcast: each module gets the call with the key replaced by
        // its own, so the probe sees probe_game_start.
        ComboForUnity.invoke("all_game_start", "p", -1)
        ComboForUnity.invoke("login_enter_game", "r", -1)
        ComboForUnity.invoke("login_level_up", "r", -1)
        idle()
        assertEquals(
            listOf("invoke probe_game_start p", "invoke probe_enter_game r", "invoke probe_level_up r"),
            probe.calls.filter { it.startsWith("invoke") }
        )
    }

    @Test
    fun aResultGoesBackToUnityUnderTheIndexOfItsCall() {
        // The probe's invoke answers through callback, which pairs the result with index 7 from
        // this call. The later callback for the same name adds no second message.
        ComboForUnity.invoke("probe_answer", "", 7)
        idle()
        FrameworkHandler.instance.callback("probe_answer", "again")
        idle()
        assertEquals(listOf("""{"index":7,"data":"answer to probe_answer"}"""), unityMessages("OnGetInvokeResponse"))
    }

    @Test
    fun aNotifyResultWithRetZeroReachesUnity() {
        // Of these, only the two callbacks with notify_ and ret 0 reach Unity, with the text after
        // notify_ as the event and data as the param. The probe's goes to OnNotificationCallback
        // and the one with the download key to OnDownloadNotificationCallback.
        FrameworkHandler.instance.callback("probe_notify_update", """{"ret":0,"data":"v2"}""")
        FrameworkHandler.instance.callback("probe_notify_failed", """{"ret":1,"data":"v3"}""")
        FrameworkHandler.instance.callback("probe_other", """{"ret":0,"data":"v4"}""")
        FrameworkHandler.instance.callback("download_notify_progress", """{"ret":0,"data":"50"}""")
        FrameworkHandler.instance.callback("download_start", """{"ret":0,"data":"v5"}""")
        idle()
        assertEquals(listOf("""{"param":"v2","event":"update"}"""), unityMessages("OnNotificationCallback"))
        assertEquals(listOf("""{"event":"progress","param":"50"}"""), unityMessages("OnDownloadNotificationCallback"))
    }

    @Test
    fun modulesCallEachOther() {
        val framework = FrameworkHandler.instance
        // An empty target key still reaches the probe, while an unknown key is dropped without an
        // error.
        framework.moduleCall("info", "probe", "ping", "1")
        framework.moduleCall("info", "", "pong", "2")
        framework.moduleCall("info", "nosuch", "lost", "3")
        assertEquals(listOf("moduleCall info ping 1", "moduleCall info pong 2"), probe.calls.filter { it.startsWith("moduleCall ") })
        assertEquals("returned q", framework.moduleCallReturn("probe", "q"))
        // moduleCallReturn gives an empty string for an unknown key.
        assertEquals("", framework.moduleCallReturn("nosuch", "q"))
        framework.moduleCallback("probe", "result")
        assertEquals(listOf("moduleCallback result"), probe.calls.filter { it.startsWith("moduleCallback") })
    }

    @Test
    fun functionNamesAreSplitAtTheFirstUnderscoreAndCamelCased() {
        val framework = FrameworkHandler.instance
        // The first segment is dropped and the rest is camel-cased, ignoring trailing underscores.
        // A name with no underscore gives null, and so does parseFuncName for an empty string.
        assertEquals("showUserAgreement", framework.getFuncName("launch_show_user_agreement"))
        assertEquals("getChannelId", framework.getFuncName("info_get_channel_id__"))
        assertEquals("x", framework.getFuncName("info_x"))
        assertNull(framework.getFuncName("nounderscore"))
        assertTrue(framework.parseFuncName("") == null)
    }

    /**
     * Records each lifecycle and messaging call it receives as a string. invoke also calls back
     * with answer to plus the name, which the index test observes.
     */
    class ProbeModule : BaseModule(), ModuleCallback {
        val calls = mutableListOf<String>()

        init {
            // Set in init so that the module's own onResult receives moduleCallback messages
            // addressed to probe.
            moduleCallback = this
        }

        override fun onResult(result: String?) {
            calls.add("moduleCallback $result")
        }

        override fun init() {}
        override fun invoke(funcName: String, params: String?) {
            calls.add("invoke $funcName $params")
            FrameworkHandler.instance.callback(funcName, "answer to $funcName")
        }

        override fun invokeReturn(funcName: String, params: String?) = "answer to $funcName"
        override fun moduleCall(fromModuleName: String, funcName: String, params: String?) {
            calls.add("moduleCall $fromModuleName $funcName $params")
        }

        override fun moduleCallReturn(funcName: String, params: String?) = "returned $funcName"
        override fun setDevParams(params: String) {}
        override fun attachBaseContext(context: Context, params: String?) {}
        override fun appOnCreate(app: Application) {}
        override fun onAppForward() { calls.add("onAppForward") }
        override fun onAppBackground() { calls.add("onAppBackground") }
        override fun onAttachedToWindow() { calls.add("onAttachedToWindow") }
        override fun onDetachedFromWindow() { calls.add("onDetachedFromWindow") }
        override fun onStart() { calls.add("onStart") }
        override fun onResume() { calls.add("onResume") }
        override fun onRestart() { calls.add("onRestart") }
        override fun onPause() { calls.add("onPause") }
        override fun onStop() { calls.add("onStop") }
        override fun onDestroy() { calls.add("onDestroy") }
        override fun onNewIntent(intent: Intent?) { calls.add("onNewIntent") }
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>?, grantResults: IntArray?) {
            calls.add("onRequestPermissionsResult $requestCode")
        }
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            calls.add("onActivityResult $requestCode $resultCode")
        }
        override fun onSaveInstanceState(outState: Bundle?) { calls.add("onSaveInstanceState") }
        override fun onConfigurationChanged(newConfig: Configuration?) { calls.add("onConfigurationChanged") }
        override fun onBackPressed() { calls.add("onBackPressed") }
    }
}
