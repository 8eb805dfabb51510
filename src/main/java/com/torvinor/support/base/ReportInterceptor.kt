/*
 * Records OkHttp calls as a map of request and response details, then passes that map to a
 * subclass hook and to a singleton reporter. intercept times the call and lets the chain run. When
 * needReport allows, it builds the request part with handleRequest and adds the response status
 * line, headers and body. On failure it records the stack trace instead and rethrows. isPlaintext
 * and bodyEncoded decide whether a body is stored as text or replaced by a fixed marker string.
 */
package com.torvinor.support.base

import android.util.Log
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import java.io.EOFException
import java.nio.charset.Charset

open class ReportInterceptor : Interceptor {
    /**
     * Keys of the per-call map; intercept wraps that map under KEY_HTTP_INFO, so the reported map
     * has a single top-level entry.
     */
    object ReportKey {
        const val KEY_MODULE = "module"

        const val KEY_URL = "url"
        const val KEY_METHOD = "method"
        const val KEY_HTTP_CODE = "http_code"

        const val KEY_REQUEST_LINE = "request_line"
        const val KEY_REQUEST_HEADERS = "request_headers"
        const val KEY_REQUEST_BODY = "request_body"

        const val KEY_RESPONSE_LINE = "response_line"
        const val KEY_RESPONSE_MESSAGE = "response_message"
        const val KEY_PROTOCOL = "protocol"
        const val KEY_RESPONSE_HEADERS = "response_headers"
        const val KEY_RESPONSE_BODY = "response_body"

        const val KEY_EXCEPTION_MESSAGE = "exception_message"


        const val KEY_RECEIVED_RESPONSE_TIME = "received_response_time"

        const val KEY_HTTP_INFO = "http_info"
    }


