/*
 * Drives the share module the way Unity and another module do. share_share takes a JSON of
 * platform, type and content and answers through OnGetInvokeResponse with ret, msg and data for
 * the call's index. Helpers install receiving packages in the shadow PackageManager, collect
 * started intents and read the clipboard, so each test checks both the answer and what was handed
 * over. Image shares need storage permission, either granted up front or obtained through the tips
 * and settings dialogs. all_set_env and all_set_language choose the dialog texts.
 */
package com.torvinor.module.share

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.tencent.qq.QQ
import com.landaren.torvinor.ComboForUnity
import com.torvinor.framework.FrameworkTest
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.ModuleCallbackManager
import com.torvinor.support.base.view.OneButtonDialog
import com.torvinor.support.base.view.TwoButtonDialog
import com.torvinor.testing.HostTest
import com.torvinor.testing.clickInLatestDialog
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URI
import java.util.Base64

class ShareModuleTest : HostTest() {

    private val pngBase64 = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAYAAACp8Z5+AAAAEklEQVR42mP4z8DwHxkzkC4AADxAH+Ea86VIAAAAAElFTkSuQmCC"
    /**
     * Decoded bytes, compared with the files the share writes.
     */
    private val png = Base64.getDecoder().decode(pngBase64)
    /**
     * The same image as a data URI, which the share writes to a file.
     */
    private val pngUri = "data:image/png;base64,$pngBase64"
    private val storage = Manifest.permission.WRITE_EXTERNAL_STORAGE

    /** Shares as Unity does and answers what Unity got for the index. */
    private fun share(params: String, index: Int): JSONObject {
        ComboForUnity.invoke("share_share", params, index)
        idle()
        return answer(index)
    }

    private fun answer(index: Int): JSONObject {
        // Responses are matched by index because a test issues several shares; the data field is
        // itself a JSON string and is parsed a second time.
        val message = unityMessages("OnGetInvokeResponse").map { JSONObject(it) }.last { it.getInt("index") == index }
        return JSONObject(message.getString("data"))
    }

