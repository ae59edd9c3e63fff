/*
 * Callback that receives a request's outcome as a single boolean.
 */
package com.solmelor.base;

/**
 * 请求结果回调
 */
public interface BoyaaCallBack {
	void execute(boolean result);
}
