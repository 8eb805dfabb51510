package com.landaren.myssdk.share.utils

/**
 * The listeners of the shares made so far.
 */
object ShareListenerWrapper {
    val mysShareStatusListenerList: MutableList<MysShareStatusListener> = ArrayList()
}
