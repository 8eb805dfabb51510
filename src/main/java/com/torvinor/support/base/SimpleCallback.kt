package com.torvinor.support.base

/**
 * The outcome of a check: onSuccess, or onFailed with the reason.
 */
interface SimpleCallback<S, F> {
    fun onSuccess(s: S)
    fun onFailed(f: F)
}
