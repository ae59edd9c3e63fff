/*
 * Callback receiving the push data as JSON text, or a failure message.
 */
package com.solmelor.base;

/**
 * 强推数据回调
 */
public interface PushCallBack {
	void execute(String json);
}
