/*
 * Downloads a URL to a local path and checks the file against an expected MD5, then reports the
 * result on the main thread. start posts a DownloadTask to a private background HandlerThread. If
 * an existing file already hashes to the expected value, the task skips the network; otherwise it
 * enqueues an OkHttp call. That call's DownloadCallback streams the body to disk, hashes it, and
 * sends failures to kibanaReport. Each outcome handled here ends in back, which hands the caller's
 * md5 string and a success flag to the main looper.
 */
package com.torvinor.support.base

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import com.landaRen.support.utils.LogUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit

class DownloadHelper private constructor() {

    /**
     * Kotlin initializes this object on first access, so the single DownloadHelper is created
     * lazily and instance always returns that same object.
     */
    object DownloadHolder {
        val holder = DownloadHelper()
    }

    companion object {
        val instance = DownloadHolder.holder
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The thread is started here and runs posted tasks one at a time. The hash check of an
     * existing file therefore stays off the main thread, and checks from several start calls run
     * in posting order.
     */
    private val md5Handler =
        Handler(HandlerThread("sdk_download_md5").apply { start() }.looper)

    private fun kibanaReport(msg: String) {
        LogUtils.d("kibanaReport :$msg")
        val map = hashMapOf("DownloadHelper" to msg)
        KibanaDataReport.instance.report(map)
    }

    val mOkHttpClient: OkHttpClient = OkHttpClient().newBuilder()
        .connectTimeout(40, TimeUnit.SECONDS)//设置超时时间
        .readTimeout(60, TimeUnit.SECONDS)//设置读取超时时间
        .writeTimeout(60, TimeUnit.SECONDS)//设置写入超时时间
        .build()

    public fun start(
        url: String, path: String, md5: String?, callback: (Boolean, String?) -> Unit
    ) {
        // Only the lowercased form is compared with file hashes; the callback receives the
        // caller's md5 string unchanged.
        val expectedMd5 = md5?.lowercase()
        val file = File(path)
        md5Handler.post(DownloadTask(file, expectedMd5, md5, callback, url, path))
    }

    internal inner class DownloadTask(
        private val file: File,
        private val expectedMd5: String?,
        private val md5: String?,
        private val callback: (Boolean, String?) -> Unit,
        private val url: String,
        private val path: String
    ) : Runnable {
        override fun run() {
            //本地文件md5一致时直接返回
            if (file.exists() && file.md5 == expectedMd5) {
                back(true, md5, callback)
                return
            }
            // enqueue returns at once, and DownloadCallback then runs on OkHttp's dispatcher
            // thread, so the download and its hash do not occupy md5Handler.
            mOkHttpClient.newCall(
                Request.Builder().url(url).build()
            ).enqueue(DownloadCallback(this@DownloadHelper, url, path, expectedMd5, md5, callback))
        }
    }

    private class DownloadCallback(
        private val helper: DownloadHelper,
        private val url: String,
        private val path: String,
        private val expectedMd5: String?,
        private val md5: String?,
        private val callback: (Boolean, String?) -> Unit
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            helper.kibanaReport("download file $url failed , path is $path,md5 is $expectedMd5,the exception is $e")
            helper.back(false, md5, callback)
        }

        override fun onResponse(call: Call, response: Response) {
            // Only 200 counts as success; a 206 or 304, for example, is reported and treated as a
            // failure.
            if (response.code() != 200) {
                helper.kibanaReport("download file $url failed , path is $path,md5 is $expectedMd5,the code is ${response.code()} and the msg is ${response.message()}")
                helper.back(false, md5, callback)
                response.close()
                return
            }
            val body = response.body()
            val input = body?.byteStream()
            if (input == null) {
                helper.back(false, md5, callback)
                return
            }
            val file = File(path)
            var out: FileOutputStream? = null
            val buffer = ByteArray(2048)
            try {
                // Opening without append truncates any file already at path, so a stale file whose
                // hash did not match is overwritten.
                out = FileOutputStream(file)
                var len = input.read(buffer)
                while (len != -1) {
                    out.write(buffer, 0, len)
                    len = input.read(buffer)
                }
                out.flush()
                out.close()
                input.close()
                // The file is hashed only after both streams are closed, so every written byte is
                // in the file when it is compared.
                val downloadMD5 = file.md5
                if (downloadMD5 == expectedMd5) {
                    helper.back(true, md5, callback)
                } else {
                    helper.kibanaReport("md5 is not right,url is $url,md5 is $expectedMd5,the download md5 is $downloadMD5,the path is $path")
                    helper.back(false, md5, callback)
                }
                return
            } catch (e: IOException) {
                helper.kibanaReport("save file io exception $e")
                helper.back(false, md5, callback)
                return
            } finally {
                // This runs on every exit, including a caught IOException, so the file stream and
                // body are closed even when writing stops midway.
                out?.close()
                body?.close()
            }
        }

    }

    /**
     * Posting to mainHandler means callbacks run on the main looper, whichever thread reached this
     * point.
     */
    private fun back(isSuccess: Boolean, md5: String?, callback: (Boolean, String?) -> Unit) {
        mainHandler.post(DownloadBackTask(callback, isSuccess, md5))
    }

    private class DownloadBackTask(
        private val callback: (Boolean, String?) -> Unit,
        val isSuccess: Boolean,
        val md5: String?
    ) : Runnable {
        override fun run() {
            callback.invoke(isSuccess, md5)
        }

    }
}
