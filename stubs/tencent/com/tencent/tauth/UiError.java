/*
 * Stand-in for Tencent's QQ SDK (com.tencent.tauth), which no registry here serves: only what
 * QQShared calls. See README.md.
 */
package com.tencent.tauth;

public class UiError {
	public String errorMessage;

	public UiError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