    /** Installs an app that takes shared text and images. */
    private fun install(app: String) {
        // The package, an activity and filters for SEND and SEND_MULTIPLE on any data type make
        // share queries resolve to it.
        val packageManager = shadowOf(activity.packageManager)
        packageManager.installPackage(PackageInfo().apply { packageName = app })
        val component = ComponentName(app, "$app.ShareActivity")
        packageManager.addActivityIfNotPresent(component)
        for (action in listOf(Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE)) {
            packageManager.addIntentFilterForActivity(component, IntentFilter(action).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataType("*/*")
            })
        }
    }

    /**
     * Throws when the clipboard holds no clip.
     */
    private fun clip() = activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()

    /** The activities started since the last call, oldest first. */
    private fun started(): List<Intent> = generateSequence { shadowOf(activity).nextStartedActivity }.toList().reversed()

    @Test
    fun shareReachesAnInstalledAppAndOnlyThat() {
        install("com.tencent.mobileqq")
        // Content and url are joined with a newline into EXTRA_TEXT, and the title becomes the
        // subject.
        val shared = share("""{"platform":2,"type":3,"title":"Event","content":"Join us","url":"https://game.example/e"}""", 21)
        assertEquals(0, shared.getInt("ret"))
        assertEquals(2, shared.getJSONObject("data").getInt("platform"))
        assertEquals(3, shared.getJSONObject("data").getInt("type"))
        val send = started().single()
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("com.tencent.mobileqq", send.getPackage())
        assertEquals("Join us\nhttps://game.example/e", send.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("Event", send.getStringExtra(Intent.EXTRA_SUBJECT))

        // Wechat is configured but not installed; QZone goes through the QQ app.
        assertEquals(-3, share("""{"platform":3,"type":1,"content":"Join us"}""", 22).getInt("ret"))
        assertEquals(0, share("""{"platform":6,"type":1,"content":"Join us"}""", 23).getInt("ret"))
        assertEquals("com.tencent.mobileqq", started().single().getPackage())
        // Instagram is left out of share_config.json; 15 is no platform.
        assertEquals("share failed | unsupported platformNum 9", share("""{"platform":9,"type":1,"content":"x"}""", 24).getString("msg"))
        // An unknown platform number answers ret -1, and so does a share with no type.
        assertEquals(-1, share("""{"platform":15,"type":1,"content":"x"}""", 25).getInt("ret"))
        assertEquals(-1, share("""{"platform":2,"content":"no type"}""", 26).getInt("ret"))
        // Weibo is shared without an install check: the app's absence fails the share itself.
        val weibo = share("""{"platform":1,"type":1,"content":"Join us"}""", 27)
        assertEquals(-1, weibo.getInt("ret"))
        assertEquals("share failed", weibo.getString("msg"))
        // None of the failed shares since the previous check started an activity.
        assertEquals(listOf<Intent>(), started())
    }

    @Test
    fun imageShareWritesBase64ImagesToFilesAndHandsThemOn() {
        // Granted up front, so no permission request interrupts the share.
        shadowOf(activity.application).grantPermissions(storage)
        install("com.twitter.android")
        val jpeg = File(activity.filesDir, "shot.png").apply { writeBytes(png) }
        // Three image forms: a data URI, a local file path and a remote URL.
        val shared = share("""{"platform":4,"type":2,"content":"Look","images":["$pngUri","${jpeg.path}","https://cdn.example/a.png"]}""", 31)
        assertEquals(0, shared.getInt("ret"))
        val send = started().single()
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        assertEquals("image/*", send.type)
        val streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals(3, streams.size)
        // The data URI was written to share_pic_0.png with the decoded bytes, the path became a
        // file URI and the URL passed through as given.
        assertEquals("share_pic_0.png", File(streams[0].path!!).name)
        assertArrayEquals(png, File(streams[0].path!!).readBytes())
        assertEquals(Uri.fromFile(jpeg), streams[1])
        assertEquals("https://cdn.example/a.png", streams[2].toString())
    }

    @Test
    fun imageShareAsksForStorageWithTheTipsThenTheSettingsPage() {
        install("com.tencent.mm")
        // Answers the latest storage request with a denial; rationale chooses which dialog
        // follows.
        fun deny(rationale: Boolean) {
            shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(storage, rationale)
            // answered as the system answers, which lets the activity ask again
            val request = started().last { it.action == "android.content.pm.action.REQUEST_PERMISSIONS" }
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(storage))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(PackageManager.PERMISSION_DENIED)))
            idle()
        }
        fun dialogText(): List<String> {
            // Collects the text of every TextView under the view, depth first.
            fun texts(view: View): List<String> = when (view) {
                is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
                is TextView -> listOf(view.text.toString())
                else -> listOf()
            }
            return texts(ShadowDialog.getLatestDialog().window!!.decorView)
        }
        val image = """{"platform":3,"type":2,"images":["$pngUri"]}"""

        // Env 2 and language en select the English dialog texts checked below.
        ComboForUnity.invoke("all_set_env", "2", -1)
        ComboForUnity.invoke("all_set_language", "en", -1)
        ComboForUnity.invoke("share_share", image, 41)
        idle()
        assertEquals(listOf(storage), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        deny(rationale = true)
        // Denied with a rationale shows a one-button tips dialog whose OK asks again.
        assertTrue(ShadowDialog.getLatestDialog() is OneButtonDialog)
        assertTrue("Sharing an image needs access to storage." in dialogText())
        clickInLatestDialog("OK")
        deny(rationale = false)
        // Denied without a rationale shows a two-button dialog leading to the settings page.
        assertTrue(ShadowDialog.getLatestDialog() is TwoButtonDialog)
        assertTrue("Storage access is off. Allow it in Settings to share images." in dialogText())
        clickInLatestDialog("Settings")
        // granted in the settings page: the share goes on
        shadowOf(activity.application).grantPermissions(storage)
        // The return from the settings page arrives through onActivityResult with the share
        // request code, and with storage now granted the pending share goes on.
        activity.onActivityResult(ShareConst.PermissonRequestCode.SHARE_ALL_PERMISSON_REQUEST_CODE, 0, null)
        idle()
        assertEquals(0, answer(41).getInt("ret"))
        assertEquals("com.tencent.mm", started().last().getPackage())

        // Storage is revoked again for a second share under index 42.
        shadowOf(activity.application).denyPermissions(storage)
        ComboForUnity.invoke("share_share", image, 42)
        idle()
        deny(rationale = false)
        // Cancel on the settings dialog ends the share with the message below.
        clickInLatestDialog("Cancel")
        assertEquals("share Failed |  user do not grant for necessary permission", answer(42).getString("msg"))
    }

    @Test
    fun communityAppSharePutsThePostOnTheClipboardAndOpensTheApp() {
        val app = ComponentName("com.landaren.hyperion", "com.landaren.hyperion.ShareActivity")
        // Only an activity filtering VIEW on the app's scheme is added, enough for the app link to
        // resolve.
        shadowOf(activity.packageManager).addActivityIfNotPresent(app)
        shadowOf(activity.packageManager).addIntentFilterForActivity(app, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("mihoyobbs")
        })
        // A post with title, link, forum, four topics and two images, one of them empty.
        val post = """{"platform":12,"type":3,"title":"My team","content":"Look","url":"https://game.example/t","url_title":"Team",""" +
            """"forum":"26","topics":["1","2","3","4"],"images":["","$pngUri"]}"""
        assertEquals(0, share(post, 51).getInt("ret"))
        // The app is opened through its sharesdk link, and the post itself travels as JSON on the
        // clipboard.
        assertEquals(Uri.parse("mihoyobbs://sharesdk"), started().single().data)
        val clip = clip()
        val bean = JSONObject(clip)
        assertEquals("MIX", bean.getString("shareType"))
        assertEquals("My team", bean.getString("title"))
        assertEquals("26", bean.getString("forumId"))
        // Four topics were sent and three ids reach the clipboard.
        assertEquals(3, bean.getJSONArray("topicIds").length())
        assertEquals(activity.packageName, bean.getString("packageName"))
        val content = bean.getJSONObject("content")
        assertEquals("Team", content.getJSONArray("linkBean").getJSONObject(0).getString("linkContent"))
        // the empty image is left out; the other is copied to the share cache
        val images = content.getJSONArray("img")
        assertEquals(1, images.length())
        val copy = File(URI.create(images.getString(0)).path)
        // The kept image is written as temp_share_0.png under share_cache on external storage.
        assertEquals(File(Environment.getExternalStorageDirectory(), "share_cache/temp_share_0.png"), copy)
        assertArrayEquals(png, copy.readBytes())

        // No app takes the link: its web page opens; the answer is given at the start all the same.
        shadowOf(activity.packageManager).removeActivity(app)
        // Platform 14 with a post id shares as COMMENT.
        assertEquals(0, share("""{"platform":14,"type":1,"content":"Nice","post":"9"}""", 52).getInt("ret"))
        // With the app's activity gone, the web page is the only intent started.
        assertEquals(listOf(Uri.parse("https://bbs.example/")), started().map { it.data })
        assertEquals("COMMENT", JSONObject(clip()).getString("shareType"))
    }

    @Test
    fun anotherModulesShareIsAnsweredToItAndSoIsACancel() {
        val probe = FrameworkTest.ProbeModule()
        // The callback manager is private and is read by reflection to register the probe module
        // under the name probe.
        val callbacks = FrameworkHandler::class.java.getDeclaredField("moduleCallbackManager").apply { isAccessible = true }
        (callbacks.get(FrameworkHandler.instance) as ModuleCallbackManager).register(mapOf("probe" to probe))
        install("com.tencent.mobileqq")

        // Called as if from the probe module, so the answers go to probe.calls rather than to
        // Unity.
        FrameworkHandler.instance.moduleCall("probe", "share", "share", """{"platform":2,"type":1,"content":"Join us"}""")
        val platform = ShareSDK.getPlatform(QQ.NAME)
        // A cancel is simulated by calling the listener the share set on the platform.
        platform.platformActionListener.onCancel(platform, Platform.ACTION_SHARE)
        idle()
        val answers = probe.calls.map { JSONObject(it.removePrefix("moduleCallback ")) }
        // The first answer, ret 0, comes from the call itself; the cancel adds ret -2 with the
        // same funcName and the platform in data.
        assertEquals(listOf(0, -2), answers.map { it.getInt("ret") })
        assertEquals(listOf("share", "share"), answers.map { it.getString("funcName") })
        assertEquals("share canceled", answers[1].getString("msg"))
        assertEquals(2, answers[1].getJSONObject("data").getInt("platform"))
    }
}
