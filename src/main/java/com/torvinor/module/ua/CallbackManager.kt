/*
 * Singleton that sends a result back to a calling module. It builds a JSON map holding ret and
 * msg, plus data when that is supplied. The map is delivered through FrameworkHandler.moduleCall,
 * with "user_agreement" as the sending module.
 */
package com.torvinor.module.ua

import com.torvinor.framework.base.FrameworkHandler
import com.landaRen.support.utils.GsonUtils
import java.util.HashMap

class CallbackManager {

    companion object {
        @JvmField
        val instance = HOLDER.holder
        fun getInstance(): CallbackManager = instance
    }

    fun callFuncResult(moduleName: String, funcName: String, code: Int, msg: String) {
        FrameworkHandler.instance.moduleCall("user_agreement", moduleName, funcName, getResultJson(code, msg))
    }

    /**
     * The "data" key is left out entirely when data is null, and callFuncResult never supplies it.
     */
    private fun getResultJson(code: Int, msg: String, data: Any? = null) : String{
        val json = HashMap<String, Any>()
        json["ret"] = code
        json["msg"] = msg
        data?.let {
            json["data"] = it
        }
        return GsonUtils.toString(json)
    }

    private object HOLDER {
        val holder = CallbackManager()
    }
}
