/*
 * Collects report events on a looper thread and uploads them in signed batches. A WHAT_ADD message
 * caches one entity and schedules a WHAT_REPORT message. report() posts up to 100 cached events
 * synchronously, removes them on code 0 and reschedules while events remain. Failures are counted
 * in failedTime and decide whether a retry is queued. All state changes happen inside
 * handleMessage, so they stay on the handler's looper thread.
 */
package com.torvinor.framework.module.report

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils

import com.torvinor.framework.utils.ComboLog
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.MD5Utils

import org.json.JSONException
import org.json.JSONObject

class ReportTaskHandler : Handler {

    companion object {
        /**
         * Batch cap: with 250 cached events, one upload sends 100, and the remaining 150 go in
         * later rounds after each success.
         */
        const val MAX_CACHE_ITEMS_NUM = 100
        const val THREAD_NAME = "sdk_game_report_thread"
        const val WHAT_ADD = 100
        const val WHAT_REPORT = 200
        const val SECRET_KEY = "REPLACE_WITH_SECRET_KEY"
        /**
         * Retry limit: the first failure makes ++failedTime equal 1, and 1 < 1 is false, so no
         * retry is queued after a failure.
         */
        const val MAX_FAILED_TIME = 1
    }

    private val cacheEvent = mutableListOf<ReportEntity>()
    private var failedTime = 0

    constructor(looper: Looper): super(looper)

    private fun getReportMessage(): Message {
        return Message.obtain(this, WHAT_REPORT)
    }

    /**
     * Drops any queued report before making a new one, so a burst of adds leads to a single
     * pending upload.
     */
    private fun findReportMessage(): Message {
        if(hasMessages(WHAT_REPORT)) {
            removeMessages(WHAT_REPORT)
        }
        return getReportMessage()
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        ComboLog.d("handle message: ${msg.what}")
        when(msg.what) {
            WHAT_ADD -> {
                // Objects that are not ReportEntity are ignored and do not schedule an upload.
                if(msg.obj is ReportEntity) {
                    cacheEvent.add(msg.obj as ReportEntity)
                    findReportMessage().sendToTarget()
                }
            }
            WHAT_REPORT -> {
                report()
            }
        }
    }

    private fun report() {
        val maxReport = getMaxReport()
        val body = GsonUtils.toString(maxReport)
        val md5 = MD5Utils.toMD5(body)
        val map = mutableMapOf<String, String>().apply {
            put("cms-signature", "hmac-sha1")
            put("CONTENT-TYPE", "application/json; charset=utf-8")
            put("CONTENT-MD5", md5)
            // DATE is in seconds: a time of 5000 ms becomes "5".
            put("DATE", "${System.currentTimeMillis() / 1000}")
        }
        var text = "POST\n"
        with(map) {
            // The signed text is POST, the MD5, the content type, the date and "hmac-sha1", each
            // separated by a newline.
            text += "${get("CONTENT-MD5")}\n${get("CONTENT-TYPE")}\n${get("DATE")}\n${get("cms-signature")}"
        }
        val base64Sign = text.sha1(SECRET_KEY)
        map["Authorization"] = base64Sign
        val ret = OkhttpHelper.postSync(ReportH.url, body, map)
        ComboLog.d("http result:$ret")
        // An empty reply counts as a failure and only retries while the failure limit allows it.
        if(TextUtils.isEmpty(ret) && isCanReport(false)) {
            findReportMessage().sendToTarget()
            return
        }
        try {
            val json = JSONObject(ret)
            if(json.getInt("code") == 0) {
                //上报成功，移除数据
                cacheEvent.removeAll(maxReport)
                if(isCanReport(true)) {
                    findReportMessage().sendToTarget()
                }
            } else {
                if(isCanReport(false)) {
                    findReportMessage().sendToTarget()
                }
            }
        } catch (e: JSONException) {
            if(isCanReport(false)) {
                findReportMessage().sendToTarget()
            }
        }
    }

    private fun getMaxReport(): List<ReportEntity> {
        return if(cacheEvent.size <= MAX_CACHE_ITEMS_NUM) {
            cacheEvent.toList()
        } else {
            cacheEvent.copy(0, MAX_CACHE_ITEMS_NUM)
        }
    }

    private fun isCanReport(isSuccess: Boolean): Boolean {
        return if(isSuccess) {
            // A success resets the failure count and reschedules only when events are still
            // cached.
            failedTime = 0
            cacheEvent.isNotEmpty()
        } else {
            ++failedTime < MAX_FAILED_TIME
        }
    }
}
