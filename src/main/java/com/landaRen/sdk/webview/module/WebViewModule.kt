/*
 * Framework module whose only working behaviour is forwarding results. Its init block makes the
 * object its own ModuleCallback, and onResult turns the JSON result into a map through
 * FrameworkHandler and passes share results to WebViewHandler. Every lifecycle, invoke and
 * module-call hook is empty, and the two returning variants give an empty string. A single
 * instance is held in WebHolder and exposed as instance.
 */
package com.landaRen.sdk.webview.module

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.ModuleCallback
import com.torvinor.framework.utils.ComboLog
import org.json.JSONObject

class WebViewModule(): BaseModule(), ModuleCallback {

    init {
        // Assigns this object as the base class's moduleCallback, so anything invoking that
        // callback reaches onResult below.
        moduleCallback = this
    }

    private object WebHolder {
        val holder = WebViewModule()
    }

    companion object {
        var instance = WebHolder.holder
    }

    override fun onResult(result: String?) {
        try {
            // A null or non-JSON result throws inside the try and is only logged.
            val map = FrameworkHandler.getInstance().getMap(JSONObject(result))
            // Only funcName "share" is forwarded; every other result is dropped without a log.
            if (map != null && map["funcName"] != null && map["funcName"] == "share") {
                WebViewHandler.instance.shareCallback(map)
            }
        } catch (e: Exception) {
            ComboLog.d("params is not the type of json")
        }
    }

    override fun attachBaseContext(context: Context, params: String?) {
    }

    override fun appOnCreate(app: Application) {

    }

    /**
     * Unlike the init block above, this framework hook does nothing.
     */
    override fun init() {
    }

    override fun setDevParams(params: String) {
    }

    override fun invoke(funcName: String, params: String?) {
    }

    /**
     * Always returns an empty string, whatever funcName is.
     */
    override fun invokeReturn(funcName: String, params: String?): String {
        return ""
    }

    override fun moduleCall(
        fromModuleName: String,
        funcName: String,
        params: String?
    ) {

    }

    /**
     * Always returns an empty string as well.
     */
    override fun moduleCallReturn(funcName: String, params: String?): String {
        return ""
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>?,
        grantResults: IntArray?
    ) {

    }

    override fun onNewIntent(intent: Intent?) {

    }

    override fun onBackPressed() {

    }

    override fun onDestroy() {

    }

    override fun onStart() {

    }

    override fun onRestart() {

    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onStop() {

    }

    override fun onSaveInstanceState(outState: Bundle?) {

    }

    override fun onConfigurationChanged(newConfig: Configuration?) {

    }
}
