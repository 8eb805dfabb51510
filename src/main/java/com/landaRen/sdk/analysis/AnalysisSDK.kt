/*
 * Builds analytics events from caller arguments and stores each one in a local database on a
 * dedicated background thread. report and reportV2 filter the action through needReport against
 * openType, wrap the arguments in a ReportEntity and post it as a SAVE message to mWorkHandler.
 * That handler fills CommonInfo, ExtraInfo and EventInfo, replacing null fields with defaults,
 * turns them into a JSON string with GsonUtils inside a DbEntityV2, and saves it through
 * DbManagerV2. init(context, log) must run before any report, because it creates the HandlerThread
 * whose looper both the work handler and the TimerHandler use.
 */
package com.landaRen.sdk.analysis

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message

import com.landaRen.sdk.analysis.internal.AnalysisLog
import com.landaRen.sdk.analysis.internal.CommonInfo
import com.landaRen.sdk.analysis.internal.DbEntityV2
import com.landaRen.sdk.analysis.internal.DbManagerV2
import com.landaRen.sdk.analysis.internal.EventInfo
import com.landaRen.sdk.analysis.internal.ExtraInfo
import com.landaRen.sdk.analysis.internal.H
import com.landaRen.sdk.analysis.internal.ReportEntity
import com.landaRen.sdk.analysis.internal.TimerHandler
import com.landaRen.sdk.analysis.internal.UploadContent
import com.landaRen.support.utils.DeviceUtils
import com.landaRen.support.utils.GsonUtils

import java.util.UUID

class AnalysisSDK private constructor() {
    /**
     * When true, init also opens all AnalysisLog output.
     */
    var log = false

    /**
     * Null, or any value other than the TYPE_ constants, lets every action through needReport.
     */
    var openType: Int? = null

    /**
     * Only the first non-null context passed to init is kept; the save step uses it to look up a
     * device id when the entity has none.
     */
    var context: Context? = null

    /**
     * Runs on the work looper; the save step starts it again when it is not running.
     */
    private var mTimerHandler: TimerHandler? = null
    private var mWorkHandler: Handler? = null

    /**
     * The holder object creates the single instance the first time it is used, which is what
     * instance and getInstance return.
     */
    object AnalysisHolder {
        val holder = AnalysisSDK()
    }

    /**
     * Each call resets the log flag and initialises DbManagerV2 again with the given context, but
     * the stored context and the worker thread are set up only once.
     */
    fun init(context: Context?, log: Boolean) {
        this.log = log
        if (log) {
            AnalysisLog.openAll()
        }
        if (this.context == null) {
            this.context = context
        }
        DbManagerV2.getInstance().init(context)
        init()
    }

    private fun init() {
        // A non-null handler means the thread already exists, so repeated init calls do not start
        // extra threads.
        if (mWorkHandler != null) {
            return
        }
        val handlerThread = HandlerThread("analysisWorkThread")
        handlerThread.start()
        // The callback returns true for every message, so no message goes on to other handling,
        // even if it is not a SAVE.
        mWorkHandler = Handler(
            handlerThread.looper,
            Handler.Callback { msg ->
                if (msg.what == SAVE && msg.obj is ReportEntity) {
                    val entity = msg.obj as ReportEntity
                    AnalysisLog.d("save db now : $entity")

                    // 入库
                    val time = System.currentTimeMillis()

                    val uploadContent = UploadContent()
                    //common_info
                    val commonInfo = CommonInfo()
                    commonInfo.setPlatform("android")
                    val systemVersion = DeviceUtils.getSystemVersion()
                    commonInfo.setSystemVersion(systemVersion)
                    // The entity's device id wins; otherwise it is read from the device, and the
                    // same value prefixes the msgId below.
                    val deviceId = entity.deviceId ?: DeviceUtils.getDeviceID(context)
                    commonInfo.setDeviceId(deviceId)
                    var appVersion = entity.channelVersion
                    if (appVersion == null) {
                        appVersion = "0.0.0"
                    }
                    commonInfo.setAppVersion(appVersion)
                    var channel = entity.channelId
                    if (channel == null) {
                        channel = 0
                    }
                    commonInfo.setPkgChannel(channel.toString())

                    //extra_info
                    val extraInfo = ExtraInfo()
                    // Only null becomes "0": an empty string, which is report's default for appId,
                    // is stored unchanged.
                    var appId = entity.appId
                    if (appId == null) {
                        appId = "0"
                    }
                    extraInfo.setAppid(appId)
                    var comboVersion = entity.comboVersion
                    if (comboVersion == null) {
                        comboVersion = "0.0.0"
                    }
                    extraInfo.setComboVersion(comboVersion)
                    extraInfo.setClientMerchant(Build.BRAND)
                    commonInfo.setExtraInfo(extraInfo)
                    uploadContent.setCommonInfo(commonInfo)

                    //event_info
                    val eventInfo = EventInfo()
                    eventInfo.setTime(time.toString())
                    var moduleName = entity.action
                    if (moduleName == null) {
                        moduleName = "no action"
                    }
                    eventInfo.setModuleName(moduleName)
                    eventInfo.setExtra_info(entity.eventInfoExtra)
                    uploadContent.setEventInfo(eventInfo)

                    //DB
                    val entityV2 = DbEntityV2()
                    // Example: device id "abc" gives "abc_" followed by a random UUID, so two
                    // events from one device still get different ids.
                    val msgId: String = deviceId + "_" + UUID.randomUUID().toString()
                    entityV2.setMsgId(msgId)
                    entityV2.setEventTime(time.toString())
                    val uploadContentString = GsonUtils.toString(uploadContent)
                    entityV2.setUploadContent(uploadContentString)

                    DbManagerV2.getInstance().save(entityV2)
                    // After every save the timer is started only when it exists and is idle; if it
                    // were null, nothing would start it here.
                    if (mTimerHandler == null || !mTimerHandler!!.isRunning) {
                        AnalysisLog.d("不包含上报的消息")
                        if (mTimerHandler != null) {
                            mTimerHandler!!.start()
                        }
                    }
                }
                true
            }
        )
        // Created once on the same looper, so its work and the saves run one after another on the
        // one thread.
        if (mTimerHandler == null) {
            mTimerHandler = TimerHandler(handlerThread.looper)
            mTimerHandler!!.start()
        }
    }

