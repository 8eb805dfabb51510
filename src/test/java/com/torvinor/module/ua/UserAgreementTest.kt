package com.torvinor.module.ua

import android.app.Activity
import android.content.res.Configuration
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.widget.TextView
import com.landaRen.support.utils.DeviceUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaren.torvinor.ComboForUnity
import com.torvinor.framework.FrameworkTest
import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.module.ua.view.ExWebView
import com.torvinor.module.ua.view.SimpleHeaderView
import com.torvinor.support.base.BaseInfo
import com.torvinor.testing.HostTest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * HostTest supplies the launched host activity, the captured Unity output, the server request log
 * and the looper helpers used here.
 */
class UserAgreementTest : HostTest() {

    /** Stands in for the login module, which makes the load calls and gets their results. */
    private val login = FrameworkTest.ProbeModule()
    /**
     * Reflective handle on FrameworkHandler's private modules map, opened so setup can swap in a
     * map that also holds the probe.
     */
    private val modules = FrameworkHandler::class.java.getDeclaredField("modules").apply { isAccessible = true }
    /**
     * The map as it was before the test, kept so teardown can restore it and the probe never
     * reaches another test.
     */
    private lateinit var configured: Map<String, BaseModule>

    @Before
    fun addLogin() {
        @Suppress("UNCHECKED_CAST")
        configured = modules.get(FrameworkHandler.instance) as Map<String, BaseModule>
        // A new LinkedHashMap is set rather than the live map being changed, so restoring is just
        // putting the saved reference back; existing entries keep their order and login is added
        // last.
        modules.set(FrameworkHandler.instance, LinkedHashMap(configured).apply { put("login", login) })
        // as in a new game process: no language set and no texts read yet
        UserAgreementHandler.instance.language = ""
        BaseInfo.instance.s = mutableMapOf()
    }

    @After
    fun removeLogin() = modules.set(FrameworkHandler.instance, configured)

