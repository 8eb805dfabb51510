/*
 * Holds one process-wide SDKConfig, reached through instance or getInstance(), which keeps the
 * host Activity and a ComboCallback stored by init and forwards results to that callback. init
 * must run before activity is read, because the lateinit field throws until it is assigned.
 */
package com.torvinor.framework.base

import android.app.Activity

import com.torvinor.framework.ComboCallback

class SDKConfig private constructor() {
    lateinit var activity: Activity
    var callback: ComboCallback? = null

    fun init(activity: Activity, comboCallback: ComboCallback) {
        this.activity = activity
        this.callback = comboCallback
    }

    /**
     * Does nothing while no callback has been set.
     */
    fun callback(funcName: String, result: String) {
        callback?.onResult(funcName, result)
    }


    //====================================静态字段===========================================================
    private object SDKConfigHolder {
        val holder = SDKConfig()
    }

    companion object {
        @JvmField
        val instance = SDKConfigHolder.holder
        fun getInstance(): SDKConfig = instance

        /**
         * 基础前缀名
         */
        const val BASE_PRE_NAME = "combo_sdk_"

        const val PLAT = "Android"
        const val PLAT_LOWER = "android"
        const val CHANNEL_CONFIG_PATH = "channel_config_v1.5.json"
    }


}
