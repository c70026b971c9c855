/*
 * Single-method callback through which a caller receives one boolean result.
 */
package com.norvanex.moduleuser.callback;

/**
 * 回调接口
 */

public interface BooleanCallback {
    void onResult(boolean s);
}
