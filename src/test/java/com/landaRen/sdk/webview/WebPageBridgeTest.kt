/*
 * Plays the page's side of the JavaScript bridges and checks what the SDK sends back into the
 * WebView. Most tests open a page with openPage, fetch a bridge object that the WebView registered
 * under an interface name, call it as page script would, then idle and parse the last evaluated
 * script. published() unwraps events pushed through miHoYoGameJSSDK.publish, and called() unwraps
 * answers delivered to a named callback function. The keyboard, sensor and file-chooser paths are
 * driven from the host side instead, through decor layouts, shadowed sensor events and the chooser
 * activity's results.
 */
package com.landaRen.sdk.webview

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.ClipData
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.res.Resources
import android.hardware.Sensor
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.view.ViewGroup
import android.webkit.WebChromeClient
import com.landaRen.sdk.webview.common.system.hardware.SensorManager
import com.landaRen.sdk.webview.common.system.software.broswer.JsBridge
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.support.basewebview.FileChooserView
import com.torvinor.support.basewebview.WebViewChromeClient
import com.torvinor.support.basewebview.WebViewFileChooserActivity
import com.torvinor.testing.HostTest
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.util.ReflectionHelpers
import kotlin.math.roundToInt
import com.torvinor.support.basewebview.js.JsBridge as InvokeBridge

/** What a page calls on its bridges, and the events the page is sent. */
class WebPageBridgeTest : HostTest() {

    /** The event the page's miHoYoGameJSSDK.publish got last. */
    private fun published(script: String?): JSONObject {
        // The script must be the prefix, one JSON argument and a closing parenthesis. Stripping
        // both ends leaves the JSON; a script of any other shape fails the assert first.
        val prefix = "javascript:miHoYoGameJSSDK.publish("
        assertTrue(script, script!!.startsWith(prefix))
        return JSONObject(script.removePrefix(prefix).removeSuffix(")"))
    }

    /**
     * Same unwrapping for a call to the given function: onHeaders({...}) yields the object inside.
     */
    private fun called(function: String, script: String?): JSONObject {
        assertTrue(script, script!!.startsWith("$function("))
        return JSONObject(script.removePrefix("$function(").removeSuffix(")"))
    }

