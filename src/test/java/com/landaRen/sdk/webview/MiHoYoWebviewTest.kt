/*
 * Drives the static MiHoYoWebview entry points the way the game calls them, and checks what
 * happens in reply: the page's WebView, its dialog or WebActivity, its navigation bar, and the
 * messages sent to Unity. openPage runs init, load and show for one name, idles, and returns the
 * holder registered under that name; each test then reaches the WebView through the holder's web
 * property. Page loads, errors, history and custom views are simulated by calling the shadowed
 * WebViewClient and WebChromeClient directly, so nothing is fetched. Unity messages are read back
 * per page name and method with unity(), and listener calls collect in the shared events list.
 */
package com.landaRen.sdk.webview

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import com.landaRen.sdk.webview.framework.ContentWebViewHolder
import com.landaRen.sdk.webview.framework.WebDialog
import com.landaRen.sdk.webview.framework.activity.WebActivity
import com.torvinor.testing.HostTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/**
 * Default URL for openPage. Tests append win_mode or win_direction query parameters to it to
 * choose the page's window behaviour, and compare the last loaded URL with it.
 */
const val PAGE = "https://webstatic.vendor.example/game/index.html"

/** Unity's init, load and show of a page named name, as the game calls them. */
fun HostTest.openPage(name: String, url: String = PAGE): ContentWebViewHolder {
    // load and show find the page by the name that init registered, so init has to come first for
    // each new name.
    MiHoYoWebview.init(name)
    MiHoYoWebview.load(name, url)
    MiHoYoWebview.show(name)
    // The idle before get means every caller inspects the page after show has taken effect, not
    // while its work is still queued.
    idle()
    return MiHoYoWebview.get(name)
}

/**
 * Shortcut from the holder, through its content view, to the WebView that the shadows in these
 * tests wrap.
 */
val ContentWebViewHolder.web: WebView get() = contentWebView.webView

/**
 * Messages sent to Unity for one page name and method. Going by the assertions, each entry is the
 * message's argument, such as the finished URL, an error JSON or the word close.
 */
fun HostTest.unity(name: String, method: String) = printed("UnitySendMessage $name $method ")

/**
 * Last script the WebView evaluated, or null if it evaluated none; the bridge tests parse it to
 * see what the SDK sent to the page.
 */
fun lastScript(web: WebView): String? = shadowOf(web).lastEvaluatedJavascript

/** The calls the game makes on the statics of MiHoYoWebview, and what the page's view does. */
class MiHoYoWebviewTest : HostTest() {

    /**
     * Filled only by the listener that listen() registers, in call order; tests that never call
     * listen() leave it empty.
     */
    private val events = mutableListOf<String>()

    /**
     * Records onClose and onPageFinish as plain strings, so listener calls can be checked apart
     * from the Unity messages.
     */
    private fun listen() = MiHoYoWebview.setCallbackListener(object : MiHoYoWebview.Listener {
        override fun onClose() {
            events += "close"
        }

        override fun onPageFinish() {
            events += "finish"
        }
    })

    /**
     * Reads a private field of the content view by name through reflection. A renamed field fails
     * here only at run time, and T is unchecked, so it must match the field's real type.
     */
    private fun <T> field(holder: ContentWebViewHolder, name: String): T = ReflectionHelpers.getField(holder.contentWebView, name)

