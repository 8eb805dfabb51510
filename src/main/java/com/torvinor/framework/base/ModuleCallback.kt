package com.torvinor.framework.base

/**
 * A module's receiver for results that other modules hand back through
 * FrameworkHandler.moduleCallback.
 */
interface ModuleCallback {
    fun onResult(result: String?)
}
