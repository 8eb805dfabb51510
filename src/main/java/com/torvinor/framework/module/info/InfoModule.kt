/*
 * A single instance that plugs game information into the BaseModule framework. It hands
 * attachBaseContext, init, invoke and invokeReturn on to the InfoModuleHandler singleton. Every
 * other lifecycle and cross-module hook is empty, and moduleCallReturn answers with an empty
 * string. The one instance is built inside the private InfoHolder object, so callers reach it only
 * through the companion's instance.
 */
package com.torvinor.framework.module.info

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

import com.torvinor.framework.base.BaseModule

/**
 *
 * @Description: 游戏信息相关的module
 */
class InfoModule private constructor() : BaseModule() {

    companion object {
        /**
         * Starts as the module built by InfoHolder; because it is declared var, it can be
         * reassigned.
         */
        var instance = InfoHolder.holder
    }

    override fun attachBaseContext(context: Context, params: String?) {
        InfoModuleHandler.instance.attachBaseContext(context, params)
    }

    override fun init() {
        InfoModuleHandler.instance.init()
    }


    /**
     * A funcName that the handler does not know returns the handler's no-such-method result JSON.
     */
    override fun invokeReturn(funcName: String, params: String?): String {
        return InfoModuleHandler.instance.invokeReturn(funcName, params)
    }

    override fun appOnCreate(app: Application) {

    }

    override fun moduleCall(fromModuleName: String, funcName: String, params: String?) {

    }

    /**
     * Every funcName gets an empty string, whatever params holds.
     */
    override fun moduleCallReturn(funcName: String, params: String?): String {
        return ""
    }

    override fun invoke(funcName: String, params: String?) {
        InfoModuleHandler.instance.invoke(funcName, params)
    }

    override fun setDevParams(params: String) {

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>?,
        grantResults: IntArray?,
    ) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun onConfigurationChanged(newConfig: Configuration?) {

    }

    override fun onSaveInstanceState(outState: Bundle?) {

    }

    override fun onStart() {

    }

    override fun onResume() {
    }

    override fun onPause() {

    }

    override fun onStop() {

    }

    override fun onRestart() {

    }

    override fun onNewIntent(intent: Intent?) {

    }

    override fun onBackPressed() {
    }

    override fun onDestroy() {
    }

    private object InfoHolder {
        val holder = InfoModule()
    }
}