    @Test
    fun showPutsThePageInADialogOverTheGameAndReportsItsLoads() {
        // The listener is set before the page opens so that the first load's finish event is
        // recorded.
        listen()
        val holder = openPage("notice")
        val web = holder.web
        // load hands the URL to the WebView unchanged.
        assertEquals(PAGE, shadowOf(web).lastLoadedUrl)
        val dialog = ShadowDialog.getLatestDialog()
        // show puts the page in a WebDialog; the holder's content view now lives in that dialog
        // window's decor view.
        assertTrue(dialog is WebDialog && dialog.isShowing)
        assertSame(dialog.window!!.decorView, holder.contentWebView.rootView)

        // Each simulated load is started, optionally failed, then finished, just as a WebView
        // would report a real one.
        val client = shadowOf(web).webViewClient
        client.onPageStarted(web, PAGE, null)
        client.onPageFinished(web, PAGE)
        // A clean start and finish sends one page-finish message carrying the URL, plus one finish
        // event to the listener.
        assertEquals(listOf(PAGE), unity("notice", "OnGetWebViewPageFinish"))
        assertEquals(listOf("finish"), events)

        val bad = "https://webstatic.vendor.example/missing.html"
        client.onPageStarted(web, bad, null)
        // The error code -2, its description and the failing URL are forwarded unchanged as the
        // JSON sent under OnGetWebViewPageError.
        client.onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", bad)
        client.onPageFinished(web, bad)
        val error = JSONObject(unity("notice", "OnGetWebViewPageError").single())
        assertEquals(bad, error.getString("url"))
        assertEquals(-2, error.getInt("code"))
        assertEquals("net::ERR_NAME_NOT_RESOLVED", error.getString("message"))

        client.onPageStarted(web, PAGE, null)
        // The handler is built through reflection so that its shadow can record whether the client
        // cancelled it.
        val ssl = ReflectionHelpers.callConstructor(SslErrorHandler::class.java)
        client.onReceivedSslError(web, ssl, null)
        client.onPageFinished(web, PAGE)
        // An SSL error goes out through the same error message with code -1202, and the client
        // cancels the handler instead of letting the load go on.
        assertEquals(-1202, JSONObject(unity("notice", "OnGetWebViewPageError").last()).getInt("code"))
        assertTrue(shadowOf(ssl).wasCancelCalled())
        // failed loads are no finished pages
        assertEquals(listOf(PAGE), unity("notice", "OnGetWebViewPageFinish"))
        assertEquals(listOf("finish"), events)
    }