    private val utf8 = Charset.forName("UTF-8")!!
    private val binaryTips = "binary content"

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Taken before proceed, so the elapsed time covers the network call and, on success, the
        // buffering of the whole response body.
        val timeBefore = System.currentTimeMillis()
        try {
            val response = chain.proceed(request)

            if (needReport(request, response, null)) { // 子类判断是否需要监听接口
                val reportItem = handleRequest(request)

                reportItem.apply { // 记录response
                    put(
                        ReportKey.KEY_RESPONSE_LINE,
                        "{protocol: ${response.protocol()}, http_code: ${response.code()}, response_message: ${response.message()}}"
                    )
                    val headers = response.headers().toMultimap()
                    if (headers.isNotEmpty()) {
                        put(ReportKey.KEY_RESPONSE_HEADERS, headers)
                    }
                }

                val responseBody = response.body()
                val headers = response.headers()
                // A Content-Encoding other than identity, such as gzip, means the bytes are
                // compressed, so a marker is stored instead of decoding them.
                if (!bodyEncoded(headers)) { // 记录response body

                    if (responseBody != null) {
                        val source = responseBody.source()
                        source.request(java.lang.Long.MAX_VALUE) // Buffer the entire body.
                        val buffer = source.buffer()

                        var charset = utf8
                        val contentType = responseBody.contentType()
                        if (contentType != null) {
                            charset = contentType.charset(utf8) ?: utf8
                        }
                        if (!isPlaintext(buffer)) {
                            reportItem[ReportKey.KEY_RESPONSE_BODY] = binaryTips
                        } else if (responseBody.contentLength() != 0L) {
                            // clone lets readString consume a copy, so the caller can still read
                            // the full body from the response.
                            reportItem[ReportKey.KEY_RESPONSE_BODY] = buffer.clone().readString(charset)
                        }
                    }

                } else {
                    reportItem[ReportKey.KEY_RESPONSE_BODY] = "encoded body"
                }
                // Example: proceed starting at 1000 ms and buffering ending at 1250 ms stores 250.
                reportItem[ReportKey.KEY_RECEIVED_RESPONSE_TIME] = System.currentTimeMillis() - timeBefore
                val reportDataMap =
                    HashMap<String, Any>().apply {
                        put(ReportKey.KEY_HTTP_INFO, reportItem)
                    }
                // The subclass hook sees the map before the reporter does, and both receive the
                // same map instance.
                callbackReport(reportDataMap)
                KibanaDataReport.getInstance().report(reportDataMap)
            }

            return response
        }catch (e: Exception) {
            // This path passes a null response, so an override can tell failures from responses by
            // which argument is null.
            if (needReport(request, null, e)) {
                val reportItem = handleRequest(request)
                reportItem[ReportKey.KEY_EXCEPTION_MESSAGE] = Log.getStackTraceString(e)
                reportItem[ReportKey.KEY_RECEIVED_RESPONSE_TIME] = System.currentTimeMillis() - timeBefore
                val reportDataMap =
                    HashMap<String, Any>().apply {
                        put(ReportKey.KEY_HTTP_INFO, reportItem)
                    }
                callbackReport(reportDataMap)
                KibanaDataReport.getInstance().report(reportDataMap)
            }
            throw e
        }
    }

    /**
     * 是否需要记录/上报
     */
    open fun needReport(request: Request, response: Response?, e: Exception?): Boolean {
        // Default reports every call; subclasses override this to filter.
        return true
    }
    open fun callbackReport(reportDataMap: Map<String, Any>) {

    }
    /**
     * Builds the request half of the report; the LinkedHashMap keeps insertion order, so request
     * entries come before the response entries intercept adds later.
     */
    private fun handleRequest(request: Request): MutableMap<String, Any> {
        val reportData = LinkedHashMap<String, Any>().apply {
            val method = request.method()
            val url = request.url().url().toString()
            // This is the URL scheme, such as https, not the HTTP version that the response line
            // records.
            val protocol = request.url().url().protocol
            put(
                ReportKey.KEY_REQUEST_LINE,
                "{method: $method, url: $url, protocol: $protocol}"
                )
            val headers = request.headers().toMultimap()
            if (headers.isNotEmpty()) {
                put(
                    ReportKey.KEY_REQUEST_HEADERS, request.headers().toMultimap()
                )
            }
        }
        val requestBody = request.body()
        requestBody?.let {
            // The body is written into a fresh Buffer, and readString below consumes that copy
            // rather than the request.
            val buffer = Buffer().apply {
                it.writeTo(this)
            }

            // 记录上传的数据
            var charset = utf8
            val contentType = it.contentType()
            if (contentType != null) {
                charset = contentType.charset(utf8) ?: utf8
            }

            if (isPlaintext(buffer)) {
                reportData.put(
                    ReportKey.KEY_REQUEST_BODY, buffer.readString(charset)
                )
            } else {
                reportData.put(
                    ReportKey.KEY_REQUEST_BODY, binaryTips
                )
            }
        }
        return reportData
    }

    /**
     * Samples at most the first 64 bytes and at most 16 UTF-8 code points, and an empty buffer
     * counts as plain text. Example: text ending in a newline passes because newline is
     * whitespace, while a NUL returns false.
     */
    private fun isPlaintext(buffer: Buffer): Boolean {
        try {
            val prefix = Buffer()
            val byteCount = if (buffer.size() < 64L) buffer.size() else 64L
            buffer.copyTo(prefix, 0, byteCount)
            for (i in 0..15) {
                if (prefix.exhausted()) {
                    break
                }
                val codePoint = prefix.readUtf8CodePoint()
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
            }
            return true
        } catch (e: EOFException) {
            return false // Truncated UTF-8 sequence.
        }

    }

    /**
     * Example: gzip gives true, while IDENTITY or a missing header gives false.
     */
    private fun bodyEncoded(headers: Headers): Boolean {
        val contentEncoding = headers.get("Content-Encoding")
        return contentEncoding != null && !contentEncoding.equals("identity", ignoreCase = true)
    }


}
