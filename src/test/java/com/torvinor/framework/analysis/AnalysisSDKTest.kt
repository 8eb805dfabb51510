/*
 * Checks that an analysis event stays stored in DbManagerV2 until its upload is answered with code
 * 0. HeldUploads holds the first /dataUpload request, and the analysisWorkThread looper is idled
 * after release. Advancing that looper's clock then runs the retry, which posts the row and
 * deletes it.
 */
package com.torvinor.framework.analysis

import com.landaRen.sdk.analysis.AnalysisSDK
import com.landaRen.sdk.analysis.internal.DbManagerV2
import com.landaRen.support.utils.DeviceUtils
import com.torvinor.testing.HeldUploads
import com.torvinor.testing.HostTest
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class AnalysisSDKTest : HostTest() {

    @Test
    fun aRowIsDeletedOnlyAfterCode0() {
        val held = HeldUploads("/dataUpload")
        assertTrue(held.holdNext {
            AnalysisSDK.instance.reportV2("1", 1, "1.5.0", "level_up", "op-1", "1.5.0", null, mapOf("level" to 12))
        })
        val worker = shadowOf(HeldUploads.looperOf("analysisWorkThread"))
        held.release()
        // The held request got no code 0 answer, so the row is still stored and the server
        // recorded no upload.
        worker.idle()
        assertTrue(DbManagerV2.getInstance().hasData())
        assertTrue(serverRequests().none { it.contains("/dataUpload") })

        // Retried a minute later, answered code 0 by the stand-in.
        worker.idleFor(Duration.ofSeconds(61))
        // single requires exactly one upload; the body after the path is a JSON array of rows.
        val rows = JSONArray(serverRequests().single { it.contains("/dataUpload ") }.substringAfter("/dataUpload "))
        assertEquals(1, rows.length())
        val row = rows.getJSONObject(0)
        val event = row.getJSONObject("upload_content").getJSONObject("event_info")
        assertEquals("level_up", event.getString("module_name"))
        assertEquals(12, event.getJSONObject("extra_info").get("level"))
        // msg_id is the device id followed by an underscore and more text.
        assertTrue(row.getString("msg_id").startsWith(DeviceUtils.getDeviceID(activity) + "_"))
        assertFalse(DbManagerV2.getInstance().hasData())
    }
}
