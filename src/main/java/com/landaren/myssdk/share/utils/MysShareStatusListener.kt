/*
 * Callbacks for one share's course: started, cancelled, succeeded, or failed with a code.
 */
package com.landaren.myssdk.share.utils

interface MysShareStatusListener {
    fun onShareStart()
    fun onShareCancel()
    fun onShareSuccess()
    fun onShareError(errorCode: Int)
}
