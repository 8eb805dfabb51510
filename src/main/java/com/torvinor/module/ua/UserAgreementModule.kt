/*
 * Singleton BaseModule that exposes the user-agreement features to scripts and to other modules.
 * All lifecycle hooks are empty. invoke handles only the language setting. moduleCall dispatches
 * by function name to UserAgreementHandler for environment, loading, hiding, showing and the open
 * flag. Both return-value variants always give an empty string.
 */
package com.torvinor.module.ua

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.utils.ComboLog

class UserAgreementModule private constructor() : BaseModule() {

    override fun init() {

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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    override fun onSaveInstanceState(outState: Bundle?) {

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
    }

    override fun onBackPressed() {

    }

    override fun onConfigurationChanged(newConfig: Configuration?) {

    }

    override fun invoke(funcName: String, params: String?) {
        ComboLog.i("UserAgreementModule invoke :funcName $funcName , params $params")
        // Function names other than "user_agreement_set_language" are logged and ignored, and
        // params may be null here.
        when (funcName) {
            "user_agreement_set_language" -> {
                UserAgreementHandler.instance.setLanguage(params)
            }
        }
    }

    override fun invokeReturn(funcName: String, params: String?): String {
        return ""
    }

    override fun moduleCall(fromModuleName: String, funcName: String, params: String?) {
        ComboLog.i("UserAgreementModule moduleCall :from module name $fromModuleName , function name $funcName , params $params")
        // Unknown function names do nothing. load and the two show calls pass on the caller's
        // module name and funcName, the same pair CallbackManager.callFuncResult takes to address
        // a result.
        when (funcName) {
            "set_env" ->  UserAgreementHandler.instance.setEnv(params)
            "load" -> UserAgreementHandler.instance.load(fromModuleName, funcName, params)
            "hide" -> UserAgreementHandler.instance.hide()
            "show_user_agreement" -> {
                UserAgreementHandler.instance.showUserAgreement(fromModuleName, funcName, params)
            }
            "show_user_agreement_with_parameters" -> {
                UserAgreementHandler.instance.showUserAgreementWithParams(fromModuleName, funcName, params)
            }
            "set_is_open" -> {
                // A null params skips the call. Otherwise String.toBoolean gives true only for
                // "true" ignoring case, so "1" or "yes" become false.
                params?.let {
                    UserAgreementHandler.instance.getConfig(it.toBoolean())
                }
            }
        }
    }

    override fun moduleCallReturn(funcName: String, params: String?): String {
        return ""
    }

    override fun setDevParams(params: String) {

    }

    /**
     * Lazily creates the one UserAgreementModule on first access.
     */
    private object UserAgreementHolder {
        val holder = UserAgreementModule()
    }

    companion object {
        /**
         * Declared var, so the shared instance can be replaced at runtime.
         */
        var instance = UserAgreementHolder.holder
    }

}
