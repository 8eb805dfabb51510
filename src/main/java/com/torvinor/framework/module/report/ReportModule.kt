/*
 * Receives framework calls for reporting and passes them to ReportHandler.instance. invoke logs
 * each call, then sends "report_set_info" to setInfo and "report_report_event" to reportEvent,
 * passing the raw params string. The lifecycle, module-call and dev-param callbacks do nothing,
 * and the return-style calls give an empty string. The module is a single object built through the
 * private holder.
 */
package com.torvinor.framework.module.report

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.utils.ComboLog

class ReportModule : BaseModule {

    companion object {
        /**
         * Reads the holder's single ReportModule when the companion first loads, but as a var it
         * can still be reassigned afterwards.
         */
        var instance = ReportHolder.holder
    }

    /**
     * Private, so only ReportHolder can build the instance.
     */
    private constructor()

    private object ReportHolder { val holder = ReportModule() }

    override fun init() {

    }

    override fun invoke(funcName: String, params: String?) {
        ComboLog.i("report invoke: funcName -> $funcName , params -> $params")
        // Names other than the two below fall through with no effect beyond the log line, and
        // params may reach the handler as null.
        when(funcName) {
            "report_set_info" -> ReportHandler.instance.setInfo(params) //设置基础信息
            "report_report_event" -> ReportHandler.instance.reportEvent(params)
        }
    }

    override fun invokeReturn(funcName: String, params: String?): String {
        // Gives "" for every funcName, so callers expecting a value from this module always get an
        // empty string.
        return ""
    }

    override fun moduleCall(fromModuleName: String, funcName: String, params: String?) {

    }

    override fun moduleCallReturn(funcName: String, params: String?): String {
        return ""
    }

    override fun attachBaseContext(context: Context, params: String?) {

    }

    override fun appOnCreate(app: Application) {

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

    override fun onDestroy() {

    }

    override fun onNewIntent(intent: Intent?) {

    }

    override fun onSaveInstanceState(outState: Bundle?) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>?, grantResults: IntArray?) {

    }

    override fun onConfigurationChanged(newConfig: Configuration?) {

    }

    override fun onBackPressed() {

    }

    override fun getModuleVersion(): String {
        // Fixed version string that this module returns to the framework.
        return "1.0.0"
    }

    override fun setDevParams(params: String) {

    }
}
