package com.torvinor.framework;

/**
 * The host's callback: every module result reaches it through FrameworkHandler.callback.
 */
public interface ComboCallback {
    void onResult(String funcName, String result);
}
