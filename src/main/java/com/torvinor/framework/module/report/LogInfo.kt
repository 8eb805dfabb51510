package com.torvinor.framework.module.report

/**
 * The event as the game reports it; time (ms) defaults to when the event was read.
 */
class LogInfo {
    var event: String = ""
    var content: String = ""
    var time: Long = System.currentTimeMillis()
}