    @Test
    fun pageAsksForPushPermissionAndOpensItsSetting() {
        val web = openPage("push").web
        // The push bridge is the object the WebView registered as messageHandlers.
        val bridge = shadowOf(web).getJavascriptInterface("messageHandlers") as JsBridge
        // The answer is a script ending with the callback name and a boolean. The boolean follows
        // whether notifications are enabled for the app: true by default, and false once the
        // NotificationManager shadow turns them off.
        bridge.checkPushPermissions("game.onPush")
        idle()
        assertTrue(lastScript(web)!!.endsWith("(\"game.onPush\",true)"))
        shadowOf(web.context.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        bridge.checkPushPermissions("game.onPush")
        idle()
        assertTrue(lastScript(web)!!.endsWith("(\"game.onPush\",false)"))

        // openPushSetting starts the system's notification settings for this app's package; what
        // it does with its argument is not checked.
        bridge.openPushSetting("")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.action)
        assertEquals(activity.packageName, intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun pageGetsTheRequestHeadersAndItsShareResult() {
        // asked while the page loads, before the game shows it
        MiHoYoWebview.init("share")
        MiHoYoWebview.load("share", PAGE)
        idle()
        val web = MiHoYoWebview.get("share").web
        // MiHoYoSDKInvoke takes JSON messages that name a type and the callback to answer.
        val invoke = shadowOf(web).getJavascriptInterface("MiHoYoSDKInvoke") as InvokeBridge
        invoke.postMessage("""{"type":"getHTTPRequestHeaders","callback":"onHeaders"}""")
        idle()
        // Answers carry retcode, message and data; the headers include a device id.
        val headers = called("onHeaders", lastScript(web))
        assertEquals(0, headers.getInt("retcode"))
        assertTrue(headers.getJSONObject("data").has("x-rpc-device_id"))

        // the share module's answer, as its ShareHandler sends it to the web module
        FrameworkHandler.instance.moduleCallback("web",
            """{"webViewName":"share","callbackName":"onShared","funcName":"share","ret":-1,"msg":"cancelled","data":{"platform":1}}""")
        idle()
        // The module's ret and msg come back as retcode and message, and its data is passed
        // through as is, to the callback named in the module's message.
        val result = called("onShared", lastScript(web))
        assertEquals(-1, result.getInt("retcode"))
        assertEquals("cancelled", result.getString("message"))
        assertEquals(1, result.getJSONObject("data").getInt("platform"))
        // other results and unknown pages are not answered
        FrameworkHandler.instance.moduleCallback("web", """{"webViewName":"share","callbackName":"onOther","funcName":"login","ret":0}""")
        FrameworkHandler.instance.moduleCallback("web", """{"webViewName":"gone","callbackName":"onOther","funcName":"share","ret":0}""")
        idle()
        // The last script is still the earlier answer, so neither of the two module messages
        // produced a call.
        assertTrue(lastScript(web)!!.startsWith("onShared("))

        // the page's share request goes through the share module and is answered to its callback
        invoke.postMessage("""{"type":"onMenuShare","data":{"platform":2,"type":1,"title":"Event","content":"Join"},"callback":"onMenuShared"}""")
        idle()
        val shared = called("onMenuShared", lastScript(web))
        // The share module fails here with -3, and its message reaches the page's callback through
        // the same path.
        assertEquals(-3, shared.getInt("retcode"))
        assertEquals("share failed| not install QQ", shared.getString("message"))
    }

    @Test
    fun keyboardUpAndDownArePublishedWhileThePageIsOpen() {
        val web = openPage("chat").web
        // Keyboard changes are read from layout changes of the host activity's decor view, not the
        // dialog's.
        val decor = activity.window.decorView
        val height = decor.height
        val keyboard = 900
        // A 900 px change in the decor's height, followed by a global layout dispatch, is
        // published as keyboardup.
        decor.layout(0, 0, decor.width, height + keyboard)
        decor.viewTreeObserver.dispatchOnGlobalLayout()
        val up = published(lastScript(web))
        assertEquals("keyboardup", up.getString("type"))
        // The height is published in dp and rounded: for example, 900 px at a density of 2.0 is
        // 450.
        val dp = (keyboard / Resources.getSystem().displayMetrics.density).roundToInt()
        assertEquals(dp, up.getJSONObject("data").getInt("height"))

        // Back at the original height, the page gets keyboarddown with a height of 0.
        decor.layout(0, 0, decor.width, height)
        decor.viewTreeObserver.dispatchOnGlobalLayout()
        val down = published(lastScript(web))
        assertEquals("keyboarddown", down.getString("type"))
        assertEquals(0, down.getJSONObject("data").getInt("height"))

        MiHoYoWebview.close("chat")
        idle()
        decor.layout(0, 0, decor.width, height + keyboard)
        decor.viewTreeObserver.dispatchOnGlobalLayout()
        // After close, a new height change publishes nothing, so the last script is still the
        // keyboarddown from before.
        assertEquals("keyboarddown", published(lastScript(web)).getString("type"))
        // Puts the decor back to its original height.
        decor.layout(0, 0, decor.width, height)
    }

    @Test
    fun orientationEventsArePublishedBetweenEnableAndDisable() {
        val web = openPage("tilt").web
        // The SDK's SensorManager singleton may hold its own platform manager. The sensor and the
        // events have to go to that one, or to the context's manager when the field is null.
        val sensors = ReflectionHelpers.getField<android.hardware.SensorManager?>(SensorManager.getInstance(), "mSensorManager")
            ?: web.context.getSystemService(android.hardware.SensorManager::class.java)!!
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION))
        val client = shadowOf(web).webViewClient
        // enable_orientation arrives as a uniwebview URL and registers exactly one listener; the
        // same URLs are also forwarded to Unity.
        client.shouldOverrideUrlLoading(web, "uniwebview://enable_orientation")
        val listener = shadowOf(sensors).listeners.single()
        val sensor = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION)!!
        // Values 30, 10 and -20 come out as alpha 330, beta -10 and gamma 20: 360 minus the first
        // value, then the other two negated.
        shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(30f, 10f, -20f)).build())
        val event = published(lastScript(web))
        assertEquals("deviceorientation", event.getString("type"))
        val data = event.getJSONObject("data")
        assertEquals(330.0, data.getDouble("alpha"), 0.001)
        assertEquals(-10.0, data.getDouble("beta"), 0.001)
        assertEquals(20.0, data.getDouble("gamma"), 0.001)

        // disable_orientation unregisters that same listener.
        client.shouldOverrideUrlLoading(web, "uniwebview://disable_orientation")
        assertFalse(shadowOf(sensors).hasListener(listener))
        assertEquals(listOf("uniwebview://enable_orientation", "uniwebview://disable_orientation"), unity("tilt", "OnGetUniWebViewMessage"))
    }

    @Test
    fun orientationOfARotationMatrixIsAzimuthPitchAndRoll() {
        val r = FloatArray(9)
        android.hardware.SensorManager.getRotationMatrixFromVector(r, floatArrayOf(0.2f, 0.3f, 0.4f))
        val expected = android.hardware.SensorManager.getOrientation(r, FloatArray(3))
        // The SDK's getOrientation must give the same azimuth, pitch and roll as the platform's
        // for a rotation matrix built from the vector (0.2, 0.3, 0.4), within 0.0001.
        assertArrayEquals(expected, SensorManager.getOrientation(r, FloatArray(3)), 0.0001f)
    }

    private class Choice(val web: android.webkit.WebView, val client: WebViewChromeClient) {
        /**
         * Starts as an empty array so that a later null can only come from a cancel; answered
         * counts each call of the value callback.
         */
        var files: Array<Uri>? = arrayOf()
        var answered = 0
    }

    /** The page's file input: the chooser it opens, with the page's answer recorded. */
    private fun fileInput(choice: Choice, vararg accept: String): Activity {
        // The chooser is started as WebViewFileChooserActivity. The test builds that activity from
        // the started intent, and results delivered to it reach this callback.
        choice.client.onShowFileChooser(choice.web, { choice.files = it; choice.answered++ }, object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN_MULTIPLE
            override fun getAcceptTypes() = arrayOf(*accept)
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        })
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewFileChooserActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(WebViewFileChooserActivity::class.java, intent).setup().get()
    }

    /**
     * The chooser's content is one FileChooserView whose children are used as buttons: 0 takes a
     * photo, 1 opens documents, 2 cancels.
     */
    private fun button(chooser: Activity, index: Int) =
        (chooser.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as FileChooserView).getChildAt(index)

    @Test
    fun fileInputTakesAPhotoChoosesDocumentsOrCancels() {
        val web = openPage("upload").web
        val choice = Choice(web, shadowOf(web).webChromeClient as WebViewChromeClient)
        // storage is never granted from API 33; the document picker needs no permission
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        // Registers a camera app so that ACTION_IMAGE_CAPTURE resolves; together with the CAMERA
        // grant, this lets the camera button start a capture.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.camera"; name = "Camera" } })

        val camera = fileInput(choice, "image/*")
        button(camera, 0).performClick()
        val capture = shadowOf(camera).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The photo goes to a content URI under the SDK's file provider. An OK result with no data
        // intent hands that URI back as the only file and finishes the chooser.
        val photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        assertEquals("com.landaren.torvinor.miHoYo.sdk.webview.fileprovider", photo.authority)
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null)
        assertArrayEquals(arrayOf(photo), choice.files)
        assertTrue(camera.isFinishing)

        // With several accept types, the document picker gets all of them as EXTRA_MIME_TYPES and
        // allows multiple selection.
        val documents = fileInput(choice, "image/*", "application/pdf")
        button(documents, 1).performClick()
        val open = shadowOf(documents).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.action)
        assertArrayEquals(arrayOf("image/*", "application/pdf"), open.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))
        assertTrue(open.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        val a = Uri.parse("content://com.example.docs/1")
        val b = Uri.parse("content://com.example.docs/2")
        // Both picked URIs come back through ClipData, in order.
        val picked = Intent().apply { clipData = ClipData.newRawUri("", a).apply { addItem(ClipData.Item(b)) } }
        shadowOf(documents).receiveResult(open, Activity.RESULT_OK, picked)
        assertArrayEquals(arrayOf(a, b), choice.files)

        // No accept types here. Cancel answers null and finishes, which makes three answers in
        // all, one per chooser.
        val cancel = fileInput(choice)
        button(cancel, 2).performClick()
        assertNull(choice.files)
        assertTrue(cancel.isFinishing)
        assertEquals(3, choice.answered)
    }
}
