/*
 * Keeps the user and version info given to setInfo. reportEvent stamps each parsed event with that
 * info and with device info read at send time. It then hands the event as a WHAT_ADD message to
 * ReportTaskHandler, which runs on its own thread. Events sent before any setInfo carry
 * default-constructed UserInfo and VersionInfo.
 */
package com.torvinor.framework.module.report

import android.os.HandlerThread
import android.os.Message
import com.landaRen.support.utils.DeviceUtils
import com.landaRen.support.utils.GsonUtils
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.BaseInfo

/**
 * Both calls take the JSON of an UploadContent: report_set_info keeps its user_info and
 * version_info, report_report_event sends its log_info with them and the device's info.
 */
class ReportHandler private constructor() {

    companion object {
        /**
         * ReportHolder is initialised on the first read of instance, and the one ReportHandler is
         * created at that point.
         */
        var instance = ReportHolder.holder
    }

    private object ReportHolder { val holder = ReportHandler() }

    private var userInfo = UserInfo()
    private var versionInfo = VersionInfo()

    /**
     * The HandlerThread is created and started when the first event is sent; its looper drives
     * ReportTaskHandler.
     */
    private val taskHandler by lazy {
        ReportTaskHandler(HandlerThread(ReportTaskHandler.THREAD_NAME).apply { start() }.looper)
    }

    /**
     * A part left out keeps what an earlier call set.
     */
    fun setInfo(params: String?) {
        val content = GsonUtils.toBean(params, UploadContent::class.java)
        if (content == null) {
            ComboLog.e("report set info, params is not json: $params")
            return
        }
        // A null part keeps the earlier value, so a call carrying only version_info leaves
        // user_info unchanged.
        content.userInfo?.let { userInfo = it }
        content.versionInfo?.let { versionInfo = it }
    }

    fun reportEvent(params: String?) {
        val entity = GsonUtils.toBean(params, ReportEntity::class.java)
        if (entity?.logInfo == null) {
            ComboLog.e("report event without log_info: $params")
            return
        }
        entity.deviceInfo = DeviceInfo().apply {
            deviceId = BaseInfo.instance.deviceId
            deviceModel = DeviceUtils.getDeviceModel()
            sysVersion = DeviceUtils.getSystemVersion()
            platform = SDKConfig.PLAT_LOWER
        }
        // Every event sent until the next setInfo shares these same UserInfo and VersionInfo
        // objects.
        entity.userInfo = userInfo
        entity.versionInfo = versionInfo
        Message.obtain(taskHandler, ReportTaskHandler.WHAT_ADD, entity).sendToTarget()
    }
}
