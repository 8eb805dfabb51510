/*
 * Rewrites outgoing OkHttp requests. When a request's path contains one of a fixed set of module
 * keywords, the current gameBiz from InfoModuleHandler is put in front of the path. If BaseInfo
 * also has a domain prefix, one of three known API hosts is swapped for a host that starts with
 * that prefix. A request whose needed_change_url header is "false", or whose path has none of the
 * keywords, goes on unchanged.
 */
package com.torvinor.framework.http

import android.text.TextUtils

import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.framework.utils.ComboLog
import okhttp3.Interceptor
import okhttp3.Response
import com.torvinor.support.base.BaseInfo

/**
 *   description：修改url的网络拦截器
 *   天团域名修改为游戏域名
 */
class ChangeUrlInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        //如果不需要修改url，直接发起请求
        if (TextUtils.equals(request.header("needed_change_url"), "false")) {
            //处理请求结果
            return chain.proceed(request)
        }
        val builder = request.newBuilder()
        val httpUrl = request.url()
        val path = httpUrl.encodedPath()
        ComboLog.d("changeUrlInterceptor:$path")
        // The keywords are matched as substrings anywhere in the encoded path, so a path such as
        // "/guestbook" also matches.
        if (!TextUtils.isEmpty(path)
            /* 前面应该是 domain  后面应该是模块名*/
            && (path.contains("guest")
                    || path.contains("shield")
                    || path.contains("launcher")
                    || path.contains("granter")
                    || path.contains("panda")
                    || path.contains("guard")
                    || path.contains("postman")
                    || path.contains("shopwindow")
                    || path.contains("luckycat")
                    || path.contains("tally")
                    || path.contains("cashier")
                    || path.contains("agreement"))
        ) {
            // Example: gameBiz "demo" and path "/guest/login" give "/demo/guest/login".
            val newPath = "/" + InfoModuleHandler.instance.gameBiz + path
            var newHost = httpUrl.host()
            // Hosts other than the three listed keep their name. With domain "abc", the host
            // api-sdk-os.gamevendor.example becomes abc-sdk-os.gamevendor.example.
            if (!TextUtils.isEmpty(BaseInfo.instance.domain)) {
                if (TextUtils.equals(httpUrl.host(), "api-sdk.gamevendor.example")) {
                    newHost = BaseInfo.instance.domain + "-sdk.gamevendor.example"
                } else if (TextUtils.equals(httpUrl.host(), "api-sdk-os.gamevendor.example")) {
                    newHost = BaseInfo.instance.domain + "-sdk-os.gamevendor.example"
                } else if (TextUtils.equals(httpUrl.host(), "api-sdk-pts.gamevendor.example")) {
                    newHost = BaseInfo.instance.domain + "-sdk-pts.gamevendor.example"
                }
            }
            val newBuilder = httpUrl.newBuilder()
            val newUrl = newBuilder.host(newHost).encodedPath(newPath).build()
            // Only the host and path change. The scheme, port and query come from the old URL, and
            // the headers and body come from the old request.
            return chain.proceed(builder.url(newUrl).build())
        } else {
            //处理请求结果
            return chain.proceed(request)
        }
    }
}
