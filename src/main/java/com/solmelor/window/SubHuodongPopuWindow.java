/*
 * Builds a full-screen overlay holding a centred WebView panel with a close button, loads an
 * activity page into it, and links the page to native code. The constructor runs initView, which
 * creates and sizes every view from the screen size, the size level and the appid, then attaches
 * the overlay to the activity; show then loads the page URL. Page links, console messages, JS
 * prompts and key presses become native actions or JavaScript calls back into the page. Close,
 * go-back, refresh and JS calls are all sent as messages to the shared handler, which does the
 * WebView and view-tree work on the thread that created this window.
 */
package com.solmelor.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solmelor.base.BOWebView;
import com.solmelor.base.JSONParseLayout;
import com.solmelor.base.PopupWindowBase;
import com.solmelor.client.Client;
import com.solmelor.common.LogUtil;
import com.solmelor.data.BoyaaAPI;
import com.solmelor.data.StaticParameter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;
import org.json.JSONStringer;

public class SubHuodongPopuWindow extends PopupWindowBase {
	private static final String TAG = "SubHuodongPopuWindow";
	private RelativeLayout _huodongLayout = null;
	private Activity context = null;
	private WebView helpWebView = null;
	private String huodongInfo = null;
	private String mid = null;
	private boolean needToClearHistory = false;
	/**
	 * Shown before each page load and dismissed when a page finishes or the window closes.
	 */
	protected BoyaaProgressDialog proDialog = null;
	private RelativeLayout relative;
	private FrameLayout fullscreen;
	private RelativeLayout top_relative;
	/**
	 * Message codes read by handler; close, goBack, refresh and loadurl each send one of them.
	 */
	public final static int HUODONG_WEBVIEW_REFRESH = 1;
	public final static int HUODONG_CALL_JS = 2;
	public final static int HUODONG_GOBACK = 3;
	public final static int HUODONG_CLOSE = 4;
	/**
	 * Start time in milliseconds of the current slow-load watch; 0 means nothing is being timed,
	 * and it is set to 0 when progress reaches 100 or on going back.
	 */
	private Long webview_loading_time;
	/**
	 * Any value other than 1 or 2 falls through to the smallest sizing in initView.
	 */
	private int _size; // 0 小 1 中 2 大

