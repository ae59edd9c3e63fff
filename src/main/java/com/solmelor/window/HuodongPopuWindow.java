/*
 * Builds and runs a full-screen WebView popup for activity pages, which can be closed with an
 * animation. initView assembles the view tree once, attaches it to the activity content or to a
 * dialog, and installs the web, chrome, key and download handlers. show plays the opening
 * animation and then calls loading, which builds the page URL from StaticParameter and BoyaaAPI
 * data and loads it. Close, refresh, back navigation and JavaScript calls all post messages to the
 * shared handler, so the WebView is only touched from the handler's thread. The handler's close
 * paths end in release, which detaches the views and resets the static popup flags.
 */
package com.solmelor.window;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solmelor.base.BOWebView;
import com.solmelor.base.BoyaaCallBack;
import com.solmelor.base.JSONParseLayout;
import com.solmelor.base.PopupWindowBase;
import com.solmelor.client.Client;
import com.solmelor.common.AnimationExecuter;
import com.solmelor.common.LogUtil;
import com.solmelor.common.WebViewProxy;
import com.solmelor.data.BoyaaAPI;
import com.solmelor.data.StaticParameter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;
import org.json.JSONStringer;

@SuppressLint("SetJavaScriptEnabled")
public class HuodongPopuWindow extends PopupWindowBase {

	private final static String TAG = "HuodongPopuWindow";

	private RelativeLayout _huodongLayout = null;
	private BOWebView helpWebView = null;
	protected AlertDialog proDialog = null;
	/**
	 * Set by loading so that onPageFinished clears the history once, after the first page
	 * finishes; that page then has no back entry.
	 */
	private boolean needToClearHistory = false;
	/**
	 * True while an open or close animation runs; close refuses to start while it is set, so a
	 * second close request during the exit animation is ignored.
	 */
	private boolean isAniming = false;
	private LinearLayout linear;
	private RelativeLayout relative;
	private ImageView back_img ;
	/**
	 * Both timestamps are only recorded here and are not read again in this class.
	 */
	private long showStartTime = 0; // 打开动画开始时间
	private long showStopTime = 0; // 关闭动画开始时间
	private String huodongInfo;
	private String mid;
	private Activity context;
	private boolean loadedFlag = false;
	private LayoutInflater inflater;
	/**
	 * Time of the last back press that showed the close toast; a second press within 2000 ms
	 * closes the popup.
	 */
	private long keyTime = 0;
	/**
	 * Start of the current page load in milliseconds, or 0 when no load is pending;
	 * onProgressChanged compares it against StaticParameter.Timeout.
	 */
	private Long webview_loading_time ;
	/**
	 * Only created when appid is 9802 and no back button is used; the popup's layout then lives in
	 * this dialog instead of the activity content.
	 */
	BoyaaWebViewDialog dialog = null;

	/**
	 * Message codes handled by handler: close, reload, run a JavaScript URL, step back, and step
	 * back or close.
	 */
	public static final int HUODONG_CLOSE = 0;
	public static final int HUODONG_WEBVIEW_REFRESH = 1;
	public static final int HUODONG_CALL_JS = 2;
	public static final int HUODONG_GOBACK = 3;
	public static final int HUODONG_GOBACK_OR_CLOSE = 4;

	/**
	 * Only stores the activity; initView is not called here, so the view fields stay null until
	 * something else builds them.
	 */
	public HuodongPopuWindow(Activity context) {
		super();
		this.context = context;
	}

