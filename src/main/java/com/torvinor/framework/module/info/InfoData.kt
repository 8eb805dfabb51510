/*
 * Game settings for one environment, filled from one entry of the keys array in
 * InfoModuleHandler.attachBaseContext.
 */
package com.torvinor.framework.module.info

class InfoData {
    var appId: Int = 0
    var appKey: String = ""
    var channelVersion: String = ""
    var gameType: String = ""
    var gameBiz: String? = ""
    var domain: String = ""
}
