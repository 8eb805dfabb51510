package com.landaRen.sdk.analysis.internal

import android.util.Log

/**
 * The analytics SDK's log; silent until openAll.
 */
object AnalysisLog {
    private const val TAG = "AnalysisSDK"
    private var open = false

    fun openAll() {
        open = true
    }

    fun d(msg: String) {
        if (open) Log.d(TAG, msg)
    }
}
