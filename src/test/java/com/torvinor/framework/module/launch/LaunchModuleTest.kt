/*
 * Covers the launch module's calls from Unity: posting and removing notifications, reading
 * notification and permission state, requesting a permission, free disk space and opening links.
 * Calls with no return value go through ComboForUnity.invoke followed by idle(), while queries use
 * invokeReturn, which answers a string at once. Permission answers arrive as OnGetInvokeResponse
 * messages carrying the index given in the call. Started activities are read back from the
 * Robolectric shadow of the activity.
 */
package com.torvinor.framework.module.launch

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.Settings
import com.landaren.torvinor.ComboForUnity
import com.torvinor.testing.HostTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.URLEncoder

class LaunchModuleTest : HostTest() {

    /**
     * Looked up from the activity on every use.
     */
    private val notificationManager get() = activity.getSystemService(NotificationManager::class.java)!!

    /**
     * Null when no active notification has the id.
     */
    private fun shown(id: Int) = notificationManager.activeNotifications.firstOrNull { it.id == id }?.notification

    @Test
    fun showNotificationPostsOnTheAppLabelChannelWithTheAppIcon() {
        ComboForUnity.invoke("launch_show_notification", """{"id":7,"title":"Daily reward","content":"Ready"}""", -1)
        idle()
        val notification = shown(7)!!
        assertEquals("Daily reward", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Ready", notification.extras.getString(Notification.EXTRA_TEXT))
        // The small icon is the app icon, and the channel carries the app label as its name and
        // high importance.
        assertEquals(activity.applicationInfo.icon, notification.smallIcon.resId)
        val channel = notificationManager.getNotificationChannel(notification.channelId)
        assertEquals("TorviNor", channel.name)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
    }

    @Test
    fun delNotificationRemovesOnlyByANumericId() {
        ComboForUnity.invoke("launch_show_notification", """{"id":8,"title":"t","content":"c"}""", -1)
        // A non-numeric id is ignored, so notification 8 survives until "8" is passed.
        ComboForUnity.invoke("launch_del_notification", "eight", -1)
        idle()
        assertTrue(shown(8) != null)
        ComboForUnity.invoke("launch_del_notification", "8", -1)
        idle()
        assertNull(shown(8))
    }

    @Test
    fun isNotificationOpenAnswersTheSystemSetting() {
        assertEquals("true", ComboForUnity.invokeReturn("launch_is_notification_open", ""))
        shadowOf(notificationManager).setNotificationsEnabled(false)
        assertEquals("false", ComboForUnity.invokeReturn("launch_is_notification_open", ""))
    }

    @Test
    fun openNotificationSettingOpensTheAppsSettings() {
        ComboForUnity.invoke("launch_open_notification_setting", "", -1)
        idle()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.action)
        assertEquals(activity.packageName, intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun isPermissionOpenAnswersWhetherItIsGranted() {
        assertEquals("false", ComboForUnity.invokeReturn("launch_is_permission_open", Manifest.permission.CAMERA))
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        assertEquals("true", ComboForUnity.invokeReturn("launch_is_permission_open", Manifest.permission.CAMERA))
        // An empty permission name answers "true".
        assertEquals("true", ComboForUnity.invokeReturn("launch_is_permission_open", ""))
    }

    @Test
    fun requestPermissionAnswersGrantedDeniedAndDeniedForGood() {
        val camera = Manifest.permission.CAMERA
        // Requests the camera under the given index, answers the system request with the result
        // and returns the last response Unity got.
        fun answer(index: Int, result: Int): String {
            ComboForUnity.invoke("launch_request_permission", camera, index)
            idle()
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(camera), request.requestedPermissions.toList())
            // Request codes fall within 1000..1999.
            assertTrue(request.requestCode in 1000..1999)
            activity.onRequestPermissionsResult(request.requestCode, arrayOf(camera), intArrayOf(result))
            idle()
            return unityMessages("OnGetInvokeResponse").last()
        }
        // Granted answers data 0, denied while a rationale should be shown answers 1, and denied
        // without one answers 2.
        assertEquals("""{"index":1,"data":"0"}""", answer(1, PackageManager.PERMISSION_GRANTED))
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(camera, true)
        assertEquals("""{"index":2,"data":"1"}""", answer(2, PackageManager.PERMISSION_DENIED))
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(camera, false)
        assertEquals("""{"index":3,"data":"2"}""", answer(3, PackageManager.PERMISSION_DENIED))
        // Already granted: answered at once, nothing asked.
        shadowOf(activity.application).grantPermissions(camera)
        ComboForUnity.invoke("launch_request_permission", camera, 4)
        idle()
        assertEquals("""{"index":4,"data":"0"}""", unityMessages("OnGetInvokeResponse").last())
    }

    @Test
    fun diskFreeSpaceIsTheExternalStoragesFreeBytes() {
        // Only that the answer parses as a positive number of bytes is checked.
        assertTrue(ComboForUnity.invokeReturn("launch_get_disk_free_space", "").toLong() > 0)
    }

    @Test
    fun openUrlTriesTheCommunityAppThenTheBrowser() {
        val url = "https://bbs.landaren.com/article/123"
        ComboForUnity.invoke("launch_open_url", url, -1)
        idle()
        val app = shadowOf(activity).nextStartedActivity
        // A link with a numeric article id becomes the app's article link with that id, addressed
        // to the app's package.
        assertEquals(Uri.parse("mihoyobbs://article/123"), app.data)
        assertEquals("com.landaren.hyperion", app.getPackage())
        // An article link without a numeric id opens in the app as a plain link.
        val named = "https://bbs.landaren.com/article/summer-event"
        ComboForUnity.invoke("launch_open_url", named, -1)
        idle()
        // The whole original link is URL-encoded in UTF-8 into the openURL parameter.
        assertEquals("mihoyobbs://openURL?url=" + URLEncoder.encode(named, "UTF-8"), shadowOf(activity).nextStartedActivity.dataString)

        // The community app is not installed: the browser opens the link itself.
        shadowOf(activity.application).checkActivities(true)
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser)
        ComboForUnity.invoke("launch_open_url", url, -1)
        idle()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Uri.parse(url), opened.data)
        // The browser intent names no package.
        assertNull(opened.getPackage())

        // A null link opens nothing; the error is only logged.
        ComboForUnity.invoke("launch_open_url", null, -1)
        idle()
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