	public SubHuodongPopuWindow(Activity context, String huodongInfo, String mid,
			int size, HashMap<String, HashMap<String, Integer>> subhuodong_hashmap) {
		super();
		this.context = context;
		this.huodongInfo = huodongInfo;
		this.mid = mid;
		this._size = size;
		// initView runs before proDialog is created, so the WebView callbacks check proDialog for
		// null before using it.
		initView();
		proDialog = new BoyaaProgressDialog(context, subhuodong_hashmap);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {
		webview_loading_time = System.currentTimeMillis();
		_huodongLayout = new RelativeLayout(context);
		helpWebView = new BOWebView(context);
		Method m;
		try {
			// setLayerType is looked up by reflection; if the lookup or the call throws, the
			// exception is caught and the view keeps its default layer type.
			m = helpWebView.getClass().getMethod("setLayerType", int.class,
					Paint.class);
			if (m != null) {
				m.invoke(helpWebView,
						BOWebView.LAYER_TYPE_SOFTWARE,
						null);
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		// 清空webView缓存
		helpWebView.getSettings()
				.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置不使用缓存
		helpWebView.clearCache(true);
		helpWebView.clearView();
		helpWebView.clearHistory();
		helpWebView.getSettings()
				.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		WebSettings settings = helpWebView.getSettings();
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(true);
		helpWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		helpWebView.setBackgroundColor(Color.TRANSPARENT);
		helpWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		settings.setDefaultTextEncodingName("utf-8");
		helpWebView.requestFocus();
		helpWebView.setDownloadListener(new WebViewDownLoadListener());

		helpWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("huodong", url);
				// Client-API links never load in the page: the window closes first and the jump
				// parameters in the URL are passed on to Client.
				if (url.startsWith("boyaa-client-api:")) {
					close(StaticParameter.huodong_anim_out);
					startGame(url);
					return true;
				}
				// Links that isOtherHost accepts go to an external ACTION_VIEW activity, not this
				// WebView.
				if (isOtherHost(view, url)) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				// 显示 ProgressDialog
				if (proDialog != null) {
					proDialog.show();
				}
				// Any other link loads in this view, and the progress dialog stays up until
				// onPageFinished.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// 隐藏 proDialog
				if (proDialog != null) {
					proDialog.dismiss();

				}
				if (needToClearHistory) {
					needToClearHistory = false;
					helpWebView.clearHistory();
				}
				super.onPageFinished(view, url);
			};

		});
		helpWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			@Deprecated
			public void onConsoleMessage(String message, int lineNumber,
					String sourceID) {
				// A console message containing clientSdk is parsed as a JSON object, and its
				// clientSdk member is handed to Client.goTo; if the text is not valid JSON, the
				// exception is caught and only logged.
				if (message.contains("clientSdk")) {
					try {
						JSONObject obj = new JSONObject(message);
						JSONObject clientSdk = obj.getJSONObject("clientSdk");
						Client client = new Client((Activity) StaticParameter._context);
						client.goTo(clientSdk.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				super.onConsoleMessage(message, lineNumber, sourceID);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Slow-load watchdog. Example with timeout T: a load starts at time 0; a progress
				// event at T+1 below 100 shows the toast and restarts the clock, so a stalled load
				// toasts at most once per T. Progress 100 sets the clock to 0, and the next event
				// below 100 starts it again.
				if (webview_loading_time == 0
						&& newProgress != 100) {
					webview_loading_time = System.currentTimeMillis();
				}
				if (newProgress == 100) {
					webview_loading_time = 0L;
					return;
				} else {
					if (System.currentTimeMillis() - webview_loading_time > StaticParameter.Timeout) {
						webview_loading_time = System.currentTimeMillis();
						Toast.makeText(context, StaticParameter.network_bad_toast,
								Toast.LENGTH_SHORT).show();
					}
				}
				super.onProgressChanged(view, newProgress);
			}

			// The prompt's default value must be a JSON object giving return_method and
			// return_name; it drives a native input dialog in place of the WebView's own prompt.
			public boolean onJsPrompt(WebView view, String url,
					String message, String defaultValue, final JsPromptResult result) {
				try {
					final JSONObject obj = new JSONObject(defaultValue);
					final AlertDialog dialog = new AlertDialog.Builder(context).create();
					final BoyaaInputDialog.Builder builder = new BoyaaInputDialog.Builder(context, obj);
					
					builder.setPositiveButton("\u786e\u5b9a");
					builder.setNegativeButton("\u53d6\u6d88");
					builder.setCallback(new BoyaaInputDialog.InputDialog() {
						@Override
						public void CallBack(String results) {
							try {
								JSONStringer json_string = new JSONStringer();
								// The entered text and return_name go back to the page as one JSON
								// string passed to the page function named by return_method.
								json_string.object()
										.key("return_content").value(results)
										.key("return_name").value(obj.getString("return_name")).endObject();
								loadurl(obj.getString("return_method"), json_string.toString());
								// The prompt result is confirmed even if the callback fails, so
								// the page's prompt call always returns.
								result.confirm(results);
								dialog.cancel();
							} catch (Exception e) {
								e.printStackTrace();
								result.confirm(results);
								dialog.cancel();
							}
						}

						@Override
						public void CancelBack() {
							result.confirm();
							dialog.cancel();
						}
					});
					dialog.setView(builder.create());
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
					// A default value that is not valid JSON cancels the prompt right away.
					result.cancel();
				}
				// Returning true tells the WebView this prompt is handled here.
				return true;
			}
		});
		// Client's methods are exposed to page scripts under the name in WebFuncList, and only
		// when that name is set.
		if (StaticParameter.WebFuncList != null) {
			helpWebView.addJavascriptInterface(new Client(context),
					StaticParameter.WebFuncList);
		}
		// 创建接收用户按键事件的监听对象
		View.OnKeyListener onKey = new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// Only key-down events are handled, so each press acts once.
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if (keyCode == KeyEvent.KEYCODE_BACK
									&& helpWebView.canGoBack()) {
								// The load clock is cleared so the previous page's timing cannot
								// trigger a slow-network toast.
								webview_loading_time = 0L;
								helpWebView.clearCache(true);
								// 如果按下back键，并且可以向后退，则后退
								helpWebView.goBack();
								return true;

							} else if (keyCode == KeyEvent.KEYCODE_BACK
									&& !helpWebView.canGoBack()) {
								// 如果按下back键，并且不可以向后退，则关闭
								close(StaticParameter.huodong_anim_out);
								return true;

							} else if (StaticParameter.appid.equalsIgnoreCase("9802")) {
								// 捕捉方向键和确认键，并调用页面中对应的js方法
								if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
									loadurl("left", "");
									return true;
								} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
									loadurl("right", "");
									return true;
								} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
									loadurl("up", "");
									return true;
								} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
									loadurl("down", "");
									return true;
								} else if (keyCode == KeyEvent.KEYCODE_ENTER
										|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
									loadurl("ascertain", "");
									return true;
								}
							}
						}
						// Keys not handled above return false, so the WebView's default handling
						// still runs.
						return false;
					}
		};
		helpWebView.setOnKeyListener(onKey);
		
		
		_huodongLayout.setFocusableInTouchMode(true);
		int width = 0;
		int height = 0;
		// Integer division happens before multiplying. Example: screen 1280x720, size 2, other
		// appid gives width 128*9=1152 and height 72*8=576; size 0 on a 1366-wide screen gives
		// 1366/7=195, times 4 = 780.
		if (StaticParameter.appid.equals("9007")) {
			width = (_size == 2 ? StaticParameter.screen_width / 10 * 8
					: _size == 1 ? StaticParameter.screen_width / 5 * 3
							: StaticParameter.screen_width / 7 * 4);
			height = (_size == 2 ? StaticParameter.screen_height / 10 * 9
					: _size == 1 ? StaticParameter.screen_height / 5 * 3
							: StaticParameter.screen_height / 7 * 4);
		} else {
			width = (_size == 2 ? StaticParameter.screen_width / 10 * 9
					: _size == 1 ? StaticParameter.screen_width / 5 * 3
							: StaticParameter.screen_width / 7 * 4);
			height = (_size == 2 ? StaticParameter.screen_height / 10 * 8
					: _size == 1 ? StaticParameter.screen_height / 5 * 3
							: StaticParameter.screen_height / 7 * 4);
		}
		LogUtil.d(TAG, "宽高为:" + width + "--" + height);

		relative = new RelativeLayout(context);
		Button cancel = new Button(context);
		RelativeLayout.LayoutParams button_params = null;
		int button_width = 30;
		int button_height = 30;

		// The close button is 80px for widths 861 to 1280, 120px for 1281 to 1920, and 30px for
		// any other width.
		if (StaticParameter.screen_width <= 1280
				&& StaticParameter.screen_width > 860) {
			button_width = 80;
			button_height = 80;
		} else if (StaticParameter.screen_width <= 1920
				&& StaticParameter.screen_width > 1280) {
			button_width = 120;
			button_height = 120;
		}
		int dominuo_button_height = 0;
		int dominuo_button_width = 0;
		// For 9007 the button is a square one tenth of the panel height. Example: height 576 gives
		// 57; its left margin is width minus 57/10*14=70, and its top margin is 5*3=15.
		if (StaticParameter.appid.equals("9007")) {
			dominuo_button_height = height / 10;
			dominuo_button_width = height / 10;
			button_params = new RelativeLayout.LayoutParams(dominuo_button_width,
					dominuo_button_height);
			button_params.setMargins(width - dominuo_button_width / 10 * 14,
					dominuo_button_height / 10 * 3, 0, 0);
		} else {
			button_params = new RelativeLayout.LayoutParams(button_width, button_height);
			button_params.setMargins(width - button_width, 0, 0, 0);
		}
		if (!StaticParameter.appid.equals("9007")) {
			cancel.setLayoutParams(button_params);
			Drawable drawable = null;
			// Drawables cached in bitmap_hash take priority; otherwise a JSONParseLayout is
			// created before its static getter is called.
			if (StaticParameter.bitmap_hash.containsKey("cancelbutton")) {
				drawable = StaticParameter.bitmap_hash.get("cancelbutton");
			} else {
				new JSONParseLayout(context);
				drawable = JSONParseLayout.getCancelButton();
			}
			cancel.setBackgroundDrawable(drawable);
		} else {
			cancel.setLayoutParams(button_params);
			Drawable drawable = null;
			if (StaticParameter.bitmap_hash.containsKey("related_cancelbutton")) {
				drawable = StaticParameter.bitmap_hash
						.get("related_cancelbutton");
			} else {
				new JSONParseLayout(context);
				drawable = JSONParseLayout.getRelatedCancelButton();
			}
			cancel.setBackgroundDrawable(drawable);
		}

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close(StaticParameter.huodong_anim_out);
			}
		});

		RelativeLayout.LayoutParams huodongLayout_params = null;
		if (!StaticParameter.appid.equals("9007")) {
			// The content box is half a button narrower than the panel, with a left inset that
			// depends on size and a small top offset.
			huodongLayout_params = new RelativeLayout.LayoutParams(
					width - button_width / 2, RelativeLayout.LayoutParams.MATCH_PARENT);
			huodongLayout_params
					.setMargins(
							(_size == 2 ? button_width / 10
									: _size == 1 ? button_width / 8 : 5),
							button_height / 12, 0, 1);
		} else {
			LogUtil.d(TAG, "9007,修改_huodongLayout");
			int ex = (_size == 2 ? 7 : _size == 1 ? 5 : 5);
			huodongLayout_params = new RelativeLayout.LayoutParams(width - dominuo_button_width / 2 - 2,
					height / 8 * 7 - dominuo_button_width / 5 * 3 + ex);
			huodongLayout_params.setMargins(dominuo_button_width / 4 + 2, height / 8, 0, 5);
		}

		_huodongLayout.setLayoutParams(huodongLayout_params);
		RelativeLayout sub_relative = new RelativeLayout(context);
		RelativeLayout.LayoutParams sub_params = null;
		if (!StaticParameter.appid.equals("9007")) {
			sub_params = new RelativeLayout.LayoutParams(width - button_width / 3,
					height);
			sub_params.setMargins(0, button_height / 3, 0, 0);
		} else {
			LogUtil.d(TAG, "9007,修改sub_relative");
			sub_params = new RelativeLayout.LayoutParams(width, height);
			sub_params.setMargins(0, 0, 0, 0);
		}
		sub_relative.setLayoutParams(sub_params);
		Drawable drawable = null;
		if (StaticParameter.bitmap_hash.containsKey("subhuodongbg")) {
			drawable = StaticParameter.bitmap_hash.get("subhuodongbg");
		} else {
			new JSONParseLayout(context);
			drawable = JSONParseLayout.getSubHuodongLayoutBG();
		}
		sub_relative.setBackgroundDrawable(drawable);

		// For appids 1000, 9300 and 9605 the WebView gets the full sub-panel size, and for 9007 it
		// fills its parent; other appids reuse the content box's own params.
		if (StaticParameter.appid.equalsIgnoreCase("1000")
				|| StaticParameter.appid.equalsIgnoreCase("9300")
				|| StaticParameter.appid.equalsIgnoreCase("9605")) {
			RelativeLayout.LayoutParams temp_params = new RelativeLayout.LayoutParams(
					width - button_width / 3, height);
			helpWebView.setLayoutParams(temp_params);
		} else if (StaticParameter.appid.equals("9007")) {
			huodongLayout_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			helpWebView.setLayoutParams(huodongLayout_params);
		} else {
			helpWebView.setLayoutParams(huodongLayout_params);
		}
		_huodongLayout.addView(helpWebView);

		sub_relative.addView(_huodongLayout);
		// 为这几个应用new出来一个覆盖在上方的view,作为上层
		if (StaticParameter.appid.equalsIgnoreCase("1000")
				|| StaticParameter.appid.equalsIgnoreCase("9300")
				|| StaticParameter.appid.equalsIgnoreCase("9605")) {
			// It gets the same size as the WebView in the matching branch above, and it is added
			// after _huodongLayout.
			top_relative = new RelativeLayout(context);
			RelativeLayout.LayoutParams temp_params = new RelativeLayout.LayoutParams(
					width - button_width / 3, height);
			top_relative.setLayoutParams(temp_params);
			Drawable top_drawable = null;
			if (StaticParameter.bitmap_hash.containsKey("huodongtop")) {
				top_drawable = StaticParameter.bitmap_hash.get("huodongtop");
			} else {
				new JSONParseLayout(context);
				top_drawable = JSONParseLayout.getHuodongLayoutTop();
			}
			top_relative.setBackgroundDrawable(top_drawable);
			top_relative.setVisibility(View.VISIBLE);
			sub_relative.addView(top_relative);
		}

		// cancel is added after sub_relative, so it is drawn over the panel's top-right corner.
		relative.addView(sub_relative);
		relative.addView(cancel);
		relative.setVisibility(View.VISIBLE);

		// The panel is centred horizontally, and a third of the spare height is above it. Example:
		// 1280x720 with 1152x576 gives margins (1280-1152)/2=64 and (720-576)/3=48.
		FrameLayout.LayoutParams relative_params = new FrameLayout.LayoutParams(
				width, height + button_height);
		relative_params.setMargins(
				(StaticParameter.screen_width - width) / 2,
				(StaticParameter.screen_height - height) / 3, 0, 0);
		relative.setVisibility(View.VISIBLE);
		relative.setLayoutParams(relative_params);
		FrameLayout.LayoutParams fullscreen_params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		fullscreen = new FrameLayout(context);
		fullscreen.addView(relative);
		// The full-screen layer consumes every touch, so views under the overlay get none while it
		// is open.
		fullscreen.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// The overlay is added to the activity content at construction; it is removed from its
		// parent only when the close message is handled.
		context.addContentView(fullscreen, fullscreen_params);
	}

	// 同步cookie并清除会话cookie
	public static void synCookies(Context context) {
		// Starts cookie syncing for the given context, then removes all session cookies.
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().startSync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();

	}

	
	/**
	 * Downloads are not saved by the WebView; the URL is passed to an ACTION_VIEW intent.
	 */
	private class WebViewDownLoadListener implements DownloadListener {
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		}
	};
	
		
	/**
	 * 解析url中的jump和jump_param参数
	 */
	private void startGame(String url) {
		// Example: "...?jump=shop&jump_param=a=1&b=2" gives jump "shop" and jump_param "a=1&b=2",
		// because the parameter runs to the end of the URL. A match at index 0 or no match leaves
		// the value empty.
		int jump_index = url.indexOf("jump="); 
		int jump_param_index = url.indexOf("jump_param="); 
		String jump = "";
		String param ="";
		if (jump_index > 0) {
			jump = url.substring(jump_index + 5, 
								url.indexOf("&", jump_index) > 0 ? url.indexOf("&", jump_index) : url.length());
		} 
		if (jump_param_index > 0) {
			param = url.substring(jump_param_index + 11, 
								  url.length());
		}
		// Both keys are always sent, with empty strings when absent.
		TreeMap<String, Object> map = new TreeMap<String, Object>();	
		map.put("jump", jump);
		map.put("jump_param", param);
		new Client(context).goTo(new JSONObject(map).toString());
	}


	@Override
	public void show(String api, String _mid) {
		_huodongLayout.setVisibility(View.VISIBLE);
		if (proDialog != null) {
			proDialog.show();
		}
		BoyaaAPI.BoyaaData data = BoyaaAPI.getInstance(StaticParameter._context).getBoyaaData(StaticParameter._context);
		LogUtil.d(TAG, "强推页面url为:" + StaticParameter.related_url 
				+ huodongInfo 
				+ data.getSerializeUrl() 
				+ "#act/" + StaticParameter.related_act);
		helpWebView.loadUrl(StaticParameter.related_url + huodongInfo 
				+ data.getSerializeUrl() 
				+ "#act/" + StaticParameter.related_act);
		StaticParameter.isHuodongWindow = false;
		StaticParameter.has_show_huodong = true;

	}

	@SuppressLint("NewApi")
	@Override
	public boolean close(int anim_out) {
		// A layout already set to GONE means this window has already closed, so repeat calls
		// return false and do nothing.
		if (_huodongLayout.getVisibility() == View.GONE) {
			return false;
		}
		// The view teardown is done in handler; single_close and the shown flag are updated at
		// once.
		Message message = new Message();
		message.what = HUODONG_CLOSE;
		handler.sendMessage(message);
		if (StaticParameter.single_close != null){
			StaticParameter.single_close.close();
		}	
		StaticParameter.has_show_huodong = false;
		return true;
	}

	public void refresh() {
		// The post delays sending the refresh message until the current task on this thread
		// finishes.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = HUODONG_WEBVIEW_REFRESH;
				handler.sendMessage(message);
			}
		});
	}

	public WebView getHelpWebView() {
		return helpWebView;
	}

	/**
	 * Does nothing if the WebView has no history to go back to.
	 */
	public void goBack() {
		Message message = new Message();
		message.what = HUODONG_GOBACK;
		handler.sendMessage(message);
	}

	/**
	 * 直接调用js
	 */
	public void loadurl(String method, String url) {
		Message message = new Message();
		message.what = HUODONG_CALL_JS;
		// 转义参数，使其在js单引号字符串中保持原样
		String arg = url == null ? null : url.replace("\\", "\\\\").replace("'", "\\'");
		message.obj = "javascript:" + method + "('" + arg + "')";
		handler.sendMessage(message);
	}

	// 用于调用js
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case HUODONG_GOBACK:
					if (helpWebView.canGoBack()) {
						webview_loading_time = 0L;
						helpWebView.clearCache(true);
						helpWebView.goBack();
					}
					break;

				case HUODONG_CALL_JS:
					helpWebView.loadUrl(msg.obj.toString());
					break;

				case HUODONG_WEBVIEW_REFRESH:
					try {
						helpWebView.reload();
						Toast.makeText(context, StaticParameter.refresh_webview_toast,
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				// Detaches the panel and the full-screen layer from their parents, releases the
				// popup manager and hides the progress dialog.
				case HUODONG_CLOSE:
					relative.removeAllViews();
					relative.setBackgroundDrawable(null);
					relative.setVisibility(View.GONE);
					ViewGroup vg = (ViewGroup) relative.getParent();
					vg.removeView(relative);
					fullscreen.setVisibility(View.GONE);
					ViewGroup vgf = (ViewGroup) fullscreen.getParent();
					vgf.removeView(fullscreen);
					PopupwindowManager.release();
					if (proDialog != null) {
						proDialog.dismiss();
					}
					// Setting GONE last makes later close calls return false.
					_huodongLayout.setVisibility(View.GONE);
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
}
