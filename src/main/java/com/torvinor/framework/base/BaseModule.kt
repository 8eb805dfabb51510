package com.torvinor.framework.base

import android.app.Application
import android.content.Context

import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.FrameworkTools

import org.json.JSONException

/**
 * Subclasses must implement every abstract hook; the open hooks below only write a log line, so
 * overriding them is optional and calling super adds only that log.
 */
abstract class BaseModule : AppLifecycle {
    /**
     * Starts as null and stays null until assigned, so every use needs a null check.
     */
    var moduleCallback: ModuleCallback? = null

    /**
     * 该方法必须实现
     * <p>
     * 做的事情：做module的基本初始化工作
     */
    abstract fun init()

    /**
     * 必须实现
     * <p>
     * 具体实现功能(自定义)
     * @param funcName：这个参数可能是对应一个功能名字（例如广告功能，可以定义这个参数为功能名字，方便自己来调分支）
     * @param params：这个参数可能是外部传进来的参数
     */
    abstract fun invoke(funcName: String, params: String?)

    /**
     * 必须实现
     * <p>
     * 带返回值具体实现功能(自定义)
     * @param funcName：这个参数可能是对应一个功能名字（例如广告功能，可以定义这个参数为功能名字，方便自己来调分支）
     * @param params：这个参数可能是外部传进来的参数
     */
    abstract fun invokeReturn(funcName: String, params: String?): String

    /**
     * 必须实现
     * <p>
     * 处理来自其他模块的调用
     * @param fromModuleName：moduleCall 来自哪个模块
     * @param funcName：这个参数可能是对应一个功能名字（例如广告功能，可以定义这个参数为功能名字，方便自己来调分支）
     * @param params：这个参数可能是外部传进来的参数
     */
    abstract fun moduleCall(fromModuleName: String, funcName: String, params: String?)

    /**
     * 必须实现
     * <p>
     * 处理来自其他模块的调用，并返回结果
     * @param funcName：这个参数可能是对应一个功能名字（例如广告功能，可以定义这个参数为功能名字，方便自己来调分支）
     * @param params：这个参数可能是外部传进来的参数
     */
    abstract fun moduleCallReturn(funcName: String, params: String?): String

    /**
     * 必须实现
     * <p>
     * 设置第三方sdk相关信息
     */
    @Deprecated("deprecated since 1.5.0")
    abstract fun setDevParams(params: String)

    /**
     * 必须实现
     * 一般用于app的一些初始化工作，比如多渠道打包渠道的获取（因为渠道获取依赖context）。
     *
     * @param context  context 上下文
     * @param params   平台相关参数
     */
    @Throws(JSONException::class)
    abstract fun attachBaseContext(context: Context, params: String?)

    /**
     * 必须实现
     * 比如第三方sdk的初始化
     *
     * @param app
     */
    abstract fun appOnCreate(app: Application)

    /**
     * 不必须实现
     * <p>
     * 对应Activity.onAttachedToWindow
     */
    open fun onAttachedToWindow() {
        ComboLog.i("onAttachedToWindow")
    }

    /**
     * 不必须实现
     * <p>
     * 对应Activity.onDetachedFromWindow
     */
    open fun onDetachedFromWindow() {
        ComboLog.i("onDetachedFromWindow")
    }

    open fun getModuleVersion(): String {
        // Passes "1.0.0" as the default version to FrameworkTools; override to report a
        // module-specific version.
        return FrameworkTools.getSdkVersion(defaultVersion = "1.0.0")
    }

    /**
     * 设置平台的参数
     */
    @Deprecated("deprecated since 1.5.0")
    open fun setOsParams(context: Context, params: String) {
        ComboLog.i("setOsParams")
    }

    /**
     * Deprecated like setOsParams; the default body only logs and ignores params.
     */
    @Deprecated("deprecated since 1.5.0")
    open fun setOsDevParams(params: String) {
        ComboLog.i("setOsDevParams")
    }

    /**
     * on app forward event
     */
    open fun onAppForward() {
        ComboLog.i("onAppForward")
    }

    /**
     * on app background event
     */
    open fun onAppBackground() {
        ComboLog.i("onAppBackground");
    }

}
