/*
 * Configures and shows in-app activity pages and fetches activity data from a server. BoyaaAPI is
 * a singleton whose setters only write static fields of StaticParameter, and whose display,
 * displayAct, related and SingleDisplay methods post messages to a Handler that opens
 * PopupwindowManager windows by numeric id. The nested BoyaaData keeps the caller's user
 * parameters in static fields, checks them in finish, and builds the "newapi={...}" or
 * "param={...}" query text and the "&identify=" MD5 signature that every request carries.
 * InitAllUrl fills the URL prefixes in StaticParameter that finish, display and the count request
 * read later. Server results go back through a reflective call on the class and method named by
 * StaticParameter.call_lua and call_lua_method.
 */
package com.solmelor.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.solmelor.base.BoyaaCallBack;
import com.solmelor.base.CloseCallBack;
import com.solmelor.base.FileCache;
import com.solmelor.base.JSONHelper;
import com.solmelor.base.PushCallBack;
import com.solmelor.common.HttpProxy;
import com.solmelor.common.LogUtil;
import com.solmelor.window.HuodongPopuWindow;
import com.solmelor.window.LeftHuodongPopuWindow;
import com.solmelor.window.LeftRelatedHuodongPopuWindow;
import com.solmelor.window.PopupwindowManager;
import com.solmelor.window.SubHuodongPopuWindow;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class BoyaaAPI {
	private static final String TAG = "BoyaaAPI";
	/**
	 * Must be an Activity, because handleMessage casts it to Activity for every window it opens;
	 * it is also the Context for the network checks and toasts.
	 */
	Context _context;
	private static BoyaaAPI instance = null;
	private BoyaaData boyaa_data = null;
	String type = "0";
	/**
	 * Overwritten at the start of every handled message with the mid held in BoyaaData's static
	 * field, so a setMid made after display still reaches the next window opened.
	 */
	String mid = "";
	int refresh = 0;
	/**
	 * Passed unchanged as the last argument of every showPopupWindow call in handleMessage.
	 */
	HashMap<String, HashMap<String, Integer>> _huodong_hashmap;

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private BoyaaAPI(Context context) {
		// The context is also written to StaticParameter, where getSerializeUrl and the screen
		// measurement in getInstance read it.
		_context = context;
		StaticParameter._context = context;
	}

	/**
	 * 获取BoyaaAPI的实例
	 * 
	 * @param context
	 * @return BoyaaAPI
	 */
	public static BoyaaAPI getInstance(Context context) {
		// Everything in this block runs only on the call that finds no instance yet; later calls
		// return the existing object and ignore their context argument, so the first caller's
		// context is kept for good.
		if (instance == null) {
			synchronized (BoyaaAPI.class) {
				if (instance == null) {
					instance = new BoyaaAPI(context);
					StaticParameter._context = context;
				}
			}
			// Reads the context that was just stored, so the screen size comes from the first
			// caller's window service.
			WindowManager wm = (WindowManager) StaticParameter._context
					.getSystemService(Context.WINDOW_SERVICE);
			StaticParameter.screen_width = wm.getDefaultDisplay().getWidth();
			StaticParameter.screen_height = wm.getDefaultDisplay().getHeight();

			// 获取屏幕分辨率
			DisplayMetrics dm = new DisplayMetrics();
			// The metrics are only printed; screen_width and screen_height above are the values
			// that get stored.
			wm.getDefaultDisplay().getMetrics(dm);

			System.out.println("宽度:" + dm.widthPixels + "高度:" + dm.heightPixels
					+ "密度" + dm.densityDpi);

		}
		return instance;

	}

	/**
	 * 获取BoyaaData的实例
	 * 
	 * @param context
	 * @return BoyaaData
	 */
	public BoyaaData getBoyaaData(Context context) {
		// Every BoyaaData keeps its parameters in static fields, so this lazily cached object
		// shares all settings with the temporary BoyaaData objects made elsewhere in this file;
		// only its _context is its own.
		if (boyaa_data == null) {
			synchronized (BoyaaData.class) {
				if (boyaa_data == null) {
					boyaa_data = new BoyaaData(context);
					StaticParameter._context = context;
				}
			}
		}
		return boyaa_data;
	}

	/**
	 * 获取语言对应值
	 */
	public static void init_language() {

		// Reapplies the index already held in language_type; finish calls this after its checks
		// pass, and set_language applies a new index at once.
		StaticParameter.CutLanguge(StaticParameter.language_type);
	}

	/**
	 * 设置sdk在加载网络数据时的超时时间
	 * 
	 * @param long
	 *            timeout
	 */
	public void set_webview_timeout(long timeout) {
		// Like the setters that follow, this only stores into a static StaticParameter field, so
		// the value is shared process-wide and read later; getCenterData casts it to int for its
		// connect timeout.
		StaticParameter.Timeout = timeout;
	}

	/**
	 * 设置点击关闭按钮时显示的内容
	 * 
	 * @param String
	 *            toast
	 */
	public void set_close_webview_toast(String toast) {
		StaticParameter.close_webview_toast = toast;
	}

	/**
	 * HTTP请求成功，但返回代码不为200时显示的提示语
	 * 
	 * @param String
	 *            toast
	 */
	public void set_network_bad_toast(String toast) {
		StaticParameter.network_bad_toast = toast;
	}

	/**
	 * 断网提示语
	 * 
	 * @param String
	 *            toast
	 */
	public void set_check_network_toast(String toast) {
		StaticParameter.check_network = toast;
	}

	/**
	 * 网络请求超时时显示的内容
	 * 
	 * @param String
	 *            toast
	 */
	public void set_network_error_toast(String toast) {
		StaticParameter.network_error_toast = toast;
	}

	/**
	 * 网络超时时重新按钮显示的文字
	 * 
	 * @param String
	 *            toast
	 */
	public void set_refresh_webview_toast(String toast) {
		StaticParameter.refresh_webview_toast = toast;
	}

	/**
	 * 加载提示语
	 * 
	 * @param String
	 *            toast
	 */
	public void set_loading_toast(String toast) {
		StaticParameter.loading = toast;
	}

	/**
	 * API获取活动参数为空时的提示语
	 * 
	 * @param String
	 *            toast
	 */
	public void set_get_act_count_fail_toast(String toast) {
		StaticParameter.get_act_count_fail = toast;
	}

	/**
	 * 控制游戏中加载时是否显示取消按钮
	 * 
	 * @param boolean is_show
	 */
	public void set_loading_cancel_show(boolean is_show) {
		StaticParameter.is_show_loading_cancel = is_show;
	}

	/**
	 * loading时 设置 提示框背景 loading（动画）图片，取消按钮背景
	 * 
	 * @param int
	 *            dialog_bg 提示框背景
	 * @param int
	 *            dialog_show loading（动画）图片
	 * @param int
	 *            anim loading图片的动画
	 * @param int
	 *            button_bg 取消按钮背景
	 */
	public void set_loading(int dialog_bg, int dialog_show, int anim,
			int button_bg) {

		// Sets all four loading resources in one call; the single setters below change one field
		// each and leave the other three as they are.
		StaticParameter.loading_dialog_bg = dialog_bg;
		StaticParameter.loading_dialog_show = dialog_show;
		StaticParameter.loading_dialog_show_anim = anim;
		StaticParameter.loading_button_bg = button_bg;
	}

	/**
	 * 单独控制loading 提示框的背景
	 * 
	 * @param int
	 *            layout_bg
	 */
	public void set_loading_dialog_bg(int layout_bg) {
		StaticParameter.loading_dialog_bg = layout_bg;
	}

	/**
	 * 单独控制loading 的图片
	 * 
	 * @param int
	 *            anim
	 */
	public void set_loading_dialog_show(int anim) {
		StaticParameter.loading_dialog_show = anim;
	}

	/**
	 * 单独控制loading 图片的动画
	 * 
	 * @param int
	 *            anim_rotate
	 */
	public void set_loading_dialog_show_anim(int anim_rotate) {
		StaticParameter.loading_dialog_show_anim = anim_rotate;
	}

	/**
	 * 单独控制loading 按钮的背景
	 * 
	 * @param int
	 *            button_bg
	 */
	public void set_loading_button_bg(int button_bg) {
		StaticParameter.loading_button_bg = button_bg;
	}

	/**
	 * 设置全屏加载和相关推荐页面背景以及进入动画和退出动画
	 * 
	 * @param int
	 *            layout_bg 全屏加载的背景
	 * @param int
	 *            sublayout_bg 相关推荐页的背景
	 * @param int
	 *            anim_in 进入的动画
	 * @param int
	 *            anim_out 退出的动画
	 */
	public void set_huodong(int layout_bg, int sublayout_bg, int anim_in,
			int anim_out) {

		// Sets the two backgrounds and both animations together; the four setters after this
		// change the same fields one at a time.
		StaticParameter.huodonglayoutbg = layout_bg;
		StaticParameter.sub_huodonglayoutbg = sublayout_bg;
		StaticParameter.huodong_anim_in = anim_in;
		StaticParameter.huodong_anim_out = anim_out;

	}

	/**
	 * 单独控制全屏加载的页面的背景
	 * 
	 * @param int
	 *            layout_bg
	 */
	public void set_huodong_layout_bg(int layout_bg) {
		StaticParameter.huodonglayoutbg = layout_bg;
	}

	/**
	 * 单独控制相关推荐的页面的背景
	 * 
	 * @param int
	 *            layout_bg
	 */
	public void set_sub_huodong_layout_bg(int layout_bg) {
		StaticParameter.sub_huodonglayoutbg = layout_bg;
	}

	/**
	 * 进入时的动画
	 * 
	 * @param int
	 *            anim_in
	 */
	public void set_huodong_anim_in(int anim_in) {
		StaticParameter.huodong_anim_in = anim_in;
	}

	/**
	 * 退出时的动画
	 * 
	 * @param int
	 *            anim_out
	 */
	public void set_huodong_anim_out(int anim_out) {
		StaticParameter.huodong_anim_out = anim_out;
	}

	/**
	 * 设置back键是否由SDK自动处理
	 * 
	 * @param boolean is_sdk_back
	 */
	public void set_huodong_isSDK_back(boolean is_sdk_back) {
		StaticParameter.is_sdk_back_button = is_sdk_back;
	}

	/**
	 * 设置活动页面的布局参数
	 * 
	 * @param LayoutParams
	 */
	public void set_huodong_params(ViewGroup.LayoutParams layoutparams) {
		// The stored params replace any set earlier; this class only stores them and never reads
		// them.
		StaticParameter.layoutparams = layoutparams;
	}

	/**
	 * 关闭活动
	 * 
	 * @param int anim_out
	 */
	public void dismiss(final int anim_out) {
		// Nothing happens unless has_show_huodong is set. The flags are tested in a fixed order,
		// so if several are true the first wins: isHuodongWindow closes id 11, isLeftHuodongWindow
		// id 14, isLeftRelatedHuodongWindow id 13, and otherwise id 12 is closed. These are the
		// same ids handleMessage opens, and each cast assumes the manager holds that window class
		// under that id.
		if (StaticParameter.has_show_huodong) {
			if (StaticParameter.isHuodongWindow) {
				HuodongPopuWindow huodong = (HuodongPopuWindow) PopupwindowManager
						.getInstance().getPopupWindow(11);
				if (huodong != null) {
					huodong.close(anim_out);
				}
			} else if (StaticParameter.isLeftHuodongWindow) {

				LeftHuodongPopuWindow huodong = (LeftHuodongPopuWindow) PopupwindowManager
						.getInstance().getPopupWindow(14);
				if (huodong != null) {
					huodong.close(anim_out);
				}

			} else if (StaticParameter.isLeftRelatedHuodongWindow) {
				LeftRelatedHuodongPopuWindow huodong = (LeftRelatedHuodongPopuWindow) PopupwindowManager
						.getInstance().getPopupWindow(13);
				if (huodong != null) {
					huodong.close(anim_out);
				}
			} else {
				SubHuodongPopuWindow sub_huodong = (SubHuodongPopuWindow) PopupwindowManager
						.getInstance().getPopupWindow(12);
				if (sub_huodong != null) {
					sub_huodong.close(anim_out);
				}
			}
		}
	}

	/**
	 * 点击按钮时，是否立即关闭
	 * 
	 * @param boolean times
	 *            true立即关闭 false需等待
	 */
	public void set_close_by_oneClick(boolean times) {
		StaticParameter.is_close_huodong = times;
	}

	/**
	 * 显示活动中心
	 */
	public void display() {
		// Clearing act_id and is_act_id makes the center open without a specific activity, which
		// undoes an earlier displayAct; need_time is recorded even when the network check then
		// fails.
		StaticParameter.need_time = System.currentTimeMillis();
		StaticParameter.act_id = null;
		StaticParameter.is_act_id = false;
		// With no network, only the check_network toast is shown and isShowHuodong is left
		// unchanged, so a later call can still try again.
		if (!StaticParameter.checkNetWorkInfo(_context)) {
			Toast.makeText(_context, StaticParameter.check_network,
					Toast.LENGTH_LONG).show();
		} else {
			StaticParameter.CutService(StaticParameter.service_cut);
			// Set to true before the message is posted, so further display or displayAct calls
			// post nothing while it stays true; nothing in this class sets it back to false.
			if (!StaticParameter.isShowHuodong) {
				StaticParameter.isShowHuodong = true;
				// A new BoyaaData reads the same static fields as any other; getHuodongUrl returns
				// FirstUrl and getAPIUrl builds the newapi parameter text.
				BoyaaData boyaa_data = new BoyaaData(_context);
				StaticParameter.huodongUrl = boyaa_data.getHuodongUrl();
				StaticParameter.huodongAPI = boyaa_data.getAPIUrl();
				// what=1 is handled by the Handler, which runs on the Looper of the thread that
				// created this BoyaaAPI.
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}

		}
	}

	/**
	 * 根据活动id显示某个特定活动
	 * 
	 * @param String
	 */
	public void displayAct(String act_id) {
		StaticParameter.need_time = System.currentTimeMillis();

		// Stores the requested id and sets the flag in StaticParameter; display clears both, so
		// whichever of the two was called last decides.
		StaticParameter.act_id = act_id;
		StaticParameter.is_act_id = true;
		// Unlike display, the service is switched before the network check, so it changes even
		// when no network is found.
		StaticParameter.CutService(StaticParameter.service_cut);
		if (!StaticParameter.checkNetWorkInfo(_context)) {
			Toast.makeText(_context, StaticParameter.check_network,
					Toast.LENGTH_LONG).show();
		} else {
			if (!StaticParameter.isShowHuodong) {
				StaticParameter.isShowHuodong = true;
				BoyaaData boyaa_data = new BoyaaData(_context);
				StaticParameter.huodongUrl = boyaa_data.getHuodongUrl();
				StaticParameter.huodongAPI = boyaa_data.getAPIUrl();
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}

		}
	}

	/**
	 * 加载相关推荐页
	 * 
	 * @param int
	 *            size
	 */
	public void related(int size) {
		// Unlike display, this path has no isShowHuodong guard, so repeated calls can each post a
		// window, subject only to the daily limit.
		StaticParameter.CutService(StaticParameter.service_cut);
		if (!StaticParameter.checkNetWorkInfo(_context)) {
			Toast.makeText(_context, StaticParameter.check_network,
					Toast.LENGTH_LONG).show();
		} else {

			// A call made while related_url is still null shows nothing and writes no count.
			getLimitPushData();
			// isLimitedPush compares the values getLimitPushData has just loaded into
			// StaticParameter, so that load must come first; the || skips the check, and with it
			// the count update, when related_url is null.
			boolean isLimitedPush = StaticParameter.related_url == null || isLimitedPush();
			if (isLimitedPush) {

				LogUtil.d("BoyaaAPI", "弹窗被限制");

			} else {
				LogUtil.d("BoyaaAPI", "弹窗不被限制");
				Message message = new Message();
				
				// The size travels in arg1 and case 2 passes it on to showPopupWindow for window
				// 12.
				message.what = 2;
				message.arg1 = size;
				handler.sendMessage(message);
			}
		}

	}

	/**
	 * 根据url显示某个特定页
	 * 
	 * @param String
	 * @param boolean is_full_screen
	 */
	public void SingleDisplay(String url, boolean is_full_screen) {
		// There is no guard against repeats here: each call that passes the network check posts
		// one message.
		StaticParameter.CutService(StaticParameter.service_cut);
		StaticParameter.need_time = System.currentTimeMillis();
		if (!StaticParameter.checkNetWorkInfo(_context)) {
			Toast.makeText(_context, StaticParameter.check_network,
					Toast.LENGTH_LONG).show();
		} else {
			Message message = new Message();
			message.what = 3;
			message.obj = url;
			// The flag becomes arg1 for case 3: 0 opens full-screen window 14 and 1 opens window
			// 13.
			if (is_full_screen) {

				message.arg1 = 0;
			} else {
				message.arg1 = 1;
			}
			handler.sendMessage(message);
		}

	}

	/**
	 * Returns true to block the push and false to allow it, writing the new daily count before it
	 * allows one. With act_push_rate 3 and no stored file, successive calls on one day write 1, 2
	 * and 3 and are allowed, and the fourth finds 3 and is blocked. With rate 0, the first call of
	 * the day still passes through the first-write branch, and the next one is blocked.
	 */
	private boolean isLimitedPush() {
		String countPush = null;
		String yearPush = null;
		String dayPush = null;
		String monthPush = null;
		boolean writeFlag = true;

		// The all-zero state is what getLimitPushData sets when no stored file exists, so this
		// branch is the first push for the current activity key.
		if (StaticParameter.yearPush == 0 && StaticParameter.countPush == 0
				&& StaticParameter.monthPush == 0 && StaticParameter.dayPush == 0) {

			// 说明是第一次写文件,1 当前年 当前月 当前日
			countPush = Integer.toString(1);
			yearPush = Integer.toString(StaticParameter.now_year);
			monthPush = Integer
					.toString(StaticParameter.now_month);
			dayPush = Integer.toString(StaticParameter.now_day);

			LogUtil.d("BoyaaAPI", "第一次写入的数据为:" + countPush + "次" + yearPush
					+ "年" + monthPush + "月" + dayPush + "日");
			// 第一次写缓存
			writeFlag = FileCache.writeToPushFile(countPush, yearPush,
					monthPush, dayPush);
			if (writeFlag) {
				return false;
			}
		} else {
			// 非第一次
			if (StaticParameter.yearPush == StaticParameter.now_year
					&& StaticParameter.monthPush == StaticParameter.now_month
					&& StaticParameter.dayPush == StaticParameter.now_day) {

				// The two tests together mean countPush >= act_push_rate; the block returns here
				// without writing anything.
				if (StaticParameter.countPush == StaticParameter.act_push_rate
						|| StaticParameter.countPush > StaticParameter.act_push_rate) {
					// 已达到次数上限，进行拦截
					return true;
				} else {
					// 非第一次写缓存
					countPush = Integer.toString(StaticParameter.countPush + 1);
					yearPush = Integer.toString(StaticParameter.now_year);
					monthPush = Integer
							.toString(StaticParameter.now_month);
					dayPush = Integer.toString(StaticParameter.now_day);

					LogUtil.d("BoyaaAPI", "非第一次写入的数据为:" + countPush + "次"
							+ yearPush + "年" + monthPush + "月" + dayPush + "日");
					writeFlag = FileCache.writeToPushFile(countPush, yearPush,
							monthPush, dayPush);
					if (writeFlag) {
						return false;
					}
				}
			} else {
				// 覆盖写
				countPush = Integer.toString(1);
				yearPush = Integer.toString(StaticParameter.now_year);
				monthPush = Integer
						.toString(StaticParameter.now_month);
				dayPush = Integer.toString(StaticParameter.now_day);

				writeFlag = FileCache.writeToPushFile(countPush, yearPush,
						monthPush, dayPush);
				if (writeFlag) {
					return false;
				}
			}
		}

		// Reached only when writeToPushFile returned false, so a count that cannot be saved blocks
		// the push.
		return true;
	}

	private void getLimitPushData() {

		// Today's date is read on every call, so the same-day test in isLimitedPush rolls over at
		// local midnight.
		Calendar c = Calendar.getInstance();
		StaticParameter.now_year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0 for January, so one is added to match the month stored in
		// the file.
		StaticParameter.now_month = c.get(Calendar.MONTH) + 1;
		StaticParameter.now_day = c.get(Calendar.DAY_OF_MONTH);
		FileCache fileCache = new FileCache(_context);

		// The key combines appid and act_push_id, so a new actid from the push response reads a
		// different entry and its daily count starts over.
		String pushData = fileCache
				.getStringFile(StaticParameter.appid + "_"
						+ StaticParameter.act_push_id);

		// A stored empty string matches neither branch, so the values from the previous load stay
		// in place.
		if (pushData == null) {
			StaticParameter.yearPush = 0;
			StaticParameter.countPush = 0;
			StaticParameter.monthPush = 0;
			StaticParameter.dayPush = 0;
			LogUtil.d("BoyaaAPI", "还没有存储强推数据");

		} else if (pushData != null && pushData.length() > 0) {
			// The fields are assigned in the order year, count, month, day; if a later key is
			// missing, the JSONException leaves the earlier fields updated and the rest as they
			// were.
			try {
				JSONObject json = new JSONObject(pushData);
				StaticParameter.yearPush = Integer
						.parseInt(json.getString("year"));
				StaticParameter.countPush = Integer.parseInt(json
						.getString("count"));
				StaticParameter.monthPush = Integer.parseInt(json
						.getString("month"));
				StaticParameter.dayPush = Integer.parseInt(json
						.getString("day"));
				LogUtil.d("BoyaaAPI", "获取到的数据为:" + StaticParameter.countPush
						+ "次" + StaticParameter.yearPush + "年"
						+ StaticParameter.monthPush + "月"
						+ StaticParameter.dayPush + "日");

			} catch (JSONException e) {
				e.printStackTrace();
				Log.d(TAG, "get the pushData error:" + e.toString());
			}

		}

	}

	/**
	 * Built with no Looper argument, so it binds to the Looper of the thread that constructs
	 * BoyaaAPI; the messages posted by display and the other methods are handled there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A fresh BoyaaData reads the same static mid as any other, so the latest setMid is
			// used for the window about to open.
			BoyaaData boyaa_data = new BoyaaData(_context);
			mid = boyaa_data.getMid();

			switch (msg.what) {
			// Case 1 opens full-screen window 11 with the huodongAPI text that display or
			// displayAct stored just before posting.
			case 1:
				// Checks the network again, because the state can change between posting and
				// handling the message.
				if (!StaticParameter.checkNetWorkInfo(_context)) {
					Toast.makeText(_context, StaticParameter.check_network,
							Toast.LENGTH_LONG).show();
					break;
				}

				StaticParameter.isfullscreen = true;
				PopupwindowManager.getInstance().showPopupWindow(
						(Activity) _context, 11, StaticParameter.huodongAPI,
						mid, 0, _huodong_hashmap);

				break;

			// Case 2 builds the API text afresh instead of reading huodongAPI, and passes msg.arg1
			// from related as the size.
			case 2:
				StaticParameter.isfullscreen = false;
				PopupwindowManager.getInstance().showPopupWindow(
						(Activity) _context, 12, boyaa_data.getAPIUrl(), mid,
						msg.arg1, _huodong_hashmap);

				break;
			// arg1 1 opens window 13 and arg1 0 opens full-screen window 14, each with the URL
			// carried in obj.
			case 3:
				if (msg.arg1 == 1) {
					StaticParameter.isfullscreen = false;
					PopupwindowManager.getInstance().showPopupWindow(
							(Activity) _context, 13, String.valueOf(msg.obj), mid,
							0, _huodong_hashmap);

				} else {
					StaticParameter.isfullscreen = true;
					PopupwindowManager.getInstance().showPopupWindow(
							(Activity) _context, 14, String.valueOf(msg.obj), mid,
							0, _huodong_hashmap);
				}

				break;
			}

			super.handleMessage(msg);
		}

	};

	/**
	 * Stores the callback in StaticParameter.close; each call replaces the one stored before.
	 */
	public void getCloseCallBack(CloseCallBack close) {
		StaticParameter.close = close;

	}

	/**
	 * Stores the callback in StaticParameter.single_close, separate from the one set by
	 * getCloseCallBack.
	 */
	public void getRelatedCloseCallBack(CloseCallBack close) {
		StaticParameter.single_close = close;

	}

	/**
	 * All of its parameter fields are static, so setters called on any instance change what every
	 * instance sends; only _context belongs to one object. The constructor is package-private, so
	 * outside code gets an instance through getBoyaaData.
	 */
	public static class BoyaaData {

		/** 应用id */
		private static String appid;
		/** 加密密钥 */
		private static String secret_key;
		/** 正式接口地址 */
		private static String url;
		/** 用户的mid */
		private static String mid;
		/** 客户端类型（必填） */
		private static String api;
		/** 服务器版本（必填） */
		private static String version;
		/** programid or appid */
		private static String channeID;
		/** 平台id */
		private static String sitemid;

		/**
		 * Sent as "sid" in every parameter string; deviceno is sent under its own name.
		 */
		private static String usertype;
		private static String deviceno;

		/**
		 * Fixed at "zh" and written only by getAPIUrl_Lang; set_language changes
		 * StaticParameter.language_type, not this field.
		 */
		private static String lang = "zh";
		/**
		 * Used by getNetWorkAccess when building parameter strings and by FileCache in
		 * clearRelatedCache.
		 */
		Context _context;
		/** 用户自定义参数 */
		private static String token = "";

		/**
		 * 是否开启代理
		 * 
		 * @param proxyHost
		 * @param proxyPort
		 * @param applicationName
		 */
		public void setProxy(String proxyHost, int proxyPort,
				String applicationName) {

			// A null or empty host, or a port of zero or less, turns both proxy flags off and
			// returns without storing anything, so a bad call also cancels any proxy set earlier.
			if (proxyHost == null || proxyHost.equals("")) {
				StaticParameter.isNeedWebViewProxy = false;
				StaticParameter.isNeedHttpProxy = false;
				System.out.println("proxyHost setting is failed");
				return;
			}
			if (proxyPort == 0 || proxyPort < 0) {
				StaticParameter.isNeedWebViewProxy = false;
				StaticParameter.isNeedHttpProxy = false;
				System.out.println("proxyPort setting is failed");
				return;
			}
			// 代理服务器地址
			StaticParameter.http_proxyHost = proxyHost;
			// 代理服务端口
			StaticParameter.http_proxyPort = proxyPort;
			// 是否需要代理
			StaticParameter.isNeedHttpProxy = true;

			// The same host and port serve both the HTTP requests in this class and the web view;
			// applicationName is stored only for the web view.
			StaticParameter.webview_proxyPort = proxyPort;
			StaticParameter.webview_proxyHost = proxyHost;
			StaticParameter.webview_applicationName = applicationName;

			// webview代理设置
			StaticParameter.isNeedWebViewProxy = true;

		}

		/**
		 * 是否是开发者模式
		 * 
		 * @boolean b
		 */
		public void isDebug(boolean b) {
			StaticParameter.isDebug = b;
		}

		private String getDeviceno() {
			return deviceno;
		}

		/**
		 * 设备唯一标识
		 * 
		 * @String deviceno
		 */
		public void setDeviceno(String deviceno) {
			BoyaaData.deviceno = deviceno;

		}

		/**
		 * 设置当前的语言类型
		 * 
		 */
		public void set_language(int index) {
			// Applies the new index at once; finish later applies it again through init_language.
			StaticParameter.language_type = index;
			StaticParameter.CutLanguge(StaticParameter.language_type);
		}

		private String getAppid() {
			return appid;
		}

		/**
		 * 应用id
		 * 
		 * @String appid
		 */
		public void setAppid(String appid) {
			// Writes both copies: finish checks the BoyaaData field, while URLs and the signature
			// read StaticParameter.appid. set_huodong_appid changes only the second copy.
			BoyaaData.appid = appid;
			StaticParameter.appid = appid;
			LogUtil.d("BoyaaAPI", "调用了setAppid,设置为:" + StaticParameter.appid);
		}

		private String getUrl() {
			return url;
		}

		/**
		 * 正式接口地址
		 * 
		 * @String url
		 */
		public void setUrl(String url) {
			// finish checks BoyaaData.url; the request URLs in this class are built from
			// current_url and the StaticParameter prefixes, not from this field.
			BoyaaData.url = url;
			StaticParameter.url = url;
		}

		private String getSecret_key() {
			return secret_key;
		}

		/**
		 * 加密密钥
		 * 
		 * @String secret_key
		 */
		public void setSecret_key(String secret_key) {
			// Stores both copies; getSerializeUrl signs with the StaticParameter copy, which
			// set_huodong_secret_key can replace without touching the one finish checks.
			StaticParameter.secret_key = secret_key;
			BoyaaData.secret_key = secret_key;
		}

		private String getMid() {
			return mid;
		}

		/**
		 * 用户的mid
		 * 
		 * @String mid
		 */
		public void setMid(String mid) {
			// Only the static field is set; the handler and the parameter builders read it
			// whenever they run.
			BoyaaData.mid = mid;

		}

		private String getApi() {
			return api;
		}

		/**
		 * 客户端类型（必填）
		 * 
		 * @String api
		 */
		public void setApi(String api) {
			BoyaaData.api = api;
		}

		private String getVersion() {
			return version;
		}

		/**
		 * 服务器版本（必填）
		 * 
		 * @String version
		 */
		public void setVersion(String version) {
			BoyaaData.version = version;
		}

		private String getChanneID() {
			return channeID;
		}

		/**
		 * programid or appid
		 * 
		 * @String channeID
		 */
		public void setChanneID(String channeID) {
			BoyaaData.channeID = channeID;
		}

		private String getSitemid() {
			return sitemid;
		}

		/**
		 * 平台id
		 * 
		 * @String sitemid
		 */
		public void setSitemid(String sitemid) {
			BoyaaData.sitemid = sitemid;
		}

		private String getUsertype() {
			return usertype;
		}

		/**
		 * 用户类型
		 * 
		 * @String usertype
		 */
		public void setUsertype(String usertype) {
			BoyaaData.usertype = usertype;
		}

		/**
		 * 页面传进来的参数放到map里面，进行请求拼接
		 * 
		 * @String key value
		 */
		public void setHashMap(HashMap<String, String> hashmap) {
			// Rebuilds token from an empty string on each call with a non-null map; a null map
			// leaves the previous token in place. The entries come out in HashMap iteration order.
			if (hashmap != null) {
				Iterator iter = hashmap.entrySet().iterator();
				token = "";
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					String key = entry.getKey().toString();
					String value = entry.getValue().toString();
					// Keys and values are inserted without escaping, so a quote inside them
					// changes the structure of the braces text the builders produce.
					token += "\"" + key + "\":" + "\"" + value + "\"" + ",";
				}
				// Removes every space, including those inside values: a value "a b" is sent as
				// "ab".
				token = token.replaceAll(" ", "");
			} else {
				return;
			}
		}
		
		/**
		 * 设置回调使用的类名
		 * @param String lua
		 */
		public void set_lua_class(String lua){
			// The class named here is loaded with Class.forName and created with newInstance on
			// every callback, so it needs a public no-argument constructor; the method named by
			// set_lua_method must take two String arguments, the first being the type set below.
			StaticParameter.call_lua = lua;
		}
		
		/**
		 * 设置当前类调用的方法名
		 * @param String method
		 */
		public void set_lua_method(String method){
			
			StaticParameter.call_lua_method = method;
			
		}
		
		/**
		 * 设置回调时传入的类型
		 * @param String type
		 */
		public void set_current_lua_type(String type){
			
			StaticParameter.current_calllua_type = type;
		}

		/**
		 * 设置微信的appid
		 * @param String app_id
		 */
		public void set_wx_app_id(String app_id){
			StaticParameter.WX_APP_ID = app_id;
		}
				
		/**
		 * 设置qq的appid
		 * @param String app_id
		 */
		public void set_qq_app_id(String app_id){
			StaticParameter.QQ_API_ID = app_id;		
		}
		
		/**
		 * 设置微博的appid
		 * @param String app_id
		 */
		public void set_wb_app_id(String app_id){
			StaticParameter.WB_APP_ID = app_id;		
		}
		
		/**
		 * 设置支付订单的pro_id
		 * @param String product_id
		 */
		public void set_product_id(String product_id){
			
			StaticParameter.PRO_ID = product_id;
		}
		
		/**
		 * 设置支付时候的user_ip
		 * @param String ip
		 */
		public void set_user_ip(String ip){
			
			StaticParameter.USER_IP = ip;
		}
		
		/**
		 * 设置支付宝的partner和seller_id
		 * @param String partner
		 * @param String seller_id
		 */
		public void set_alipay_info(String partner, String seller_id){
			
			// The two values are joined as query text without encoding.
			StaticParameter.ALIPAY_INFO = "partner="+partner+"&seller_id="+seller_id;
		}
		
		/**
		 * 设置是否需要qq分享回调
		 * @param boolean is_controll
		 * true   是收到回调
		 * false  不会回调
		 */
		public void set_qqshare_callback(boolean  is_controll){
			
			StaticParameter.is_need_qqshare_callback = is_controll;
		}
		
		/**
		 * 切换服务器地址
		 * @param int service
		 */
		public void cut_service(int service){
			
			// Applies the chosen service at once; finish, display, displayAct, related and
			// SingleDisplay call CutService again with StaticParameter.service_cut.
			StaticParameter.CutService(service);
		}
		
		/**
		 * 设置是否显示错误弹窗
		 * @param boolean is_show
		 */
		public void set_debug_toast_show(boolean is_show){
			StaticParameter.is_toast_show = is_show;
		}
		
		/**
		 * 活动appid设置
		 * @param String appid
		 */
		public void set_huodong_appid(String appid){
			// Changes only StaticParameter.appid, which URLs and the signature use; finish still
			// checks the value from setAppid.
			StaticParameter.appid = appid;
		}
		
		/**
		 * 活动secret key 设置
		 * @param String huodong_secret_key
		 */
		public void set_huodong_secret_key(String huodong_secret_key){
			StaticParameter.secret_key = huodong_secret_key;
		}

		/**
		 * 获取配置信息
		 * @param BoyaaCallBack
		 */
		public void InitAllUrl(final BoyaaCallBack callback) {

			// The request runs on a new thread, and the callback is invoked on that thread, so a
			// caller that updates UI from it has to post to its own thread.
			new Thread() {
				public void run() {
					HttpURLConnection conn = null;
					try {
						String address = StaticParameter.StartUrl + "&appid="
								+ StaticParameter.appid + "&service="
								+ StaticParameter.current_service; 
						URL url = new URL(address);
						// When the proxy flag is set, the connection comes from HttpProxy; if that
						// returns null, the code falls back to a direct connection.
						if (StaticParameter.isNeedHttpProxy) {
							// 带有代理的连接
							conn = HttpProxy.getProxyHttpUrlConnection(url,
									StaticParameter.http_proxyHost,
									StaticParameter.http_proxyPort);
						}
						if (conn == null) {
							conn = (HttpURLConnection) url.openConnection();
						}
						conn.setRequestMethod("GET");

						// Any status other than 200 reports false and leaves every prefix
						// unchanged.
						if (conn.getResponseCode() == 200) {
							// 通过getInputStream()方法获取服务器返回的输入流
							InputStream inputStream = conn.getInputStream();
							byte[] jsonBytes = convertIsToByteArray(inputStream);
							String json = new String(jsonBytes);
							JSONObject obj = new JSONObject(json);
							// Each value gets a trailing "&" so later code can append parameters
							// directly; get_related and CountUrl both come from "act_push".
							// getString throws on a missing key, which reports false but keeps the
							// fields already assigned before it.
							StaticParameter.get_related = obj
									.getString("act_push") + "&";
							StaticParameter.FirstUrl = obj
									.getString("index_url") + "&";
							StaticParameter.CountUrl = obj
									.getString("act_push") + "&";

							StaticParameter.SendPHPUrl = obj
									.getString("sendphp_url") + "&";

							StaticParameter.SecondUrl = obj
									.getString("second_url") + "&";
							// Called inside the try, so if the callback itself throws, the catch
							// calls it a second time with false.
							callback.execute(true);

						} else {
							// 如果网络状态返回不成功，回调失败
							callback.execute(false);
						}
					} catch (Exception e) {
						callback.execute(false);
					}

				};
			}.start();

		}

		/** 通过HTTPUrlConnection会返回字节数组，需要通过一个缓冲区读取字节数组 */
		final byte[] convertIsToByteArray(InputStream inputStream) {
			// Reads 1024-byte chunks until the end of the stream; on an IOException the bytes read
			// so far are returned, and the stream is closed only when reading ends normally.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length = 0;
			try {
				while ((length = inputStream.read(buffer)) != -1) {
					baos.write(buffer, 0, length);
				}
				inputStream.close();
				baos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return baos.toByteArray();
		}

		BoyaaData(Context context) {
			this._context = context;
		}

		/** 获取活动的URL */
		public String getHuodongUrl() {

			// Returns the FirstUrl prefix stored by InitAllUrl, already ending with "&".
			return StaticParameter.FirstUrl;
		}

		private String getHuodongCountUrl() {
			return StaticParameter.CountUrl;
		}

		final String getPHPUrl() {
			return StaticParameter.SendPHPUrl;
		}
		
		/**
		 * Produces current_url +
		 * "?m=activities&p=sdkonline&appid=<appid>&newapi={...}&identify=<md5>&sdkversion=<name>",
		 * with the parameter text put in unencoded.
		 */
		public String getAct_list_url(){
			StringBuffer act_conf = new StringBuffer();
			act_conf.append(StaticParameter.current_url);
			act_conf.append("?m=activities&p=sdkonline&appid=" + StaticParameter.appid + "&");
			act_conf.append(getAPIUrl_Lang());
			act_conf.append(getSerializeUrl());
			LogUtil.d("BoyaaAPI", "获取到活动中心json数据的地址:" + act_conf.toString());
			
			return act_conf.toString();
		}

		/**
		 * Checks ten static fields in turn and throws on the first one that is null, so only that
		 * field is reported; empty strings pass. After the checks it switches the service, builds
		 * SecondUrl, applies the language, starts the center-data request, possibly starts the
		 * push request, and finally starts the count check.
		 */
		public void finish() throws Exception {
			if (appid == null) {
				throw new Exception("appid不能为空");
			}
			if (secret_key == null) {
				throw new Exception("secret_key不能为空");
			}

			if (url == null) {
				throw new Exception("url正式地址不能为空");
			}

			if (mid == null) {
				throw new Exception("mid不能为空");
			}

			if (api == null) {
				throw new Exception("api不能为空");
			}

			if (version == null) {
				throw new Exception("version不能为空");
			}

			if (sitemid == null) {
				throw new Exception("sitemid不能为空");
			}

			if (channeID == null) {
				throw new Exception("channeID不能为空");
			}

			if (usertype == null) {
				throw new Exception("usertype不能为空");
			}
			if (deviceno == null) {
				throw new Exception("deviceno不能为空");
			}
			
			// This call must come before getSecondUrl, whose append builds on the SecondUrl that
			// CutService sets.
			StaticParameter.CutService(StaticParameter.service_cut);
			
			//初始化二级地址
			getSecondUrl();
			//语言初始化
			BoyaaAPI.init_language();
			//调用API进行活动中心数据拉取
			getCenterData();

			// has_get_related turns true only when the thread gets a 200, so a call made before
			// then, or after a failed request, starts another request.
			if (!StaticParameter.has_get_related) {
				// 调用强推
				new Thread() {
					public void run() {
						HttpURLConnection conn = null;
						try {
							String address = StaticParameter.get_related
									+ getAPIUrl() + getSerializeUrl();
							URL url = new URL(address);
							if (StaticParameter.isNeedHttpProxy) {
								// 带有代理的连接
								conn = HttpProxy
										.getProxyHttpUrlConnection(
												url,
												StaticParameter.http_proxyHost,
												StaticParameter.http_proxyPort);
							}
							if (conn == null) {
								conn = (HttpURLConnection) url.openConnection();
							}
							conn.setRequestMethod("GET");
							LogUtil.d("强推地址：",
									StaticParameter.get_related + getAPIUrl()
											+ getSerializeUrl());
							if (conn.getResponseCode() == 200) {
								// Set before the body is parsed, so a malformed body still counts
								// as fetched and later finish calls skip the push request.
								StaticParameter.has_get_related = true;
								// 通过getInputStream()方法获取服务器返回的输入流
								InputStream inputStream = conn
										.getInputStream();
								byte[] jsonBytes = convertIsToByteArray(inputStream);
								String json = new String(jsonBytes);
								JSONObject obj = new JSONObject(json);
								try {
									// obj.get throws when "act_push" is absent, which lands in the
									// catch below and skips only this block; an empty string value
									// is skipped by the length test.
									if (obj.get("act_push").toString().length() > 0) {
										// For appid equal to "9300", the whole act_push block is
										// skipped, so related_url, act_push_rate and act_push_id
										// keep their previous values.
										if (!"9300".equalsIgnoreCase(StaticParameter.appid)) {
											JSONObject act_push = obj.getJSONObject("act_push");
											LogUtil.d("强推数据", act_push.toString());
											if (act_push.has("url")) {
												// The URL gets the appid and a trailing "&"
												// appended; related checks this field, and while it
												// is null no push window opens.
												StaticParameter.related_url = act_push.getString("url") + "&appid=" + StaticParameter.appid + "&";
											}
											if (act_push.has("rate")) {
												// A non-numeric rate throws NumberFormatException,
												// which the outer catch takes, so the actid and
												// image steps after it do not run.
												StaticParameter.act_push_rate = Integer.parseInt(act_push.getString("rate"));
												LogUtil.d(TAG,"act_push_rate:" + StaticParameter.act_push_rate);
											}
											if (act_push.has("actid")) {
												StaticParameter.related_act = act_push.getString("actid");
												// Also changes the FileCache key getLimitPushData
												// reads, so the daily count is kept per activity id.
												StaticParameter.act_push_id = act_push.getString("actid");
												LogUtil.d(TAG,"related_act:" + StaticParameter.related_act);
												LogUtil.d(TAG,"act_push_id:" + StaticParameter.act_push_id);
											}
											if (act_push.has("act_image")) {
												// The image URL is placed inside a quoted JSON
												// literal; a quote in it makes this constructor
												// throw, and the outer catch skips the callback.
												JSONObject image_obj = new JSONObject("{\"target\":\"act_image\",\"src\":\"" 
														+ act_push.getString("act_image") + "\"}");

												try {
													// 获取当前使用的LUA的类型
													String currentCall_LUA_TYPE = StaticParameter.current_calllua_type;
													// A failure to load, find or call the class or
													// method is only printed; the act_cmpush step still
													// runs.
													Class luaClass = Class
															.forName(StaticParameter.call_lua);
													Method method = luaClass
															.getMethod(
																	StaticParameter.call_lua_method, String.class, String.class);
													method.invoke(luaClass.newInstance(), currentCall_LUA_TYPE, image_obj.toString());
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}
									}
								} catch (Exception e) {
									LogUtil.d("act_push强推异常日志",
											e.toString());
									e.printStackTrace();
								}
								
								try {
									// Runs after act_push and ignores the appid test, so when both
									// are present its url replaces related_url; the whole object
									// goes to the callback even when it has no url.
									if (obj.get("act_cmpush").toString().length() > 0) {
										JSONObject act_cmpush = obj.getJSONObject("act_cmpush");
										LogUtil.d("四川麻将强推", act_cmpush.toString());
										if (act_cmpush.has("url")) {
											StaticParameter.related_url = act_cmpush.getString("url") + "&appid=" + StaticParameter.appid + "&";
										}
										try {
											// 获取当前使用的LUA的类型
											String currentCall_LUA_TYPE = StaticParameter.current_calllua_type;
											Class luaClass = Class
													.forName(StaticParameter.call_lua);
											Method method = luaClass
													.getMethod(
															StaticParameter.call_lua_method,
															String.class,
															String.class);
											method.invoke(
													luaClass.newInstance(),
													currentCall_LUA_TYPE, act_cmpush.toString());
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} catch (Exception e) {
									LogUtil.d("act_cmpush强推异常日志",
											"");
									e.printStackTrace();
								}
								
							}

						} catch (Exception e) {
							LogUtil.d("强推异常日志","");
							e.printStackTrace();
						}
					}
				}.start();
			}

			// 获取个数活动的接口
			getHuodongCount();

		}
		
		/**
		 * Builds a FileCache with this object's context, then returns the result of the static
		 * FileCache.clearRelatedCache.
		 */
		public boolean clearRelatedCache() {
			new FileCache(_context);
			return FileCache.clearRelatedCache();
		}

		public void getCenterData() {
			// The URL is built on the calling thread, so it holds the parameters as they are at
			// call time, not when the thread runs.
			final String real_url = getAct_list_url();
			
			new Thread() {
				public void run() {
					HttpURLConnection conn = null;
					try {
						if(real_url == null){
							return ;
						}
						// Unlike the other requests here, this one never goes through HttpProxy,
						// even when the proxy flag is set.
						conn = (HttpURLConnection) (new URL(real_url)).openConnection();
						conn.setRequestMethod("GET");
						// The long Timeout is cast to int; per HttpURLConnection, 0 means no
						// connect timeout and a negative value throws IllegalArgumentException,
						// which the IOException handlers below do not catch.
						conn.setConnectTimeout((int) StaticParameter.Timeout);
						if (conn.getResponseCode() == 200) {
							// 通过getInputStream()方法获取服务器返回的输入流
							InputStream inputStream = conn.getInputStream();
							byte[] bytes = convertIsToByteArray(inputStream);
							String jsonData=new String(bytes);
							LogUtil.d(TAG,"获取活动中心json数据成功:" + jsonData);
							
							//解析数据并存储
							dealDataToMapping(jsonData);
							LogUtil.d(TAG,"活动中心数据:" + jsonData );
						} else {
							LogUtil.d(TAG,"获取网络数据失败,响应码:" + conn.getResponseCode());
						}
					} catch (SocketTimeoutException e) {
						LogUtil.d(TAG,"sdk获取数据  网络请求超时");
					}catch (IOException e) {
						e.printStackTrace();
						LogUtil.d(TAG,"sdk获取活动中心json数据异常:" + e.toString());
					}finally{
						if(conn!=null){
							conn.disconnect();
						}
					}
				}
			}.start();
		}

		public void dealDataToMapping(String jsonData){
			JSONObject data = null;
			try {
				data = new JSONObject(jsonData);
				if(data == null){
					return;
				}
				// A new map replaces the old one as soon as the JSON parses, so a body without
				// "actList" leaves an empty mapping; invalid JSON throws before this line and
				// keeps the old map.
				StaticParameter.tplMapping=new HashMap<String,Boolean>();
				JSONArray actList = data.optJSONArray("actList");
				if(actList != null){
					int length = actList.length();
					for(int i=0; i < length; i++){
						JSONObject act = actList.optJSONObject(i);
						if(act != null && act.has("id")){
							String id = act.optString("id");
							String tpl = act.optString("tpl");
							// Accepts letters and digits, one underscore, letters and digits
							// again, then a final literal "tpl": "new_maintpl" and "_tpl" match,
							// while "maintpl" and "a_b_tpl" do not. A missing tpl gives "" and
							// false, and a repeated id keeps its last value.
							boolean isNewTpl = tpl.matches("[a-zA-Z0-9]*_[a-zA-Z0-9]*tpl");
							StaticParameter.tplMapping.put(id, isNewTpl);
							LogUtil.d(TAG,"存入的ID和是否为新框架的数据:" + id + "-" + isNewTpl);
						}
					}
				}
				LogUtil.d(TAG,"活动列表数据为:" + StaticParameter.tplMapping.toString());
			} catch (JSONException e) {
				LogUtil.d(TAG,"解析活动中心json数据出现异常:" + e.toString());
			}
			
		}
		
		
		/** 立即调用拿数据 */
		public void getPushActivity(final PushCallBack callback) {

			// The callback receives the response body, or a failure text with the code or the
			// exception.
			new Thread() {
				// Uses the same address as the push request in finish, but changes no
				// StaticParameter fields and ignores has_get_related; the callback runs on this
				// new thread.
				public void run() {
					HttpURLConnection conn = null;
					try {
						String address = StaticParameter.get_related
								+ getAPIUrl() + getSerializeUrl();
						URL url = new URL(address);
						if (StaticParameter.isNeedHttpProxy) {
							// 带有代理的连接
							conn = HttpProxy.getProxyHttpUrlConnection(url,
									StaticParameter.http_proxyHost,
									StaticParameter.http_proxyPort);
						}
						if (conn == null) {
							conn = (HttpURLConnection) url.openConnection();
						}
						conn.setRequestMethod("GET");

						if (conn.getResponseCode() == 200) {
							// 通过getInputStream()方法获取服务器返回的输入流
							InputStream inputStream = conn.getInputStream();
							byte[] jsonBytes = convertIsToByteArray(inputStream);
							String json = new String(jsonBytes);
							callback.execute(json);
						} else {
							// 如果网络状态返回不成功，
							callback.execute("网路请求失败：errcode:"
									+ conn.getResponseCode());
						}

					} catch (Exception e) {
						callback.execute("网路请求失败：" + e);
					}

				};
			}.start();

		}

		
		/**
		 * Each non-null field adds '"key":"value",', with channeID sent as "appid" and usertype as
		 * "sid". With mid "5", api "1", the other fields null and an empty token, the result is
		 * newapi={"mid":"5","api":"1","lang":"zh","networkstate":"…","osversion":"…"}. The
		 * networkstate and osversion entries always come last, so there is always a final comma
		 * for the substring to remove.
		 */
		public String getAPIUrl_Lang() {
			String url = "";
			url += "newapi={";
			if (mid != null) {
				url += "\"mid\":\"" + mid + "\",";
			}

			if (api != null) {
				url += "\"api\":\"" + api + "\",";
			}

			if (version != null) {
				url += "\"version\":\"" + version + "\",";
			}

			if (sitemid != null) {
				url += "\"sitemid\":\"" + sitemid + "\",";
			}

			if (channeID != null) {
				url += "\"appid\":\"" + channeID + "\",";
			}

			if (usertype != null) {
				url += "\"sid\":\"" + usertype + "\",";
			}
			// This lang entry is the only difference from getAPIUrl, and it is used only for the
			// activity list request.
			url += "\"lang\":\"" + lang + "\",";
			

			if (deviceno != null) {
				url += "\"deviceno\":\"" + deviceno + "\",";
			}

			if (token != null) {

				url += token;

			}
			
			url += "\"networkstate\":\""+ StaticParameter.getNetWorkAccess(_context) +"\",";
			url += "\"osversion\":\""+ Build.VERSION.RELEASE +"\",";

			// 去掉末尾多余的逗号
			url = url.substring(0, url.length() - 1);
			url += "}";

			return url;
		}
		
		/**
		 * Built afresh on every call from the current static values; display, handleMessage case
		 * 2, the push requests and getHuodongCount use it.
		 */
		public String getAPIUrl() {
			String url = "";
			url += "newapi={";
			if (mid != null) {
				url += "\"mid\":\"" + mid + "\",";
			}

			if (api != null) {
				url += "\"api\":\"" + api + "\",";
			}

			if (version != null) {
				url += "\"version\":\"" + version + "\",";
			}

			if (sitemid != null) {
				url += "\"sitemid\":\"" + sitemid + "\",";
			}

			if (channeID != null) {
				url += "\"appid\":\"" + channeID + "\",";
			}

			if (usertype != null) {
				url += "\"sid\":\"" + usertype + "\",";
			}

			if (deviceno != null) {
				url += "\"deviceno\":\"" + deviceno + "\",";
			}

			if (token != null) {

				url += token;

			}
			
			url += "\"networkstate\":\""+ StaticParameter.getNetWorkAccess(_context) +"\",";
			url += "\"osversion\":\""+ Build.VERSION.RELEASE +"\",";

			// 去掉末尾多余的逗号
			url = url.substring(0, url.length() - 1);
			url += "}";

			LogUtil.d(TAG, "拼接得到的具体API参数:" + url);

			return url;
		}

		/**
		 * Builds the text that getSerializeUrl hashes. A null field appears as "null": with appid
		 * 10, mid 5 and the rest null, the text is
		 * "appid=10&mid=5&api=null&version=null&sitemid=null&sid=null&deviceno=null".
		 */
		public String getMd5() {
			String md5 = "";

			// The appid comes from StaticParameter, not BoyaaData; channeID, lang and token are
			// not part of the hashed text.
			md5 += "appid=" + StaticParameter.appid;

			md5 += "&mid=" + mid + "&api=" + api + "&version=" + version
					+ "&sitemid=" + sitemid + "&sid=" + usertype + "&deviceno="
					+ deviceno;

			return md5;
		}

		/** 重新拼接地址 */
		private void getSecondUrl() {
			// Builds the same fields as getAPIUrl, but under "param=" instead of "newapi=".
			String url = "";
			url += "param={";
			if (mid != null) {
				url += "\"mid\":\"" + mid + "\",";
			}

			if (api != null) {
				url += "\"api\":\"" + api + "\",";
			}

			if (version != null) {
				url += "\"version\":\"" + version + "\",";
			}

			if (sitemid != null) {
				url += "\"sitemid\":\"" + sitemid + "\",";
			}

			if (channeID != null) {
				url += "\"appid\":\"" + channeID + "\",";
			}

			if (usertype != null) {
				url += "\"sid\":\"" + usertype + "\",";
			}

			if (deviceno != null) {
				url += "\"deviceno\":\"" + deviceno + "\",";
			}

			if (token != null) {
				url += token;

			}
			
			url += "\"networkstate\":\""+ StaticParameter.getNetWorkAccess(_context) +"\",";
			url += "\"osversion\":\""+ Build.VERSION.RELEASE +"\",";

			// 去掉末尾多余的逗号
			url = url.substring(0, url.length() - 1);
			url += "}";
			// This appends rather than assigns. finish calls CutService first, which sets
			// SecondUrl afresh for servers 0 and 1.
			StaticParameter.SecondUrl += url;

		}
		
		/**
		 * MD5加密后拼接得到的具体API参数
		 * 
		 * @return
		 */
		public String getSerializeUrl() {
			// The secret key is appended to the getMd5 text before hashing, so changing either one
			// changes the identify value.
			String md5 = JSONHelper.md5(getMd5() + StaticParameter.secret_key);
			LogUtil.d(TAG, "MD5" + md5);
			String sdkversion = "";

			try {
				// sdkversion is the host package's versionName; any failure here leaves it as an
				// empty string.
				PackageManager pm = StaticParameter._context
						.getPackageManager();

				PackageInfo pi = pm.getPackageInfo(
						StaticParameter._context.getPackageName(), 0);
				sdkversion = pi.versionName;
			} catch (Exception e) {

			}

			// Starts with "&" so it can follow the newapi or param text directly in a URL.
			return "&identify=" + md5 + "&sdkversion=" + sdkversion;
		}

		/**
		 * Matches getSecondUrl except that api is sent as "client"; SendPHPMessage appends it to
		 * the SendPHPUrl prefix.
		 */
		final String getSendPHPUrl() {
			String url = "";
			url += "param={";
			if (mid != null) {
				url += "\"mid\":\"" + mid + "\",";
			}

			if (api != null) {
				// This is the only builder in this class that sends api under the key "client".
				url += "\"client\":\"" + api + "\",";
			}

			if (version != null) {
				url += "\"version\":\"" + version + "\",";
			}

			if (sitemid != null) {
				url += "\"sitemid\":\"" + sitemid + "\",";
			}

			if (channeID != null) {
				url += "\"appid\":\"" + channeID + "\",";
			}

			if (usertype != null) {
				url += "\"sid\":\"" + usertype + "\",";
			}

			if (deviceno != null) {
				url += "\"deviceno\":\"" + deviceno + "\",";
			}

			if (token != null) {
				url += token;

			}
			url += "\"networkstate\":\""+ StaticParameter.getNetWorkAccess(_context) +"\",";
			url += "\"osversion\":\""+ Build.VERSION.RELEASE +"\",";
			
			
			// 去掉末尾多余的逗号
			url = url.substring(0, url.length() - 1);
			url += "}";

			return url;
		}

		/**
		 * Stores the count URL and parameter text statically for the HuodongCount thread, starts
		 * the PHP request without waiting for it, then runs two checks in a row: either one
		 * succeeding triggers the count request, and if both fail a count of 0 is sent.
		 */
		private void getHuodongCount() {

			BoyaaData boyaa_data = new BoyaaData(_context);
			StaticParameter.huodongCountUrl = boyaa_data.getHuodongCountUrl();
			StaticParameter.huodongAPI = boyaa_data.getAPIUrl();

			// 与服务器交互获取php返回值
			SendPHPMessage();

			// The callbacks run on whatever thread AutoHuodongCountCheck uses, and SendLua(0) runs
			// there too.
			StaticParameter.AutoHuodongCountCheck(new BoyaaCallBack() {

				@Override
				public void execute(boolean result) {
					if (result) {
						HuodongCount();
					} else {
						StaticParameter
								.AutoHuodongCountCheck2(new BoyaaCallBack() {

									@Override
									public void execute(boolean result) {
										if (result) {
											HuodongCount();
										} else {

											SendLua(0);
										}
									}

								});
					}
				}

			});

		}

		// 与服务器交互获取php返回值

		private void SendPHPMessage() {

			// The request is not awaited; only the status is read so the request completes, the
			// body is ignored, and nothing is reported back.
			new Thread() {
				public void run() {
					HttpURLConnection conn = null;

					try {
						BoyaaData data = new BoyaaData(_context);
						String address = data.getPHPUrl()
								+ data.getSendPHPUrl();
						URL url = new URL(address);
						if (StaticParameter.isNeedHttpProxy) {
							// 带有代理的连接
							conn = HttpProxy
									.getProxyHttpUrlConnection(
											url,
											StaticParameter.http_proxyHost,
											StaticParameter.http_proxyPort);
						}
						if (conn == null) {
							conn = (HttpURLConnection) url.openConnection();
						}
						conn.setRequestMethod("GET");
						// Reading the status code sends the request and waits for the reply;
						// disconnect follows without reading the body.
						conn.getResponseCode();
						conn.disconnect();

						LogUtil.d(TAG, "与PHP数据交互成功");

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();

		}

		/**
		 * Reads huodongCountUrl and huodongAPI when the thread runs, so a display called in
		 * between can change the parameter text used.
		 */
		final void HuodongCount() {

			new Thread(new Runnable() {

				@Override
				public void run() {
					HttpURLConnection conn = null;

					try {
						// huodongCountUrl already ends with "&" because InitAllUrl appends one, so
						// the parameter text follows it directly.
						String address = StaticParameter.huodongCountUrl
								+ StaticParameter.huodongAPI
								+ getSerializeUrl();
						URL url = new URL(address);
						if (StaticParameter.isNeedHttpProxy) {
							// 带有代理的连接
							conn = HttpProxy
									.getProxyHttpUrlConnection(
											url,
											StaticParameter.http_proxyHost,
											StaticParameter.http_proxyPort);
						}
						if (conn == null) {
							conn = (HttpURLConnection) url.openConnection();
						}
						conn.setRequestMethod("GET");
						if (conn.getResponseCode() == 200) {
							// 通过getInputStream()方法获取服务器返回的输入流
							InputStream inputStream = conn.getInputStream();
							byte[] jsonBytes = convertIsToByteArray(inputStream);
							String json = new String(jsonBytes);
							JSONObject obj = new JSONObject(json);
							// getInt throws when act_num is missing or not a number; that, or a
							// status other than 200, sends nothing, unlike the failed check path,
							// which sends 0.
							int count = obj.getInt("act_num");
							LogUtil.d("活动数量", String.valueOf(count));
							SendLua(count);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

		}

		/**
		 * SendLua发送给客户端的活动个数
		 */
		final void SendLua(int count) {
			// Runs on whichever thread called it; each call creates a new instance of the named
			// class, and any failure is only printed.
			try {
				LogUtil.d(TAG, "sendLua发送给客户端的活动个数为:" + count);
				JSONStringer json = new JSONStringer();
				// Produces {"target":"activityNumber","count":N}, for example
				// {"target":"activityNumber","count":3} when the server reports 3.
				json.object().key("target").value("activityNumber").key("count")
						.value(count).endObject();

				// 获取当前使用的LUA的类型
				String currentCall_LUA_TYPE = StaticParameter.current_calllua_type;
				// The class and method names come from set_lua_class and set_lua_method; if they
				// were never set, the lookup throws and the catch only prints it.
				Class luaClass = Class.forName(StaticParameter.call_lua);
				Method method = luaClass.getMethod(
						StaticParameter.call_lua_method, String.class,
						String.class);
				method.invoke(luaClass.newInstance(),
						currentCall_LUA_TYPE, json.toString());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
