/*
 * Checks whether any client app in a list is installed by asking the SDK activity's PackageManager
 * about each package in turn.
 */
package com.torvinor.module.share

import android.content.pm.PackageManager
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog

object ShareUtils {

    /**
     * True when any of the packages is installed.
     */
    fun isValidClient(packageNames: Array<String>): Boolean {
        val packageManager = SDKConfig.instance.activity.packageManager
        for (packageName in packageNames) {
            try {
                packageManager.getPackageInfo(packageName, 0)
                // The first package found ends the search. An empty array, or one with no
                // installed package, returns false.
                return true
            } catch (e: PackageManager.NameNotFoundException) {
                ComboLog.d("isValidClient $packageName not installed")
            }
        }
        return false
    }
}
