/*
 * Stand-in for Tencent's QQ SDK (com.tencent.tauth), which no registry here serves: only what
 * QQShared calls. See README.md.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
