/*
 * Maps the "type" field of a page message to a native handler. globalBridge holds built-in
 * handlers that every call shares, and cacheBridge holds handlers added through register, which
 * are cloned for each call. The global map is checked first, so registering a built-in name does
 * not change what create returns.
 */
package com.torvinor.support.basewebview.js

import android.text.TextUtils

import com.torvinor.support.basewebview.constans.JsConstant.JSBRIDGE_GET_HTTP_HEADER_BRIDGE_NAME
import com.landaRen.support.utils.LogUtils

import org.json.JSONObject

/**
 * js 的亚消息管理者，可以注册自己的js实现，用于Js调用相应的Native处理
 */
internal object JsFactory {

    /**
     * Filled only by the init block.
     */
    private val globalBridge = mutableMapOf<String, BaseBridge>()

    private val cacheBridge = mutableMapOf<String, BaseBridge>()

    init {
        globalBridge[JSBRIDGE_GET_HTTP_HEADER_BRIDGE_NAME] =
            GetHttpHeaderBridge()
    }

    fun create(msg: String?): BaseBridge? {
        if (TextUtils.isEmpty(msg)) {
            return null
        }
        try {
            val type = JSONObject(msg).optString("type")
            if (globalBridge.containsKey(type)) {
                return globalBridge[type]
            }
            if (cacheBridge.containsKey(type)) {
                // Each call gets its own copy, so a handler's state from one call does not carry
                // over to the next.
                return cacheBridge[type]?.clone()
            }
        } catch (e: Exception) {
            LogUtils.e("Js bridge error , msg is $msg,error is $e")
        }
        // Reached for empty text, bad JSON or a type in neither map.
        return null
    }

    /**
     * 给JS注册Native实现，注意这里的name 对应JS端订阅的type字段
     * @param name js端订阅的type字段
     * @param bridge js调用native时候的处理类
     */
    fun register(name: String, bridge: BaseBridge) {
        cacheBridge[name] = bridge
    }

    /**
     * 取消注册js
     * @param name 注册订阅时的type字段
     */
    fun remove(name: String) {
        cacheBridge.remove(name)
    }
}