	public HuodongPopuWindow(Activity context, String huodongInfo, String mid,
			HashMap<String, HashMap<String, Integer>> huodong_hashmap) {
		super();
		this.context = context;
		this.huodongInfo = huodongInfo;
		this.mid = mid;
		// initView runs before proDialog is created, which is why the web callbacks check
		// proDialog for null before using it.
		initView();
		if (StaticParameter.appid.equalsIgnoreCase("9802")) {
			proDialog = new BoyaaProgressDialogTV(context, huodong_hashmap);
		} else {
			proDialog = new BoyaaProgressDialog(context, huodong_hashmap);
		}

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressWarnings("deprecation")
	@Override
	protected void initView() {
		
		// Stamped here so the timeout check in onProgressChanged has a start time even before the
		// first progress callback.
		webview_loading_time = System.currentTimeMillis();
		/*
		 * 整个Layout填充WebView 和 拓展按钮
		 */
		_huodongLayout = new RelativeLayout(context);
		/*
		 * 显示HTML页面
		 */
		helpWebView = new BOWebView(context);
		/*
		 * 以下为配置WebView
		 */
		try {
			// setLayerType is looked up by reflection and called with software rendering; if the
			// method is missing, the exception is printed and setup continues.
			Method setLayerTypeMethod = helpWebView.getClass().getMethod(
					"setLayerType", new Class[] { int.class, Paint.class });
			if (setLayerTypeMethod != null) {
				setLayerTypeMethod.invoke(helpWebView, new Object[] {
						View.LAYER_TYPE_SOFTWARE, null });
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
		if (StaticParameter.isNeedWebViewProxy) {
			WebViewProxy.setWebViewProxy(helpWebView,
					StaticParameter.webview_proxyHost,
					StaticParameter.webview_proxyPort,
					StaticParameter.webview_applicationName);
		}
		// Caching is turned off while the cache, view and history are cleared, then switched to
		// cache-first for later loads.
		helpWebView.getSettings().setCacheMode(
				WebSettings.LOAD_NO_CACHE);
		helpWebView.clearCache(true);
		helpWebView.clearView();
		helpWebView.clearHistory();
		helpWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		WebSettings settings = helpWebView.getSettings();
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(true);
		helpWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		helpWebView.setBackgroundColor(Color.TRANSPARENT);
		settings.setDefaultTextEncodingName("utf-8");
		// With appid 9802 the WebView does not take focus here and is made non-focusable further
		// down, so key events go through the key listener path set up for that case.
		if (!StaticParameter.appid.equalsIgnoreCase("9802")) {
			helpWebView.requestFocus();
			helpWebView.setFocusable(true);
		}
		/**
		 * webview内下载实现
		 */
		helpWebView.setDownloadListener(new WebViewDownLoadListener());

		helpWebView.setWebViewClient(new WebViewClient() {
			// Form resubmission, such as one caused by goBack over a POST page, is always resent
			// without asking the user.
			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				Log.i("resend", "是goBack触发的");
				resend.sendToTarget();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Replaces the page body with one paragraph, centred by absolute position and
				// translate(-50%,-50%), holding the network error text; appid 1001 also makes the
				// text white.
				String data = StaticParameter.webview_network_error_text;
				if (StaticParameter.appid.equals("1001")) {
					view.loadUrl("javascript:document.body.innerHTML=\""
							+ "<p style='position:absolute;color:#fff;top:50%;left:50%;-webkit-transform:translate(-50%,-50%);transform:translate(-50%,-50%);'>"
							+ data + "</p>" + "\"");
				} else {
					view.loadUrl("javascript:document.body.innerHTML=\""
							+ "<p style='position:absolute;top:50%;left:50%;-webkit-transform:translate(-50%,-50%);transform:translate(-50%,-50%);'>"
							+ data + "</p>" + "\"");
				}
				// Runs the first network check; only when it reports false is the second check
				// started, and that callback does nothing with its result.
				StaticParameter.AutoNetWorkCheck(new BoyaaCallBack() {

					@Override
					public void execute(boolean result) {
						if (!result) {
							StaticParameter.AutoNetWorkCheck2(new BoyaaCallBack() {

								@Override
								public void execute(boolean result) {

								}
							});
						}

					}
				});

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("huodong", url);
				// URLs with the client API prefix close the popup and pass their jump parameters
				// to startGame; URLs for which isOtherHost is true open in an external activity;
				// every other URL loads here behind the progress dialog.
				if (url.startsWith("boyaa-client-api:")) {
					close(StaticParameter.huodong_anim_out);
					startGame(url);
				} else if (isOtherHost(view, url)) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else {
					if (proDialog != null)
						proDialog.show();
					view.loadUrl(url);
				}

				// Always returns true, so the WebView never follows a link by itself; each in-host
				// load goes through the view.loadUrl call above.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				webview_loading_time = 0l;
				if (proDialog != null) {
					proDialog.dismiss();
				}
				// Clears history once after the page that loading started, so Back cannot return
				// to the blank page shown before it.
				if (needToClearHistory) {
					needToClearHistory = false;
					helpWebView.clearHistory();
				}
				super.onPageFinished(view, url);
			}
		});

		helpWebView.setWebChromeClient(new WebChromeClient() {

			@Deprecated
			public void onConsoleMessage(String message, int lineNumber,
					String sourceID) {
				// A console message containing clientSdk is parsed as a JSON object and its
				// clientSdk member is passed to Client.goTo; a message that is not valid JSON is
				// logged and otherwise ignored.
				if (message.contains("clientSdk")) {
					Log.i("监测到特定规则", message);
					try {
						JSONObject obj = new JSONObject(message);
						JSONObject clientSdk = obj.getJSONObject("clientSdk");
						Client client = new Client((Activity)StaticParameter._context);
						client.goTo(clientSdk.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				super.onConsoleMessage(message, lineNumber, sourceID);
			}

			public void onProgressChanged(WebView view, int newProgress) {
				// Restarts the timer when a new load reports progress after the previous one
				// finished (timer at 0).
				if (webview_loading_time == 0 && newProgress != 100) {
					webview_loading_time = System.currentTimeMillis();
				}

				if (newProgress == 100) {
					webview_loading_time = 0l;
					return;
				} else if (System.currentTimeMillis() - webview_loading_time > StaticParameter.Timeout) {
					webview_loading_time = System.currentTimeMillis();
					Toast.makeText(context,
							StaticParameter.network_bad_toast, Toast.LENGTH_SHORT)
							.show();
					String data = StaticParameter.webview_loading_timeout_text;
					if (StaticParameter.appid.equals("1001")) {
						view.loadUrl("javascript:document.body.innerHTML=\""
								+ "<p style='position:absolute;color:#fff;top:50%;left:50%;-webkit-transform:translate(-50%,-50%);transform:translate(-50%,-50%);'>"
								+ data + "</p>" + "\"");
					} else {
						view.loadUrl("javascript:document.body.innerHTML=\""
								+ "<p style='position:absolute;top:50%;left:50%;-webkit-transform:translate(-50%,-50%);transform:translate(-50%,-50%);'>"
								+ data + "</p>" + "\"");
					}
				}

				super.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, final JsPromptResult result) {
				try {
					final JSONObject obj = new JSONObject(defaultValue);
					final AlertDialog dialog = new AlertDialog.Builder(context)
							.create();
					BoyaaInputDialog.Builder builder = new BoyaaInputDialog.Builder(
							context, obj);
					builder.setPositiveButton("确定");
					builder.setNegativeButton("取消");
					builder.setCallback(new BoyaaInputDialog.InputDialog() {

						@Override
						public void CallBack(String results) {
							StaticParameter.isShowInputDialog = false;
							JSONStringer json_string = null;
							try {
								json_string = new JSONStringer();
								// Sends {"return_content": text, "return_name": value from the
								// request} to the page function named by return_method, through
								// loadurl so the text is escaped for the JavaScript string.
								json_string.object().key("return_content")
										.value(results).key("return_name")
										.value(obj.getString("return_name"))
										.endObject();
								loadurl(obj.getString("return_method"),
										json_string.toString());
								result.confirm(results);
								dialog.cancel();
							} catch (Exception e) {
								e.printStackTrace();
								// The prompt is confirmed and the dialog closed even if building
								// the reply fails, so the page's prompt() call always returns.
								result.confirm(results);
								dialog.cancel();
							}
						}

						@Override
						public void CancelBack() {
							StaticParameter.isShowInputDialog = false;
							result.confirm();
							dialog.cancel();
						}
					});
					dialog.setView(builder.create());
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.show();
					StaticParameter.isShowInputDialog = true;
				} catch (Exception e) {
					e.printStackTrace();
					result.cancel();
				}
				return true;
			}
		});

		// The Client bridge is exposed to page scripts only when StaticParameter.WebFuncList gives
		// a name for it.
		if (StaticParameter.WebFuncList != null)
			helpWebView.addJavascriptInterface(new Client(context),
					StaticParameter.WebFuncList);
		/**
		 * 基础浏览WebView功能+ 按返回键不返回到拓展按钮界面
		 */
		helpWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (helpWebView != null && loadedFlag) {
						Log.d(TAG, helpWebView.getUrl());
					}
					{
						Log.d(TAG, "key down");
						// Back pressed during the opening animation, before loading has run,
						// closes the popup right away.
						if ((keyCode == KeyEvent.KEYCODE_BACK)
								&& HuodongPopuWindow.this.isAniming
								&& !loadedFlag) {
							showStopTime = System.currentTimeMillis();
							// isAniming is cleared before calling close, because close does
							// nothing while an animation is marked as running.
							isAniming = false;

							HuodongPopuWindow.this
									.close(StaticParameter.huodong_anim_out);
							return true;

						} else if (keyCode == KeyEvent.KEYCODE_BACK
								&& helpWebView.getUrl().endsWith("#index")) {
							Log.d(TAG, "key back");
							// Double-press rule: the first Back shows a toast and stamps keyTime;
							// a second Back within 2000 ms closes. With is_close_huodong set, one
							// press closes at once.
							if (!StaticParameter.is_close_huodong) {
								if (System.currentTimeMillis() - keyTime > 2000) {
									keyTime = System.currentTimeMillis();
									Toast.makeText(context,
											StaticParameter.close_webview_toast,
											Toast.LENGTH_SHORT).show();
								} else {
									HuodongPopuWindow.this
											.close(StaticParameter.huodong_anim_out);
								}

							} else {
								HuodongPopuWindow.this
										.close(StaticParameter.huodong_anim_out);
							}
							return true;
						} else if (keyCode == KeyEvent.KEYCODE_BACK
								&& helpWebView.canGoBack()) {
							Log.d(TAG, "key back");
							// Resetting the timer keeps the timeout check from counting time spent
							// on the page being left.
							webview_loading_time = 0l;
							helpWebView.goBack();
							return true;
						} else if (keyCode == KeyEvent.KEYCODE_BACK
								&& !helpWebView.canGoBack()) {
							// Same double-press rule as above, used when there is no page to go
							// back to.
							if (!StaticParameter.is_close_huodong) {
								if (System.currentTimeMillis() - keyTime > 2000) {
									keyTime = System.currentTimeMillis();
									Toast.makeText(context,
											StaticParameter.close_webview_toast,
											Toast.LENGTH_SHORT).show();
								} else {
									HuodongPopuWindow.this
											.close(StaticParameter.huodong_anim_out);
								}

							} else {
								HuodongPopuWindow.this
										.close(StaticParameter.huodong_anim_out);
							}
							return true;
						}

						// With appid 9802, D-pad keys are not handled by the WebView but are
						// passed to page functions named left, right, up, down and ascertain, each
						// with an empty argument.
						if (StaticParameter.appid.equalsIgnoreCase("9802")) {
							if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
								HuodongPopuWindow.this.loadurl("left", "");
								return true;
							} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
								HuodongPopuWindow.this.loadurl("right", "");
								return true;
							} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
								HuodongPopuWindow.this.loadurl("up", "");
								return true;
							} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
								HuodongPopuWindow.this.loadurl("down", "");
								return true;
							} else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
									|| (keyCode == KeyEvent.KEYCODE_ENTER)) {
								HuodongPopuWindow.this
										.loadurl("ascertain", "");
								return true;
							}

						}

					}
				}
				return false;
			}
		});

		if (StaticParameter.appid.equalsIgnoreCase("9802")) {
			helpWebView.setFocusable(false);
		}
		/*
		 * 处理事件的layout
		 */
		_huodongLayout.setFocusableInTouchMode(true);

		// params2 sizes the inner LinearLayout and the WebView; params sizes the RelativeLayout
		// and the background image.
		ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		linear = new LinearLayout(context);
		linear.setLayoutParams(params2);

		_huodongLayout.setLayoutParams(params);

		/*
		 * 处理事件的layout的背景颜色
		 */

		if (!StaticParameter.appid.equals("9006")) {
			// Background lookup order: the resource id in huodonglayoutbg, then the cached
			// huodongbg drawable, then the drawable from JSONParseLayout, and white if that is
			// null.
			if (StaticParameter.huodonglayoutbg != 0) {
				_huodongLayout.setBackgroundResource(StaticParameter.huodonglayoutbg);
			} else {
				if (StaticParameter.bitmap_hash.containsKey("huodongbg")) {
					Drawable bgDrawable = StaticParameter.bitmap_hash
							.get("huodongbg");
					_huodongLayout.setBackgroundDrawable(bgDrawable);
				} else {
					JSONParseLayout js = new JSONParseLayout(context);
					Drawable bg = js.getHuodongLayoutBG();
					if (bg == null) {
						_huodongLayout.setBackgroundColor(Color.WHITE);
					} else {
						_huodongLayout.setBackgroundDrawable(bg);
					}
				}
			}
		} else {
			// With appid 9006 the background is an ImageView placed under the WebView on a black
			// layout, so a drawable from JSONParseLayout is fit-centred instead of stretched.
			ImageView image = new ImageView(context);
			image.setLayoutParams(params);
			if (StaticParameter.huodonglayoutbg != 0) {
				image.setBackgroundResource(StaticParameter.huodonglayoutbg);
			} else {
				if (StaticParameter.bitmap_hash.containsKey("huodongbg")) {
					Drawable bgDrawable = StaticParameter.bitmap_hash
							.get("huodongbg");
					image.setImageDrawable(bgDrawable);
				} else {
					JSONParseLayout js = new JSONParseLayout(context);
					Drawable bg = js.getHuodongLayoutBG();
					if (bg == null) {
						image.setBackgroundColor(Color.WHITE);
					} else {
						image.setScaleType(ImageView.ScaleType.FIT_CENTER);
						image.setImageDrawable(bg);
					}
				}
			}
			_huodongLayout.setBackgroundColor(Color.BLACK);
			_huodongLayout.addView(image);
		}

		/*
		 * 加入拓展按钮，或者webView到父Layout
		 */
		helpWebView.setLayoutParams(params2);

		// View tree: the WebView inside _huodongLayout inside linear; linear goes into relative,
		// the activity content or the dialog below.
		_huodongLayout.addView(helpWebView);
		linear.addView(_huodongLayout);
		linear.setVisibility(View.VISIBLE);

		/*
		 * 配置parent Layout参数
		 */

		if (StaticParameter.layoutparams == null)
			StaticParameter.layoutparams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// With appid 9300 or 9301, or with is_sdk_back_button set, a back image is added and the
		// whole tree is wrapped in relative before being attached to the activity.
		if (StaticParameter.appid.equalsIgnoreCase("9300")
				|| StaticParameter.appid.equalsIgnoreCase("9301")
				|| StaticParameter.is_sdk_back_button == true) {
			relative = new RelativeLayout(context);
			JSONParseLayout parse = new JSONParseLayout(context);

			/*
			 * 关闭按钮
			 */
			back_img = new ImageView(context);
			RelativeLayout.LayoutParams img_params = null;
			// Sizes and margins are given as strings to JSONParseLayout, which turns them into
			// pixel values; the second argument selects width (0) or height (1).
			if (StaticParameter.appid.equalsIgnoreCase("9301")) {
				img_params = new RelativeLayout.LayoutParams(
						parse.getRealSize("90|auto", 0),
						parse.getRealSize("126|auto", 1));
				img_params.setMargins(
						parse.getMarginSize("22|auto", 0),
						parse.getMarginSize("6|auto", 1), 0, 0);
			} else {
				img_params = new RelativeLayout.LayoutParams(
						parse.getRealSize("80|auto", 0),
						parse.getRealSize("82|auto", 1));
				img_params.setMargins(
						parse.getMarginSize("18|auto", 0), 0, 0, 0);
			}

			back_img.setLayoutParams(img_params);
			back_img.setImageBitmap(JSONParseLayout.getImageFromAssetsFile(
					context, "image/back.png"));
			// The back image posts a go-back-or-close message instead of acting directly, so it
			// follows the same handler path as other navigation.
			back_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					Message message = new Message();
					message.what = HUODONG_GOBACK_OR_CLOSE;
					message.arg1 = StaticParameter.huodong_anim_out;
					handler.sendMessage(message);
				}
			});

			// With appid 9300 the back image sits in relative above the layout and gets its own
			// animation; otherwise it is placed inside _huodongLayout.
			if (StaticParameter.appid.equalsIgnoreCase("9300")) {
				AnimationExecuter.execute(context, 5,
						back_img, null);
				relative.addView(linear);
				relative.addView(back_img);
				context.addContentView(relative, StaticParameter.layoutparams);
			} else {
				_huodongLayout.addView(back_img);
				relative.addView(linear);
				context.addContentView(relative, StaticParameter.layoutparams);
			}

		} else {
			/*
			 * 将有拓展按钮的Layout或者webView加Layout到主Layout上
			 */
			if (!StaticParameter.appid.equalsIgnoreCase("9802")) {
				// Without a back button the popup is attached directly to the activity, except
				// with appid 9802, where it goes into a full-screen dialog.
				context.addContentView(linear, StaticParameter.layoutparams);
			} else {
				dialog = new BoyaaWebViewDialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.setWebView(helpWebView);
				// Passes the current load timer and last back press time to the dialog when it is
				// created.
				dialog.setValue(webview_loading_time, keyTime);
				dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				dialog.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				dialog.setContentView(linear, layoutparams);
				dialog.show();
			}
		}

	}

	/**
	 * Starts cookie syncing and removes session cookies; it is static and does not touch this
	 * popup's WebView.
	 */
	public static void synCookies(Context context) {
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().startSync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();// 移除
	}

	/**
	 * Downloads are not handled in the WebView; the URL is handed to an ACTION_VIEW intent so
	 * another activity can handle it.
	 */
	private class WebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		}

	}

	/**
	 * Example: for ...?jump=room&jump_param=a=1 the code gives jump "room", cut at the next &, and
	 * jump_param "a=1", everything to the end. The values are sent as a JSON object to
	 * Client.goTo.
	 */
	private void startGame(String url) {
		int jumpIndex = url.indexOf("jump=");
		int paramIndex = url.indexOf("jump_param=");
		String jump = "";
		String param = "";
		// A missing key leaves its value as an empty string; a key at index 0 is also skipped,
		// which cannot happen after the scheme prefix.
		if (jumpIndex > 0) {
			jump = url.substring(jumpIndex + 5,
					url.indexOf("&", jumpIndex) > 0 ? url.indexOf("&", jumpIndex) : url.length());
		}
		if (paramIndex > 0) {
			param = url.substring(paramIndex + 11, url.length());
		}
		// TreeMap keeps the keys sorted, so the JSON string always lists jump before jump_param.
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("jump", jump);
		map.put("jump_param", param);
		new Client(context).goTo(new JSONObject(map).toString());
	}

	/*
	 * 加入mainLayout的动画
	 */
	@Override
	public void show(final String api, final String mid) {
		// isAniming stays true until the animation ends; only then does loading run, so the page
		// load starts after the popup is fully shown.
		this._huodongLayout.setVisibility(View.VISIBLE);
		helpWebView.clearView();
		isAniming = true;
		AnimationExecuter.execute(context,
				StaticParameter.huodong_anim_in, HuodongPopuWindow.this._huodongLayout,
				new AnimationExecuter.AnimSimpleListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						showStartTime = System.currentTimeMillis();
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						isAniming = false;
						loading(api, mid);
					};
				});
	}

	/*
	 * 一堆判断 加载网站
	 */
	protected void loading(String api, String mid) {
		// Nothing is loaded when the activity has no decor view.
		if (context.getWindow().getDecorView() == null)
			return;
		if (proDialog != null)
			proDialog.show();
		huodongInfo = api;
		// When a different non-null mid comes in, the cache mode is switched to default and the
		// cache and history are cleared before it is stored.
		if (mid != null && !mid.equals(this.mid)) {
			helpWebView.getSettings().setCacheMode(
					WebSettings.LOAD_DEFAULT);
			helpWebView.clearCache(true);
			helpWebView.clearHistory();
			this.mid = mid;
		}
		_huodongLayout.setVisibility(View.VISIBLE);

		helpWebView.clearCache(true);
		helpWebView.clearHistory();
		helpWebView.clearView();

		// The actual clearing happens in onPageFinished, after the new page has loaded.
		needToClearHistory = true;
		BoyaaAPI.BoyaaData data = BoyaaAPI.getInstance(
				StaticParameter._context).getBoyaaData(
				StaticParameter._context);
		LogUtil.d("活动地址:" + StaticParameter.huodongUrl + data.getAPIUrl()
				+ data.getSerializeUrl());
		String url = null;
		// 处理传入的act_id
		LogUtil.d(TAG, "传入的act_id:" + StaticParameter.act_id);
		// A per-activity URL is built only when act_id is set and non-empty and is_act_id is true;
		// otherwise the general list URL is used, with fullscreen=true added when isfullscreen is
		// set.
		if (StaticParameter.act_id != null
				&& !"".equals(StaticParameter.act_id)
				&& StaticParameter.is_act_id) {
			if (StaticParameter.tplMapping.get(StaticParameter.act_id) != null
					&& !"".equals(StaticParameter.tplMapping
							.get(StaticParameter.act_id))) {
				boolean isNewTpl = StaticParameter.tplMapping
						.get(StaticParameter.act_id);
				// For a template marked true the URL uses current_url with the
				// m=activities&p=index query and a #act/ fragment; otherwise huodongUrl gets
				// goto=0&p=show and the act_id.
				if (isNewTpl) {
					StringBuffer act_conf = new StringBuffer();
					act_conf.append(StaticParameter.current_url);
					act_conf.append("?m=activities&p=index&appid="
							+ StaticParameter.appid + "&");
					act_conf.append(data.getAPIUrl());
					act_conf.append(data.getSerializeUrl());
					act_conf.append("&#act/" + StaticParameter.act_id);
					url = act_conf.toString();
				} else {
					url = StaticParameter.huodongUrl + data.getAPIUrl()
							+ data.getSerializeUrl();
					if (StaticParameter.isfullscreen)
						url += "&" + "fullscreen" + "=" + "true";
					url += "&goto=0&p=show&act_id=" + StaticParameter.act_id;
					LogUtil.d("活动地址:", "指定活动地址：" + url);
				}
			} else {
				LogUtil.d(TAG, " 不存在此活动或此活动已过期");
				url = StaticParameter.huodongUrl + data.getAPIUrl()
						+ data.getSerializeUrl();
				if (StaticParameter.isfullscreen)
					url += "&" + "fullscreen" + "=" + "true";
			}
		} else {
			url = StaticParameter.huodongUrl + data.getAPIUrl()
					+ data.getSerializeUrl();
			if (StaticParameter.isfullscreen)
				url += "&" + "fullscreen" + "=" + "true";
		}
		LogUtil.d(TAG, "加载的地址:" + url);
		helpWebView.loadUrl(url);

		// These flags mark the popup as showing; release clears them again.
		loadedFlag = true;
		StaticParameter.isHuodongWindow = true;
		StaticParameter.has_show_huodong = true;

	}

	/*
	 * 关闭动画
	 */
	@Override
	public boolean close(int anim_out) {
		// A close is started only when the layout is not GONE and no animation runs; it returns
		// false otherwise, so callers can tell whether it took effect.
		if (this._huodongLayout.getVisibility() != View.GONE && !isAniming) {
			if (proDialog != null) {
				proDialog.dismiss();
				// The progress dialog is dropped at once, so no later page callback can show it
				// during the exit animation.
				proDialog = null;
			}
			isAniming = true;

			Message message = new Message();
			message.what = HUODONG_CLOSE;
			message.arg1 = anim_out;
			handler.sendMessage(message);
			return true;
		}
		return false;
	}

	/*
	 * 刷新
	 */
	public void refresh() {
		// The refresh message is posted from a Runnable on a new Handler, which binds to the
		// looper of the thread calling refresh.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = HUODONG_WEBVIEW_REFRESH;
				handler.sendMessage(message);
			}
		});

	}

	/**
	 * Detaches the popup's views from their parents, dismisses its dialogs and resets the shared
	 * StaticParameter state; the handler calls it at the end of each close animation.
	 */
	@SuppressLint("NewApi")
	private void release() {
		_huodongLayout.clearAnimation();
		linear.removeAllViews();
		linear.setBackgroundDrawable(null);
		PopupwindowManager.release();
		if (proDialog != null) {
			proDialog.dismiss();
			proDialog = null;
		}
		// linear is removed from its parent, which is the activity content, relative or the
		// dialog, depending on how initView attached it.
		ViewGroup vg = (ViewGroup) linear.getParent();
		vg.removeView(linear);

		if (relative != null) {
			relative.removeAllViews();
			relative.setBackgroundDrawable(null);
			vg = (ViewGroup) relative.getParent();
			vg.removeView(relative);
		}
		if (dialog != null) {
			dialog.dismiss();
		}

		if (StaticParameter.close != null) {
			StaticParameter.close.close();
		}
		// act_id and is_act_id are reset so the next popup loads the general page unless they are
		// set again.
		StaticParameter.isShowHuodong = false;
		StaticParameter.isHuodongWindow = false;
		StaticParameter.has_show_huodong = false;
		StaticParameter.is_act_id = false;
		StaticParameter.act_id = null;
		
	}

	public WebView getHelpWebView() {
		return helpWebView;
	}

	/*
	 * 回退操作
	 */
	public void goBack() {
		// Does nothing when the WebView has no history; the handler checks canGoBack first.
		Message message = new Message();
		message.what = HUODONG_GOBACK;
		handler.sendMessage(message);
	}

	/*
	 * 给网页调用js方法
	 */
	public void loadurl(String method, String url) {
		Message message = new Message();
		message.what = HUODONG_CALL_JS;
		// 转义参数，使其在js单引号字符串中保持原样
		String arg = url == null ? null : url.replace("\\", "\\\\").replace("'", "\\'");
		// Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
		// not doubled again. Example: a'b\c becomes a\'b\\c, and the result is
		// javascript:method('a\'b\\c').
		message.obj = "javascript:" + method + "('" + arg + "')";
		handler.sendMessage(message);
	}

	/**
	 * Created with the default constructor, so it handles messages on the looper of the thread
	 * that built this popup; all WebView work posted by the methods above runs there.
	 */
	public Handler handler = new Handler() {

		/*
		 * 0，关闭 1，刷新 2，js回调 3，goBack 4，回退或关闭
		 */
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case HUODONG_CLOSE:
					if (back_img != null) {
						if (StaticParameter.appid.equalsIgnoreCase("9300")) {
							AnimationExecuter.execute(context,
									6, back_img, null);
						}
					}
					// The layout's exit animation uses the animation id from arg1; release runs
					// only when it ends, and isAniming is cleared first.
					AnimationExecuter.execute(context, msg.arg1,
							HuodongPopuWindow.this._huodongLayout,
							new AnimationExecuter.AnimSimpleListener() {
								@Override
								public void onAnimationEnd(Animation animation) {
									isAniming = false;
									release();
								}
							});
					break;
				case HUODONG_WEBVIEW_REFRESH:
					try {
						helpWebView.reload();
						Toast.makeText(context,
								StaticParameter.refresh_webview_toast,
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case HUODONG_CALL_JS:
					// The proxy is applied again before each JavaScript call when the proxy option
					// is set.
					if (StaticParameter.isNeedWebViewProxy)
						WebViewProxy
								.setWebViewProxy(
										helpWebView,
										StaticParameter.webview_proxyHost,
										StaticParameter.webview_proxyPort,
										StaticParameter.webview_applicationName);
					helpWebView.loadUrl(msg.obj.toString());
					break;
				case HUODONG_GOBACK:
					// The cache is cleared before going back, so the previous page is not taken
					// from cached content.
					if ((helpWebView.canGoBack())) {
						webview_loading_time = 0l;
						helpWebView.clearCache(true);
						helpWebView.goBack();
					}
					break;
				case HUODONG_GOBACK_OR_CLOSE:
					Log.d(TAG, helpWebView.getUrl());
					// Goes back only if there is history and the current URL does not end in
					// #index; at #index or with no history, the popup closes with the same exit
					// animation as a close message.
					if (helpWebView.canGoBack()
							&& !helpWebView
									.getUrl()
									.endsWith("#index")) {
						Log.d(TAG, "5");
						webview_loading_time = 0l;
						helpWebView.goBack();
					} else {
						Log.d(TAG, "6");
						if (back_img != null) {
							if (StaticParameter.appid.equalsIgnoreCase("9300"))
								AnimationExecuter.execute(
										context,
										6,
										back_img, null);
						}
						AnimationExecuter.execute(context, msg.arg1,
								HuodongPopuWindow.this._huodongLayout,
								new AnimationExecuter.AnimSimpleListener() {
									@Override
									public void onAnimationEnd(
											Animation animation) {
										isAniming = false;
										release();
									}
								});
					}
					break;
				default:
					break;
				}
				// Any exception in a case is printed and does not leave the handler.
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
}
