/*
 * Keeps each module's moduleCallback under its module name and forwards a result to the one
 * registered for that name; unknown names and null callbacks are ignored.
 */
package com.torvinor.framework.base

import com.torvinor.framework.utils.ComboLog

import java.util.HashMap

/**
 * Description: ModuleCallbackManager
 */
class ModuleCallbackManager {
    private val otherModuleCallbacks = HashMap<String, ModuleCallback?>()
    fun register(modules: Map<String, BaseModule>?) {
        modules?.forEach { (key, value) ->
            ComboLog.d(key)
            // Registering the same key again replaces the earlier entry.
            otherModuleCallbacks[key] = value.moduleCallback
        }
    }
    fun callback(moduleName: String?, result: String?) {
        val callback = otherModuleCallbacks[moduleName]
        callback?.onResult(result)
    }
}
