/*
 * A full-screen dialog around a WebView that is supplied through setWebView. Key handling: back
 * walks the page history. At the first page, back closes either at once or on a second press
 * within two seconds, depending on a global flag. For appid 9802 the D-pad keys call JavaScript
 * functions in the page. Closing and JavaScript calls are both posted as messages to one handler,
 * which runs them on the thread that created the dialog.
 */
package com.solmelor.window;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

import com.solmelor.client.Client;
import com.solmelor.data.StaticParameter;

/**
 * 活动页
 */
public class BoyaaWebViewDialog extends Dialog {
	private Long webview_loading_time;
	private Activity context;
	/**
	 * Time of the last back press at the first page, used for the two-second check; setValue can
	 * seed it.
	 */
	private long keyTime = 0L;
	public WebView helpWebView;

	public BoyaaWebViewDialog(Context _context) {
		super(_context, android.R.style.Theme);
		// The context must be an Activity, because it is cast here and later used for the toast
		// and for the Client that closes the page.
		setOwnerActivity((Activity) _context);

		context = (Activity) _context;
	}

	public void setWebView(WebView webView) {
		helpWebView = webView;
	}

	/**
	 * Besides storing the values, this sets global flags saying the page is showing; the loading
	 * dialogs' cancelRequest reads isHuodongWindow.
	 */
	public void setValue(Long _webview_loading_time, Long _keytime) {
		webview_loading_time = _webview_loading_time;
		keyTime = _keytime;
		StaticParameter.isHuodongWindow = true;
		StaticParameter.has_show_huodong = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// With history, back goes one page back unless an input dialog is open, and the key is
			// consumed either way. setWebView must be called before keys arrive.
			if (keyCode == KeyEvent.KEYCODE_BACK && helpWebView.canGoBack()) {
				if (!StaticParameter.isShowInputDialog){
					webview_loading_time = 0l;
					helpWebView.goBack();
				}
				return true;
			}

			if (keyCode == KeyEvent.KEYCODE_BACK && !helpWebView.canGoBack()) {
				//是否可以手动关闭
				if (!StaticParameter.is_close_huodong) {//不可关闭时，双击后退按钮退出
					// The first press at time t shows the toast and stores t. A second press
					// before t+2000 ms closes the page; a later one restarts the wait.
					if (System.currentTimeMillis() - keyTime > 2000) {
						keyTime = System.currentTimeMillis();
						Toast.makeText(context, StaticParameter.close_webview_toast, Toast.LENGTH_SHORT).show();
					} else {
						close(StaticParameter.huodong_anim_out);
					}
				} else {//可关闭时单键关闭
					close(StaticParameter.huodong_anim_out);
				}
				return true;
			}

			// For appid 9802 the D-pad keys call page functions of the same name, and center or
			// enter calls ascertain.
			if (StaticParameter.appid.equalsIgnoreCase("9802")) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					loadurl("left", "");
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					loadurl("right", "");
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					loadurl("up", "");
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					loadurl("down", "");
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
					loadurl("ascertain", "");
					return true;
				}
			}
		}
		// Other keys and key-up actions return false without reaching the superclass.
		return false;
	}

	public final static int HUODONG_CLOSE = 0;
	public final static int HUODONG_CALL_JS = 2;
	/**
	 * The handler is bound to the looper of the thread that constructs the dialog. Exceptions
	 * thrown while handling are printed, not rethrown.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case HUODONG_CLOSE: {
						// A new Client is made for each close and given the exit animation id from
						// arg1.
						Client client = new Client(context);
						client.close(msg.arg1);
					}
					break;
					case HUODONG_CALL_JS:
						helpWebView.loadUrl(msg.obj.toString());
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Posts the close instead of doing it directly, and always returns true.
	 */
	public boolean close(int anim_out) {
		Message message = new Message();
		message.what = BoyaaWebViewDialog.HUODONG_CLOSE;
		message.arg1 = anim_out;
		handler.sendMessage(message);
		return true;
	}

	/**
	 * js调用方法
	 */
	public void loadurl(String method, String args) {
		Message message = new Message();
		message.what = BoyaaWebViewDialog.HUODONG_CALL_JS;
		// For example, loadurl("left", "") builds javascript:left('') for loadUrl to run in the
		// page.
		message.obj = "javascript:" + method + "('"+ args +"')";
		handler.sendMessage(message);
	}
}