    @Test
    fun hideKeepsThePageAndCloseEndsIt() {
        val holder = openPage("board")
        val dialog = ShadowDialog.getLatestDialog()
        // hide only dismisses the dialog. The same holder stays registered under the name, and
        // show brings back the same dialog.
        MiHoYoWebview.hide("board")
        idle()
        assertFalse(dialog.isShowing)
        assertSame(holder, MiHoYoWebview.get("board"))
        MiHoYoWebview.show("board")
        idle()
        assertTrue(dialog.isShowing)
        // Hiding and showing again send no close message; only close does.
        assertTrue(unity("board", "OnGetWebViewPageClose").isEmpty())

        // close dismisses the dialog and sends OnGetWebViewPageClose with the argument close. It
        // also unregisters the name, so get returns null, and destroys the WebView.
        MiHoYoWebview.close("board")
        idle()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("close"), unity("board", "OnGetWebViewPageClose"))
        assertNull(MiHoYoWebview.get("board"))
        assertTrue(shadowOf(holder.web).wasDestroyCalled())
    }

    @Test
    fun navigationBarButtonsFollowThePagesHistory() {
        val holder = openPage("guide")
        val web = holder.web
        // The buttons are reached through private fields. A button that is selected and not
        // clickable is the disabled state.
        val back = field<ImageView>(holder, "mIvBack")
        val forward = field<ImageView>(holder, "mIvNext")
        // selected: unavailable
        assertTrue(back.isSelected && !back.isClickable && forward.isSelected && !forward.isClickable)

        // Two history entries leave the current page on the second one, so only back is possible.
        shadowOf(web).pushEntryToHistory(PAGE)
        shadowOf(web).pushEntryToHistory("$PAGE#news")
        // The test calls onProgressChanged with 100 after each history change and before checking
        // the buttons, so the button state is refreshed from that callback.
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        assertTrue(!back.isSelected && back.isClickable && forward.isSelected)
        // Clicking back calls goBack once. The shadow then has a forward entry, which the next
        // progress update turns into an enabled forward button and a disabled back button.
        back.performClick()
        assertEquals(1, shadowOf(web).goBackInvocations)
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        assertTrue(back.isSelected && !forward.isSelected && forward.isClickable)
        forward.performClick()
        assertEquals(1, shadowOf(web).goForwardInvocations)

        // The refresh button reloads the WebView.
        field<ImageView>(holder, "mRefresh").performClick()
        assertEquals(1, shadowOf(web).reloadInvocations)

        // The close button ends the page as MiHoYoWebview.close does, including the close message
        // to Unity.
        field<ImageView>(holder, "mClose").performClick()
        idle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf("close"), unity("guide", "OnGetWebViewPageClose"))
    }

    @Test
    fun fullscreenPagesFramesAndTheNavigationBar() {
        // win_mode=fullscreen in the URL opens the page without the navigation bar.
        val holder = openPage("map", "$PAGE?win_mode=fullscreen")
        val bar = field<View>(holder, "mNavigationBar")
        assertEquals(View.GONE, bar.visibility)
        // still loading 5 s after show: the bar comes back
        shadowOf(holder.web).webViewClient.onPageStarted(holder.web, PAGE, null)
        // idleFor moves the main looper's clock forward instead of waiting, so the 5 s delay runs
        // at once while the page is still between start and finish.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(View.VISIBLE, bar.visibility)
        // On an unframed fullscreen page, hideNavigationBar turns the bar off and on again in
        // either direction.
        MiHoYoWebview.hideNavigationBar("map", true)
        idle()
        assertEquals(View.GONE, bar.visibility)
        MiHoYoWebview.hideNavigationBar("map", false)
        idle()
        assertEquals(View.VISIBLE, bar.visibility)

        // The arguments are x, y, width and height. After the next show, 40 and 60 become the
        // view's x and y, and 640 and 480 its layout width and height.
        MiHoYoWebview.setFrame("map", 40, 60, 640, 480)
        MiHoYoWebview.show("map")
        idle()
        val view = holder.contentWebView
        assertEquals(40f, view.x)
        assertEquals(60f, view.y)
        assertEquals(640, view.layoutParams.width)
        assertEquals(480, view.layoutParams.height)
        // Showing a framed page hides both the navigation bar and the loading view.
        assertEquals(View.GONE, bar.visibility)
        assertEquals(View.GONE, field<View>(holder, "mLoading").visibility)
        // a framed page keeps no bar
        MiHoYoWebview.hideNavigationBar("map", false)
        idle()
        assertEquals(View.GONE, bar.visibility)
    }

    @Test
    fun fullScreenVideoShowsOverThePageAndLeaves() {
        val holder = openPage("video")
        val decor = ShadowDialog.getLatestDialog().window!!.decorView as android.view.ViewGroup
        // Stands in for the video view that a page hands to onShowCustomView.
        val video = View(activity)
        var hidden = 0
        val chrome = shadowOf(holder.web).webChromeClient
        // The callback counts how many times the custom view is dismissed through it.
        chrome.onShowCustomView(video, WebChromeClient.CustomViewCallback { hidden++ })
        // The video is added to the dialog's decor view and the content view is flagged as
        // fullscreen video. The WebView becomes INVISIBLE rather than GONE, so it keeps its
        // layout.
        assertSame(decor, video.parent)
        assertTrue(holder.contentWebView.isFullscreenVideo)
        assertEquals(View.INVISIBLE, holder.web.visibility)
        // onHideCustomView removes the video, calls the callback exactly once, clears the flag and
        // shows the WebView again.
        chrome.onHideCustomView()
        assertNull(video.parent)
        assertEquals(1, hidden)
        assertFalse(holder.contentWebView.isFullscreenVideo)
        assertEquals(View.VISIBLE, holder.web.visibility)
    }

    @Test
    fun winDirectionForTheOtherOrientationOpensWebActivity() {
        // The host activity is in portrait, so win_direction=portrait matches it and stays in a
        // dialog, while landscape differs and must go to WebActivity.
        assertEquals(Configuration.ORIENTATION_PORTRAIT, activity.resources.configuration.orientation)
        openPage("upright", "$PAGE?win_direction=portrait")
        assertTrue(ShadowDialog.getLatestDialog() is WebDialog)
        assertNull(shadowOf(activity).nextStartedActivity)

        // For the other orientation, no dialog is used. An intent for WebActivity carries the
        // orientation and the page name under the extras oritentation and webview_name, spelled
        // exactly as the code reads them.
        val holder = openPage("event", "$PAGE?win_direction=landscape")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        assertEquals("landscape", intent.getStringExtra("oritentation"))
        assertEquals("event", intent.getStringExtra("webview_name"))

        // Starting WebActivity with that intent requests sensor landscape, and the holder opened
        // earlier now lives in the activity's window.
        val page = Robolectric.buildActivity(WebActivity::class.java, intent).setup()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.get().requestedOrientation)
        assertSame(page.get().window.decorView, holder.contentWebView.rootView)
        // the game still reaches the page
        MiHoYoWebview.close("event")
        idle()
        // close finishes the activity. The close message and the unregistering are checked only
        // after the activity is destroyed.
        assertTrue(page.get().isFinishing)
        page.destroy()
        assertEquals(listOf("close"), unity("event", "OnGetWebViewPageClose"))
        assertNull(MiHoYoWebview.get("event"))
    }

    @Test
    fun settingsAndUserAgentsReachTheWebView() {
        // A global user agent set before init is applied to the WebView that init creates. Setting
        // the global agent back to null afterwards leaves that WebView's agent as it was.
        MiHoYoWebview.setGlobalUserAgent("TorviNorGame/1.0")
        MiHoYoWebview.init("settings")
        idle()
        MiHoYoWebview.setGlobalUserAgent(null)
        val web = MiHoYoWebview.get("settings").web
        assertEquals("TorviNorGame/1.0", web.settings.userAgentString)
        assertEquals("TorviNorGame/1.0", MiHoYoWebview.getUserAgent("settings"))
        // with none set, the global one is the web view's own
        assertEquals(MiHoYoWebview.getGlobalUserAgent(), android.webkit.WebSettings.getDefaultUserAgent(activity))

        // The per-page setter overrides the global agent for this page only, and getUserAgent
        // reports the per-page value.
        MiHoYoWebview.setUserAgent("settings", "NoticePage/2.0")
        // Both setZoomEnable and setZoomEnabled reach supportZoom; the test turns zoom off with
        // one and on with the other.
        MiHoYoWebview.setZoomEnable("settings", false)
        // Bounces map to over-scroll mode: enabled gives OVER_SCROLL_ALWAYS and disabled gives
        // OVER_SCROLL_NEVER.
        MiHoYoWebview.setBouncesEnabled("settings", true)
        idle()
        assertEquals("NoticePage/2.0", web.settings.userAgentString)
        assertEquals("NoticePage/2.0", MiHoYoWebview.getUserAgent("settings"))
        assertFalse(web.settings.supportZoom())
        assertEquals(View.OVER_SCROLL_ALWAYS, web.overScrollMode)
        MiHoYoWebview.setZoomEnabled("settings", true)
        MiHoYoWebview.setBouncesEnabled("settings", false)
        idle()
        assertTrue(web.settings.supportZoom())
        assertEquals(View.OVER_SCROLL_NEVER, web.overScrollMode)
    }

    @Test
    fun backWalksThePagesHistoryThenClosesUnlessDisabled() {
        MiHoYoWebview.init("locked")
        // setBackButtonEnabled is called between init and load. With it false, pressing back
        // leaves the dialog showing.
        MiHoYoWebview.setBackButtonEnabled("locked", false)
        MiHoYoWebview.load("locked", PAGE)
        MiHoYoWebview.show("locked")
        idle()
        val locked = ShadowDialog.getLatestDialog()
        locked.onBackPressed()
        assertTrue(locked.isShowing)

        val holder = openPage("history")
        // With two entries, the first back press calls goBack and keeps the dialog. The shadow
        // then has no earlier entry, so the second press closes the page and sends the close
        // message.
        shadowOf(holder.web).pushEntryToHistory(PAGE)
        shadowOf(holder.web).pushEntryToHistory("$PAGE#second")
        val dialog = ShadowDialog.getLatestDialog()
        dialog.onBackPressed()
        assertEquals(1, shadowOf(holder.web).goBackInvocations)
        assertTrue(dialog.isShowing)
        dialog.onBackPressed()
        idle()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("close"), unity("history", "OnGetWebViewPageClose"))
    }

    @Test
    fun uniwebviewUrlsGoToUnityAndOtherSchemesAreNotLoaded() {
        listen()
        val holder = openPage("links")
        val web = holder.web
        val client = shadowOf(web).webViewClient
        // uniwebview URLs are consumed (the call returns true) and sent whole to Unity under
        // OnGetUniWebViewMessage. The close URL also fires the listener's onClose.
        assertTrue(client.shouldOverrideUrlLoading(web, "uniwebview://close?from=page"))
        assertEquals(listOf("uniwebview://close?from=page"), unity("links", "OnGetUniWebViewMessage"))
        assertEquals(listOf("close"), events)
        // the game closes it
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(client.shouldOverrideUrlLoading(web, "uniwebview://level_up?to=3"))
        assertEquals("uniwebview://level_up?to=3", unity("links", "OnGetUniWebViewMessage").last())

        // Other non-http schemes are consumed without being loaded or sent to Unity, while https
        // returns false so the WebView loads it itself. The Unity list therefore still holds only
        // the two uniwebview messages.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://pay?id=1"))
        assertFalse(client.shouldOverrideUrlLoading(web, "https://webstatic.vendor.example/next.html"))
        assertEquals(2, unity("links", "OnGetUniWebViewMessage").size)
    }

    @Test
    fun preloadLoadsTheHiddenPrecachePageTheServerNames() {
        // preload always uses this fixed page name and loads the page hidden, so no dialog is ever
        // shown.
        val name = "preload_webview_name"
        // The page URL is loaded only after the precache config request, so await polls until the
        // hidden WebView has loaded something.
        MiHoYoWebview.preload("0", "game_cn")
        await { MiHoYoWebview.get(name)?.let { shadowOf(it.web).lastLoadedUrl } != null }
        val url = shadowOf(MiHoYoWebview.get(name).web).lastLoadedUrl
        assertTrue(url, url.startsWith("https://webstatic.vendor.example/game_cn/sw.html?game=") && url.contains("&gameBiz=game_cn&"))
        assertTrue(url, url.endsWith("&platform=android&unregister=false"))
        // The config request carries the biz and client=2 as query parameters.
        assertTrue(serverRequests().contains("GET sdk-static.vendor.example/combo/box/api/config/sw/precache?biz=game_cn&client=2"))
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())

        // precache off: the page unregisters
        MiHoYoWebview.remove(name)
        // With a different first argument, the page comes from a different host.
        MiHoYoWebview.preload("2", "game_global")
        await { MiHoYoWebview.get(name)?.let { shadowOf(it.web).lastLoadedUrl } != null }
        val off = shadowOf(MiHoYoWebview.get(name).web).lastLoadedUrl
        assertTrue(off, off.startsWith("https://webstatic-sea.vendor.example/sw.html?") && off.endsWith("unregister=true"))

        // no config from the server: the saved one
        MiHoYoWebview.remove(name)
        MiHoYoWebview.preload("0", "game_unknown")
        await { MiHoYoWebview.get(name)?.let { shadowOf(it.web).lastLoadedUrl } != null }
        val saved = shadowOf(MiHoYoWebview.get(name).web).lastLoadedUrl
        // Even with the saved config, the URL still carries the biz that was asked for.
        assertTrue(saved, saved.startsWith("https://webstatic.vendor.example/sw.html?") && saved.contains("gameBiz=game_unknown"))
        assertTrue(saved, saved.endsWith("unregister=true"))
    }
}