    /**
     * The defaults apply only when an argument is left out: an explicit null reaches the entity
     * and is replaced in the save step, e.g. a null channelId becomes "0" while an omitted one
     * becomes "1".
     */
    fun report(
        appId: String? = "",
        channelId: Int? = 1,
        comboVersion: String? = "",
        action: String?,
        openId: String?,
        channelVersion: String?,
        deviceId: String?,
        eventInfoExtra: Map<String, String>? = null
    ) {
        if (!needReport(action)) {
            AnalysisLog.d("the open type is $openType and the action is $action,it need not report!")
            return
        }
        val entity = ReportEntity()
        entity.appId = appId
        entity.channelId = channelId
        entity.comboVersion = comboVersion
        entity.action = action
        entity.openId = openId
        entity.channelVersion = channelVersion
        entity.deviceId = deviceId
        entity.eventInfoExtra = eventInfoExtra
        AnalysisLog.d(entity.toString())
        // Posts to mWorkHandler, which exists only after init has run.
        Message.obtain(mWorkHandler, SAVE, entity).sendToTarget()
    }

    /**
     * Same path as report, but the extra map may hold values of any type; both end up in the same
     * eventInfoExtra field.
     */
    fun reportV2(
        appId: String? = "",
        channelId: Int? = 1,
        comboVersion: String? = "",
        action: String?,
        openId: String?,
        channelVersion: String?,
        deviceId: String?,
        eventInfoExtra: Map<String, Any?>? = null
    ) {
        if (!needReport(action)) {
            AnalysisLog.d("the open type is $openType and the action is $action,it need not report!")
            return
        }
        val entity = ReportEntity()
        entity.appId = appId
        entity.channelId = channelId
        entity.comboVersion = comboVersion
        entity.action = action
        entity.openId = openId
        entity.channelVersion = channelVersion
        entity.deviceId = deviceId
        entity.eventInfoExtra = eventInfoExtra
        AnalysisLog.d(entity.toString())
        Message.obtain(mWorkHandler, SAVE, entity).sendToTarget()
    }

    /**
     * 设置服务器环境
     */
    fun setEnv(env: String?) {
        H.setEnv(env)
    }

    /**
     * Examples: TYPE_WARNING with "info" returns false, TYPE_WARNING with "error" returns true,
     * TYPE_ERROR with "warning" returns false, and a null openType returns true for any action.
     */
    private fun needReport(action: String?): Boolean {
        if (openType != null && openType == TYPE_INFO) {
            //接入方都需要报
        } else if (openType != null && openType == TYPE_WARNING) {
            //只报warning和error
            if (WARNING == action || ERROR == action) {
            } else {
                return false
            }
        } else if (openType != null && openType == TYPE_ERROR) {
            //只报error
            if (ERROR != action) {
                return false
            }
        }
        return true
    }

    fun getVersion(): String {
        return "1.0.3"
    }

    companion object {
        /**
         * The TYPE_ values are compared with openType and ERROR and WARNING with the action
         * string; SAVE is the message code the worker accepts.
         */
        const val TYPE_INFO = 1
        const val TYPE_ERROR = 2
        const val TYPE_WARNING = 3
        const val ERROR = "error"
        const val WARNING = "warning"
        const val SAVE = 1

        @JvmField
        val instance: AnalysisSDK = AnalysisHolder.holder
        fun getInstance(): AnalysisSDK = instance
    }
}
