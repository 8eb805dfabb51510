/*
 * Holds the type name that JsFactory maps to GetHttpHeaderBridge.
 */
package com.torvinor.support.basewebview.constans

object JsConstant {

    /**
     * JS获取http request header方法名
     */
    const val JSBRIDGE_GET_HTTP_HEADER_BRIDGE_NAME = "getHTTPRequestHeaders"
}
