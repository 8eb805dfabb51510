/*
 * Robolectric tests of PermissionUtils for the camera permission in a bare activity. request asks
 * through requestPermission and records the callback's success or failure in results, and deny
 * feeds a denied result after setting the rationale flag. When the rationale shows, a one-button
 * tips dialog leads to one more request and a second denial fails; without it, a two-button dialog
 * either opens the app's settings page, where onActivityResult lets the permission decide, or
 * fails.
 */
package com.torvinor.support.base.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import com.torvinor.support.base.utils.PermissionUtils.GotoSettingUIParam
import com.torvinor.support.base.utils.PermissionUtils.RequestPermissionParam
import com.torvinor.support.base.utils.PermissionUtils.RequestPermissionResultCallback
import com.torvinor.support.base.utils.PermissionUtils.TipsUIParam
import com.torvinor.support.base.view.OneButtonDialog
import com.torvinor.support.base.view.TwoButtonDialog
import com.torvinor.testing.clickInLatestDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PermissionUtilsTest {
    /**
     * JUnit creates a new instance for each test, so each test gets a fresh activity and empty
     * results.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val permission = Manifest.permission.CAMERA
    private val results = mutableListOf<String>()

    /**
     * The tips dialog gets the "ok" button and the settings dialog "no" and "go";
     * clickInLatestDialog finds them by that text.
     */
    private fun request(code: Int) {
        PermissionUtils.requestPermission(activity, RequestPermissionParam(code, permission,
            object : RequestPermissionResultCallback {
                override fun onSuccess() { results += "success" }
                override fun onFailure() { results += "failure" }
            }, TipsUIParam("camera for photos", "ok"), GotoSettingUIParam("", "allow it in settings", "no", "go")))
        idle()
    }

    private fun deny(code: Int, rationale: Boolean) {
        // The rationale flag is set on the package manager before the result arrives, since it
        // decides which dialog follows a denial.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(permission, rationale)
        // Stands in for the system's answer to the request made under code.
        PermissionUtils.onRequestPermissionsResult(activity, code, arrayOf(permission), intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
    }

    /** The settings pages started since the last call. */
    private fun settingsStarted() = generateSequence { shadowOf(activity).nextStartedActivityForResult }
        .filter { it.intent.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS }.toList()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun grantedPermissionSucceedsWithoutAsking() {
        shadowOf(activity.application).grantPermissions(permission)
        request(201)
        assertEquals(listOf("success"), results)
        // A granted permission calls onSuccess without any request reaching the activity.
        assertNull(shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun firstDenialShowsTheTipsOnceThenAsksAgain() {
        shadowOf(activity.application).denyPermissions(permission)
        request(202)
        val first = shadowOf(activity).lastRequestedPermission
        assertEquals(202, first.requestCode)

        deny(202, rationale = true)
        assertTrue(ShadowDialog.getLatestDialog() is OneButtonDialog)
        assertEquals(listOf<String>(), results)
        clickInLatestDialog("ok")
        val second = shadowOf(activity).lastRequestedPermission
        // A new request object proves the tips button asked again, under the same code.
        assertNotSame(first, second)
        assertEquals(202, second.requestCode)

        // a second denial ends it, without more tips
        deny(202, rationale = true)
        assertEquals(listOf("failure"), results)
        // Only the first tips dialog was ever shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun denialForGoodOffersTheSettingsPage() {
        shadowOf(activity.application).denyPermissions(permission)
        request(203)
        deny(203, rationale = false)
        assertTrue(ShadowDialog.getLatestDialog() is TwoButtonDialog)
        clickInLatestDialog("go")
        val started = settingsStarted().single()
        // The settings intent targets this app's package and is started for result under the
        // request code.
        assertEquals("package:" + activity.packageName, started.intent.dataString)
        assertEquals(203, started.requestCode)
        // back from settings: the permission decides
        shadowOf(activity.application).grantPermissions(permission)
        // RESULT_CANCELED still gives success because the now-granted permission, not the result
        // code, decides.
        PermissionUtils.onActivityResult(activity, 203, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("success"), results)

        shadowOf(activity.application).denyPermissions(permission)
        request(204)
        deny(204, rationale = false)
        // Declining leads to failure and starts no settings page.
        clickInLatestDialog("no")
        assertEquals(listOf("success", "failure"), results)
        assertEquals(0, settingsStarted().size)
    }
}
