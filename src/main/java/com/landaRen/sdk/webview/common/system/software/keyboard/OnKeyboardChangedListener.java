/*
 * Receives keyboard changes from GlobalLayoutListener. statusBarHeight there is the visible
 * frame's top.
 */
package com.landaRen.sdk.webview.common.system.software.keyboard;

/**
 * Heights in pixels.
 */
public interface OnKeyboardChangedListener {
    void onChange(boolean isVisible, int height, int statusBarHeight, int visibleHeight);
}
