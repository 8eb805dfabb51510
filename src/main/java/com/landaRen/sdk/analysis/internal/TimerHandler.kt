/*
 * Uploads locally queued analytics records to the server in batches on this handler's looper,
 * retrying every DELAY_TIME until the store reports no more data. start() queues the first REPORT
 * message, delayed so that at least DELAY_TIME passes after the store was last emptied.
 * handleMessage turns what queryDatas returns into one JSON body, signs the request headers, posts
 * it synchronously and deletes the sent rows only on a zero response code. isRunning and
 * lastStopTime are written on the looper thread and read or written by callers of start(), so both
 * are volatile.
 */
package com.landaRen.sdk.analysis.internal

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.landaRen.sdk.analysis.AnalysisSDK
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.MD5Utils
import org.json.JSONException
import org.json.JSONObject

class TimerHandler(looper: Looper) : Handler(looper) {

    companion object {
        const val REPORT: Int = 1
        /**
         * 60,000 ms, used both as the retry interval and as the minimum gap after the store last
         * drained.
         */
        const val DELAY_TIME: Long = 60 * 1000
    }

    /**
     * Set true whenever a REPORT is queued and false only once the store drains; nothing in this
     * class reads it.
     */
    @Volatile
    var isRunning: Boolean = false
    /**
     * Stays 0 until the first drain, so the first start() always sees a gap far above DELAY_TIME
     * and reports at once.
     */
    @Volatile
    private var lastStopTime: Long = 0

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        if (msg == null) {
            return
        }
        when (msg.what) {
            REPORT -> {
                // A null or empty result only logs "no data" and schedules nothing, leaving
                // isRunning as it was.
                val list = DbManagerV2.getInstance().queryDatas()
                if (list != null && list.isNotEmpty()) {
                    val hashMapList: MutableList<HashMap<String, Any>> = ArrayList()

                    list.forEach {
                        hashMapList.add(it.toMap(AnalysisSDK.getInstance().context))
                    }

                    // CONTENT-MD5 is computed from this exact string, so the posted body must be
                    // this same string.
                    val report = GsonUtils.toString(hashMapList)
                    //加密
                    val md5 = MD5Utils.toMD5(report)
                    // DATE is whole seconds, e.g. 125,400 ms gives "125".
                    val headers = mutableMapOf(
                        "cms-signature" to "hmac-sha1",
                        "CONTENT-TYPE" to "application/json; charset=utf-8",
                        "CONTENT-MD5" to md5,
                        "DATE" to "${System.currentTimeMillis() / 1000}"
                    )

                    // Method, MD5, content type, date and signature type are joined with newlines
                    // in this fixed order; changing any header value or the order changes the
                    // Authorization value.
                    var str: String = ("POST" + "\n"
                            + headers["CONTENT-MD5"] + "\n"
                            + headers["CONTENT-TYPE"] + "\n"
                            + headers["DATE"] + "\n"
                            + headers["cms-signature"])
                    //加密
                    str = HMAC.sha1(str, "HMAC_SECRET_PLACEHOLDER")
                    headers["Authorization"] = str

                    // This call blocks the looper thread, so later messages wait until it returns.
                    val result = OkhttpHelper.postSync(H.getBase() + "dataUpload", report, headers)
                    AnalysisLog.d("http result:$result")
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            val json = JSONObject(result)
                            val code = json.getInt("code")
                            // Only code 0 deletes rows, and only the rows in this batch; any other
                            // code, an unparseable body or an empty result keeps them and retries
                            // after DELAY_TIME.
                            if (code == 0) {
                                //出来上报成功之后删除数据库中数据
                                DbManagerV2.getInstance().delete(list)
                                //检查当前数据库是否有更多需要上报的数据
                                if (DbManagerV2.getInstance().hasData()) {
                                    //有数据,60秒之后在自动上报
                                    sendEmptyMessageDelayed(REPORT, DELAY_TIME)
                                    isRunning = true
                                } else {
                                    //没有数据,记录上报时间
                                    lastStopTime = System.currentTimeMillis()
                                    isRunning = false
                                }
                            } else {
                                //上报失败60秒之后重试
                                sendEmptyMessageDelayed(REPORT, DELAY_TIME)
                                isRunning = true
                            }
                        } catch (e: JSONException) {
                            //解析服务器返回数据异常，60秒之后重试
                            sendEmptyMessageDelayed(REPORT, DELAY_TIME)
                            isRunning = true
                        }
                    } else {
                        //网络异常，60秒之后重试
                        sendEmptyMessageDelayed(REPORT, DELAY_TIME)
                        isRunning = true
                    }
                } else {
                    AnalysisLog.d("no data")
                }
            }
        }
    }

    /**
     * Re-indents a JSON array string; input that is not a JSON array makes parsing or asJsonArray
     * throw.
     */
    fun toPrettyFormat(json: String): String {
        val parser = JsonParser()
        val jsonArray: JsonArray = parser.parse(json).asJsonArray
        val gson = GsonBuilder()
                .setPrettyPrinting()
                .create()
        return gson.toJson(jsonArray)
    }

    /**
     * Does nothing when the store is empty; e.g. if the store drained 20,000 ms ago the report is
     * delayed 40,000 ms, otherwise it is sent immediately.
     */
    fun start() {
        if (DbManagerV2.getInstance().hasData()) {
            //触发上报
            isRunning = true
            //本次上报时间与上一次的差值,单位毫秒
            val time: Long = System.currentTimeMillis() - lastStopTime
            AnalysisLog.d("result time : $time")
            if (time > DELAY_TIME) {
                //已经超过60秒，上报
                sendEmptyMessage(REPORT)
            } else {
                //未超过60秒,延迟相差的时间上报
                sendEmptyMessageDelayed(REPORT, DELAY_TIME - time)
            }
        }
    }
}
