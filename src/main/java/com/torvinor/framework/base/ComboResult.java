/*
 * Shared result codes: zero for success, negative values for failures.
 */
package com.torvinor.framework.base;

/**
 * 通用错误码
 */
public interface ComboResult {
    int SUCCESS = 0;
    int NO_SUCH_MOTHED = -10;
    int UNKNOWN = -11;
}
