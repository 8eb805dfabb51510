package com.torvinor.framework.module.report

import com.landaRen.sdk.analysis.internal.HMAC
import com.torvinor.support.base.H

//---------------------游戏事件上报域名-----------------
const val HTTP_REPORT_CHINA = "https://report-cn.sdk.example/"
const val HTTP_REPORT_OS = "https://report-os.sdk.example/"

/**
 * Where ReportTaskHandler posts the game's events; the host follows the server environment.
 */
object ReportH {
    val url: String
        get() = (if (H.isOS()) HTTP_REPORT_OS else HTTP_REPORT_CHINA) + "sdk/game/report"
}

/**
 * Base64 of the HMAC-SHA1 of this text under key.
 */
fun String.sha1(key: String): String = HMAC.sha1(this, key)

/**
 * A copy of the items from until to, unchanged by later changes to this list.
 */
fun <T> List<T>.copy(from: Int, to: Int): List<T> = subList(from, to).toList()