    /**
     * Flattens a view tree depth-first with each view before its children; a view that is not a
     * ViewGroup yields only itself.
     */
    private fun View.views(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).views() } } ?: listOf())

    /** Whether a text shows under this view (a word-wrapping view breaks lines at spaces). */
    private fun View.shows(text: String) = views().any { it is TextView && it.text.toString().replace('\n', ' ') == text }

    /**
     * Unlike shows, this matches the text exactly, newlines included, and throws
     * NoSuchElementException when no TextView matches.
     */
    private fun View.text(text: String) = views().first { it is TextView && it.text.toString() == text }

    /**
     * The decor view spans the whole window, so searches from it cover the content and any header.
     */
    private val Activity.root: View get() = window.decorView

    private fun click(view: View) {
        // performClick returns true only when a click listener ran, so this also asserts the view
        // is wired; idle then runs the work the click posted.
        assertTrue(view.performClick())
        idle()
    }

    /**
     * The env is set before and again after the game parameters, with game "normal" and the given
     * game_biz. Index -1 keeps these calls out of the rets checked for the tests' own positive
     * indices.
     */
    private fun env(code: String, biz: String) {
        ComboForUnity.invoke("all_set_env", code, -1)
        ComboForUnity.invoke("info_set_game_parameters", """{"game":"normal","game_biz":"$biz"}""", -1)
        ComboForUnity.invoke("all_set_env", code, -1)
        idle()
    }

    /**
     * Asks to show the agreement with an empty argument; whatever the SDK reports comes back under
     * index in rets.
     */
    private fun show(index: Int) {
        ComboForUnity.invoke("launch_show_user_agreement", "", index)
        idle()
    }

    /** The agreement screen the SDK started, created. */
    private fun shown(): ActivityController<UserAgreementActivity> {
        // nextStartedActivity removes the intent it returns, so a later assertNull proves no
        // further screen was started.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(UserAgreementActivity::class.java.name, intent.component!!.className)
        // setup takes the screen through create, start and resume with the SDK's own intent, so it
        // reads the same extras it would on a device.
        return Robolectric.buildActivity(UserAgreementActivity::class.java, intent).setup()
    }

    /** The rets Unity got for the call of index. */
    private fun rets(index: Int) = unityMessages("OnGetInvokeResponse").map { JSONObject(it) }
        .filter { it.getInt("index") == index }.map { JSONObject(it.getString("data")).getInt("ret") }

    /** The rets the login module got for its loads. */
    private fun loadRets() = login.calls.filter { it.startsWith("moduleCall user_agreement load ") }
        .map { JSONObject(it.substringAfter(" load ")).getInt("ret") }

    /**
     * The key includes the handler's current language, so records written under one language are
     * not read under another.
     */
    private fun cacheKey(id: String) = "protocol_${UserAgreementHandler.instance.language}_$id"

    /**
     * The device ID is the default id, while loads for a user pass the uid instead; a missing
     * record reads as "", so contains checks fail instead of throwing.
     */
    private fun cache(id: String = DeviceUtils.getDeviceID(activity)) =
        PreferenceTools.getString(activity, "user_agreement", cacheKey(id)) ?: ""

    /**
     * Seeds the record under the device ID, the key the show calls in these tests read.
     */
    private fun seedCache(json: String) =
        PreferenceTools.saveString(activity, "user_agreement", cacheKey(DeviceUtils.getDeviceID(activity)), json)

    @Test
    fun launchShowsTheOldLayoutUntilAccepted() {
        ComboForUnity.invoke("all_set_env", "0", -1)
        show(1)
        val screen = shown()
        val ua = screen.get()
        // The screen's version check writes the record in the background, so the test waits for
        // major 2 before checking that nothing was reported yet.
        await { cache().contains("\"major\":2") }
        assertEquals(listOf<Int>(), rets(1))
        assertTrue(ua.root.shows("用户协议与隐私政策"))
        assertTrue(ua.root.shows("点击链接阅读全文："))
        // Views 11 to 14 are the check boxes of the layout used by load (see the marketing test),
        // so their absence marks the layout without boxes.
        assertTrue(ua.root.views().none { it.id in 11..14 })

        // a rotation keeps the screen and reports nothing
        screen.configurationChange(Configuration(ua.resources.configuration).apply {
            // configurationChange recreates the activity unless it handles the change itself, so
            // the assertSame below shows the screen survives rotation.
            orientation = Configuration.ORIENTATION_LANDSCAPE
        })
        assertSame(ua, screen.get())
        assertEquals(listOf<Int>(), rets(1))

        click(ua.root.text("接受"))
        assertTrue(ua.isFinishing)
        screen.destroy()
        // Acceptance is reported as ret 0, checked once the screen is destroyed.
        assertEquals(listOf(0), rets(1))

        show(2)
        assertNull(shadowOf(activity).nextStartedActivity)
        // Once accepted, showing again starts no screen and answers 1 at once.
        assertEquals(listOf(1), rets(2))
    }

    @Test
    fun aMajorRiseShowsTheAgreementAgainWithTheUpdateTitleAMinorOneDoesNot() {
        ComboForUnity.invoke("all_set_env", "0", -1)
        idle()
        // Seeds a cached record as if the agreement were already answered at major 2 and minimum
        // 0.
        seedCache("""{"needShow":-1,"isUpdate":false,"major":2,"minimum":0}""")
        show(3)
        // The reply raises only minimum, from 0 to 1, and neither this call nor the next starts a
        // screen.
        await { cache().contains("\"minimum\":1") }
        show(4)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(listOf(1, 1), rets(3) + rets(4))

        seedCache("""{"needShow":-1,"isUpdate":false,"major":1,"minimum":1}""")
        // With major 1 cached, this call decides from the cache and starts no screen, while the
        // reply stores major 2; the next call then shows the agreement with the update title and
        // text.
        show(5)
        await { cache().contains("\"major\":2") }
        assertNull(shadowOf(activity).nextStartedActivity)
        show(6)
        val ua = shown().get()
        assertTrue(ua.root.shows("用户协议已更新"))
        assertTrue(ua.root.shows("我们更新了用户协议与隐私政策，请阅读新版本。点击“接受”即表示同意并继续游戏。"))
    }

    @Test
    fun withParametersShowsTheAgreementOfThatEnvInThatLanguage() {
        // Env 2 and language "en" come in the JSON argument; the version request then carries
        // language=en and app_id=2.
        ComboForUnity.invoke("launch_show_user_agreement_with_parameters", """{"env":2,"language":"en"}""", 7)
        idle()
        val ua = shown().get()
        assertTrue(ua.root.shows("User Agreement and Privacy Policy"))
        await {
            serverRequests().any {
                it.startsWith("GET api-sdk-os.vendor.example/") && it.contains("/combo/granter/api/compareProtocolVersion?")
                        && it.contains("language=en") && it.contains("app_id=2")
            }
        }
        assertEquals(listOf<Int>(), rets(7))

        // Invalid JSON, a missing language and an empty language each answer ret 1 at once, under
        // indices 8, 9 and 10, and start no screen.
        listOf("not json", """{"env":2}""", """{"env":2,"language":""}""").forEachIndexed { i, bad ->
            ComboForUnity.invoke("launch_show_user_agreement_with_parameters", bad, 8 + i)
            idle()
            // The bad input is the assertion message, so a failure names the case.
            assertEquals(bad, listOf(1), rets(8 + i))
        }
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun refusingAsksToConfirmReReadReturnsAndExitRefuses() {
        ComboForUnity.invoke("all_set_env", "0", -1)
        show(11)
        val screen = shown()
        val ua = screen.get()
        // Refusing first opens a confirmation dialog instead of closing the screen.
        click(ua.root.text("拒绝"))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.window!!.decorView.shows("同意用户协议与隐私政策后才能进入游戏。"))
        // The first dialog button only closes the dialog; the agreement screen stays open.
        click(dialog.window!!.decorView.text("再读一遍"))
        assertFalse(dialog.isShowing)
        assertFalse(ua.isFinishing)

        click(ua.root.text("拒绝"))
        // The other dialog button finishes the screen, and ret -1 is reported once it is
        // destroyed.
        click(ShadowDialog.getLatestDialog().window!!.decorView.text("退出"))
        assertTrue(ua.isFinishing)
        screen.destroy()
        assertEquals(listOf(-1), rets(11))

        // refused: asked again next time
        show(12)
        shown()
    }

    /**
     * A minimal request whose only varying part is isForMainFrame, the property the viewer's error
     * handling goes by in the assertions below.
     */
    private fun request(mainFrame: Boolean) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse("https://user.vendor.example/")
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = mapOf<String, String>()
    }

    @Test
    fun linksOpenTheAgreementPagesInTheWebViewer() {
        ComboForUnity.invoke("all_set_env", "0", -1)
        show(13)
        val ua = shown().get()

        click(ua.root.text("用户协议"))
        // The viewer is started by the agreement screen, not the host, so its intent is taken from
        // ua.
        val terms = Robolectric.buildActivity(WebActivity::class.java, shadowOf(ua).nextStartedActivity).setup().get()
        val page = terms.root.views().filterIsInstance<ExWebView>().single()
        val web = shadowOf(page.webView)
        // In env 0 the terms page URL carries app_id=1, against app_id=2 for env 2 in the
        // parameters test.
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.contains("#/about/userAgreementInGame?app_id=1&lang="))

        // A uniwebview title link is caught by the client and sets the header title from its title
        // query value.
        web.webViewClient.shouldOverrideUrlLoading(page.webView, "uniwebview://title?title=Terms")
        assertTrue(page.shows("Terms"))

        // a load error of the page, not of an image in it, covers the page until refresh reloads it
        val refresh = page.text("刷新")
        assertFalse(refresh.isShown)
        web.webViewClient.onReceivedError(page.webView, request(mainFrame = false), null)
        assertFalse(refresh.isShown)
        // Only the main-frame error shows the refresh view; clicking it hides the view again and
        // reloads exactly once.
        web.webViewClient.onReceivedError(page.webView, request(mainFrame = true), null)
        assertTrue(refresh.isShown)
        click(refresh)
        assertFalse(refresh.isShown)
        assertEquals(1, web.reloadInvocations)

        // back steps through the page's history, then closes
        val header = page.views().filterIsInstance<SimpleHeaderView>().single()
        web.setCanGoBack(true)
        // Child 0 of the header goes back while the page has history and finishes the viewer once
        // it has none.
        click(header.getChildAt(0))
        assertEquals(1, web.goBackInvocations)
        assertFalse(terms.isFinishing)
        web.setCanGoBack(false)
        click(header.getChildAt(0))
        assertTrue(terms.isFinishing)

        click(ua.root.text("隐私政策"))
        val privacy = Robolectric.buildActivity(WebActivity::class.java, shadowOf(ua).nextStartedActivity).setup().get()
        val privacyPage = privacy.root.views().filterIsInstance<ExWebView>().single()
        assertTrue(shadowOf(privacyPage.webView).lastLoadedUrl.contains("#/about/privacyInGame?app_id=1&lang="))
        // Child 2 of the header closes the viewer directly.
        click(privacyPage.views().filterIsInstance<SimpleHeaderView>().single().getChildAt(2))
        assertTrue(privacy.isFinishing)
    }

    @Test
    fun loadOverseasShowsTheNewLayoutAndReportsTheMarketingChoice() {
        // Env 2 with game_biz game_global selects the layout with the check boxes for loads.
        env("2", "game_global")
        val load = """{"uid":"u-ad","token":"t-ad"}"""
        FrameworkHandler.instance.moduleCall("login", "user_agreement", "load", load)
        // The screen and the uid's record both come from background work, so the test waits until
        // both exist.
        await { shadowOf(activity).peekNextStartedActivity() != null && cache("u-ad").contains("\"major\":2") }
        val ua = shown().get()
        // The probe gets ret 2 as soon as the screen is shown, before any choice is made.
        assertEquals(listOf(2), loadRets())
        assertTrue(ua.root.shows("Marketing messages"))

        // accept stays greyed, and only tells what is missing, until both required boxes are ticked
        val accept = ua.root.text("Accept")
        val greyed = accept.background
        click(accept)
        assertEquals("Please agree to the User Agreement and the Privacy Policy first", ShadowToast.getTextOfLatestToast())
        assertFalse(ua.isFinishing)
        // Ids 11 to 14 are, in order, the select-all, terms, privacy and marketing boxes.
        val (all, terms, privacy, marketing) = (11..14).map { id -> ua.root.views().single { it.id == id } }
        click(terms)
        // With only terms ticked accept keeps the same greyed background object; ticking privacy
        // as well replaces it.
        assertSame(greyed, accept.background)
        click(privacy)
        assertNotSame(greyed, accept.background)
        click(marketing)
        // Ticking the last box selects all; clicking all then clears every box, and selecting all
        // again before unticking marketing clears all while keeping accept enabled.
        assertTrue(all.isSelected)
        click(all)
        assertTrue(listOf(terms, privacy, marketing).none { it.isSelected })
        assertSame(greyed, accept.background)
        click(all)
        click(marketing)
        assertFalse(all.isSelected)

        click(accept)
        assertTrue(ua.isFinishing)
        // Accepting adds ret 0 for the probe after the earlier 2.
        assertEquals(listOf(2, 0), loadRets())
        await { serverRequests().any { it.contains("/mdk/agreement/api/operateAgreement") } }
        val report = serverRequests().single { it.contains("/mdk/agreement/api/operateAgreement") }
        // With marketing left unticked, the report sent to the server carries the uid, the
        // agreement id and operation DENY.
        assertTrue(report, listOf("\"uid\":\"u-ad\"", "\"agreement_id\":\"7\"", "\"operation\":\"DENY\"").all { it in report })

        // answered: not asked again
        FrameworkHandler.instance.moduleCall("login", "user_agreement", "load", load)
        await { loadRets().size == 3 }
        // A third load after the answer returns 1 and starts no screen.
        assertEquals(1, loadRets().last())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aClosedProtocolSkipsTheAgreementAndHideClosesTheScreen() {
        env("2", "game_global")
        val framework = FrameworkHandler.instance
        val load = """{"uid":"u-closed","token":"t"}"""
        // While closed, load answers 1 at once without a request; "TRUE" in upper case opens it
        // again.
        framework.moduleCall("login", "user_agreement", "set_is_open", "false")
        framework.moduleCall("login", "user_agreement", "load", load)
        idle()
        assertEquals(listOf(1), loadRets())
        framework.moduleCall("login", "user_agreement", "set_is_open", "TRUE")
        framework.moduleCall("login", "user_agreement", "load", load)
        await { shadowOf(activity).peekNextStartedActivity() != null }
        // Exactly one agreement-info request for this uid shows the closed load fetched nothing.
        assertEquals(1, serverRequests().count { it.contains("/getAgreementInfos?") && it.contains("uid=u-closed") })
        val ua = shown().get()

        // hide finishes the open screen synchronously, with no looper run needed.
        framework.moduleCall("login", "user_agreement", "hide", "")
        assertTrue(ua.isFinishing)
    }

    @Test
    fun allSetLanguageSetsTheModulesLanguageAndFetchesItsTexts() {
        ComboForUnity.invoke("all_set_env", "2", -1)
        ComboForUnity.invoke("all_set_language", "en", -1)
        idle()
        // In env 2 the module takes the language as given; the language pack and the font for
        // app_id=2 are then fetched.
        assertEquals("en", UserAgreementHandler.instance.language)
        finishRequests()
        assertTrue(serverRequests().any { it.startsWith("GET lang-os.sdk.example/") && it.endsWith("/m202003049-en.json") })
        assertTrue(serverRequests().any { it.contains("/combo/granter/api/getFont?app_id=2") })

        // the pack is fetched again only for a new version
        val packs = { serverRequests().count { it.endsWith("/m202003049-en.json") } }
        val versions = { serverRequests().count { it.endsWith("/m202003049-version.json") } }
        val before = versions()
        // Setting the same language again fetches the version file once more but not the pack,
        // whose count stays at 1.
        ComboForUnity.invoke("all_set_language", "en", -1)
        finishRequests()
        assertEquals(before + 1, versions())
        assertEquals(1, packs())

        // outside the overseas envs the modules get Chinese
        ComboForUnity.invoke("all_set_env", "0", -1)
        // In env 0 the module's language becomes zh-cn whatever language is passed.
        ComboForUnity.invoke("all_set_language", "en", -1)
        idle()
        assertEquals("zh-cn", UserAgreementHandler.instance.language)

        // a null language keeps the one before, and the screen still shows
        ComboForUnity.invoke("all_set_env", "2", -1)
        // A null language leaves zh-cn in place, and show still starts the screen.
        ComboForUnity.invoke("all_set_language", null, -1)
        show(14)
        assertEquals("zh-cn", UserAgreementHandler.instance.language)
        shown()
    }

    @Test
    fun wordWrappingViewsBreakAfterTheWordsThatFitAndWrapNewText() {
        fun measured(view: TextView, text: String): String {
            view.text = text
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // An at-most width of 6 pixels is narrower than any word, so each space becomes a line
            // break: "four longer" becomes "four\nlonger".
            view.measure(View.MeasureSpec.makeMeasureSpec(6, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED)
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            // measured again, the wrapped text asks for no further layout pass
            view.measure(View.MeasureSpec.makeMeasureSpec(6, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
            assertFalse(view.isLayoutRequested)
            return view.text.toString()
        }
        val used = com.torvinor.support.base.view.WordWrapTextView(activity)
        assertEquals("four\nlonger", measured(used, "four longer"))
        // The same view rewraps new text, so earlier breaks do not stick.
        assertEquals("next\nwords", measured(used, "next words"))
        // The user agreement module's own WordWrapTextView breaks the same text the same way as
        // the support one.
        assertEquals("four\nlonger", measured(com.torvinor.module.ua.view.WordWrapTextView(activity), "four longer"))
    }
}
