/*
 * Sends events through report_report_event and reads back what the report thread posted to the
 * report endpoint. settle() idles the main looper first, so the event reaches the handler. It then
 * idles the looper of the thread named by ReportTaskHandler.THREAD_NAME so that thread's upload
 * runs. Events stay queued until a post is answered with code 0, so a failed post's events
 * reappear in the next one.
 */
package com.torvinor.framework.module.report

import com.landaren.torvinor.ComboForUnity
import com.torvinor.testing.HeldUploads
import com.torvinor.testing.HostTest
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ReportModuleTest : HostTest() {

    /**
     * The name goes into the JSON unescaped.
     */
    private fun event(name: String) = ComboForUnity.invoke("report_report_event", """{"log_info":{"event":"$name"}}""", -1)

    /** Runs the report thread until it has posted what it holds. */
    private fun settle() {
        idle()
        shadowOf(HeldUploads.looperOf(ReportTaskHandler.THREAD_NAME)).idle()
    }

    /** The arrays the server stand-in got at the report endpoint. */
    private fun posts() = serverRequests().filter { it.startsWith("POST report-cn.sdk.example/sdk/game/report ") }
        .map { JSONArray(it.substringAfter("/sdk/game/report ")) }

    @Test
    fun anEventIsPostedWithTheInfoSetAndRemovedOnCode0() {
        // The user and version info set here are attached to the event posted next.
        ComboForUnity.invoke("report_set_info",
            """{"user_info":{"uid":"1001","level":"12","account_type":"1","open_id":"op-1","tag":"vip"},"version_info":{"sdk_env":0,"client_version":"3.2.1","sdk_version":"1.5.0","log_version":"1.0"}}""", -1)
        event("level_up")
        settle()
        val first = posts().single().getJSONObject(0)
        assertEquals("level_up", first.getJSONObject("log_info").getString("event"))
        assertEquals("1001", first.getJSONObject("user_info").getString("uid"))
        assertEquals("op-1", first.getJSONObject("user_info").getString("open_id"))
        assertEquals("3.2.1", first.getJSONObject("version_info").getString("client_version"))
        assertEquals("android", first.getJSONObject("device_info").getString("platform"))
        // The stand-in answered code 0 (the request was signed), so the next post holds only the next event.
        event("quest_done")
        settle()
        val second = posts()[1]
        assertEquals(1, second.length())
        assertEquals("quest_done", second.getJSONObject(0).getJSONObject("log_info").getString("event"))
    }

    @Test
    fun eventsGoAtMost100APostAndAFailedPostKeepsThem() {
        // The warm_up post is dropped from posts below; holding starts with the post after it.
        event("warm_up")
        settle()
        val held = HeldUploads("/sdk/game/report")
        // The post carrying kept is held and fails, so kept stays queued while 150 more events
        // arrive.
        assertTrue(held.holdNext { event("kept"); idle() })
        repeat(150) { event("e$it") }
        idle()
        held.release()
        settle()
        val posts = posts().drop(1)
        // kept plus e0..e149 makes 151 queued events, posted as 100 then 51; kept is first and
        // e149 sits at index 50 of the second.
        assertEquals(listOf(100, 51), posts.map { it.length() })
        assertEquals("kept", posts[0].getJSONObject(0).getJSONObject("log_info").getString("event"))
        assertEquals("e149", posts[1].getJSONObject(50).getJSONObject("log_info").getString("event"))
    }
}
