/*
 * Holds the SDK's global state as mutable static fields: server addresses, proxy settings,
 * localized message texts, layout values and push-date values. Static helpers read and rewrite
 * that state. CutLanguge swaps the message strings, and CutService rebuilds the request addresses
 * from appid and url, so both should run after those fields are set. The four Auto checks each
 * send a GET on a new thread, set isNetWorkRight or isCountRight, may replace huodongUrl or
 * huodongCountUrl from a fallback JSON reply, and report the flag to a callback. Failures reach
 * the user as toasts posted through the shared handler, which needs _context set beforehand.
 */
package com.solmelor.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.Toast;

import com.solmelor.base.BoyaaCallBack;
import com.solmelor.base.CloseCallBack;
import com.solmelor.common.HttpProxy;
import com.solmelor.common.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用来记录SDK全局变量或配置
 *
 */
public class StaticParameter {

	/////////////活动请求地址////////////
	public static String huodongUrl;
	/**
	 * The activity checks request huodongUrl + huodongAPI + the serialized data from the API
	 * singleton. When huodongUrl is replaced from a fallback reply, "&" is appended so the
	 * following parts come directly after a separator.
	 */
	public static String huodongAPI;
	/**
	 * This is the base of the activity-count address, joined with huodongAPI and the serialized
	 * data in the same way. The count checks replace it from the "act_push" key of a fallback
	 * reply.
	 */
	public static String huodongCountUrl;

	/////////////sdk draw 参数////////////
	public static boolean isDebug = false;          //设置SDK日志开关及是否使用测试服务器
	/////////////WebView 代理//////////////
	public static String webview_proxyHost;
	public static int webview_proxyPort=0;
	public static boolean isNeedWebViewProxy=false;
	public static String webview_applicationName;
	////////////////HTTP 代理////////////////
	public static String http_proxyHost;
	/**
	 * The four Auto checks read these. When isNeedHttpProxy is true, both the first and the
	 * fallback connection go through HttpProxy with this host and port; otherwise
	 * url.openConnection is used directly.
	 */
	public static int http_proxyPort=0;
	public static boolean isNeedHttpProxy=false;
	public static String http_applicationName;
	
	public static int refreshLoginActivityFlag=0;
	/**
	 * CutService writes this value. With 1 it uses fixed test hosts, with 0 it rebuilds the
	 * addresses from url.
	 */
	public static int service_cut=0; //0：正式服务器，1：测试服务器
	public static String webviewurl;
	/**
	 * CutService(0) needs this to be non-null; when it is null, only the hint_cut_url toast
	 * appears.
	 */
	public static String url;      //正式服务器地址
	public static String WebFuncList="client";
	public static boolean is_sdk_back_button = false;   
	
	public static String call_lua;
	public static String call_lua_method;
	public static String current_calllua_type;
	public static String act_id;   //当前活动id
	public static long Timeout = 10000; //WebView设置超时
	public static int huodonglayoutbg = 0; //游戏活动入口背景图片
	////////////标准语言切换//////////
	public static String check_network = "网络连接出现异常，请检查网络再试！";
	public static String network_bad_toast = "您的网络状况不佳，加载时间过长...";
	public static String close_webview_toast = "再按一次退出活动中心";
	public static String network_error_toast = "获取网络数据异常，请稍后再试！";
	public static String refresh_webview_toast = "刷新成功";
	public static String loading = "加载中...";
	public static String webview_network_error_text="页面访问出现异常,请退出重试!";
	public static String webview_loading_timeout_text="加载超时,请退出重试!";
	public static String get_act_count_fail="获取活动数目失败...";
	/**
	 * CutLanguge never changes this text. It is sent as the obj of message 3 when CutService(0)
	 * runs while url is null.
	 */
	public static String hint_cut_url = "必须提供正式域名，才能切换到正式服务器哦！";
	
	
	public static int huodong_anim_in = 3;
	public static int huodong_anim_out = 0;

	public static int act_push_rate = 0;	//默认不频繁推送
	
	public static String act_push_id;    //自己服务器接口回传的id
	public static int now_year = 0;           //当前年份
	public static int now_month = 0;          //当前月份
	public static int now_day=0;              //当前日期
	public static int yearPush = 0;           //判断是否是跨年
	public static int countPush = 0;          //年份相隔几
	public static int monthPush = 0;          //判断是否是跨月
	public static int dayPush = 0;            //判断是否隔天
	public static int sub_huodonglayoutbg = 0; //位移图标资源ID
	
	public static boolean isHuodongWindow = false;
	public static boolean isLeftHuodongWindow = false;         //判断左上角入口图是否还在
	public static boolean isLeftRelatedHuodongWindow = false;  //判断左下角入口图是否还在
	
	/////////微博分享参数/////////
	public static String WB_APP_ID;
	public static String WX_SHARE_TYPE;
	public static String WX_APP_ID;   //申请得到的
	public static String PRO_ID;      //应用对应的业务供应平台
	public static String USER_IP;     //服务器用户IP
	
	/////////支付参数/////////
	public static String PAY_URL="http://192.168.204.68/operating/web/index.php?";
	public static String ALIPAY_INFO;
	
	/////////QQ分享/////////
	public static String QQ_SHARE_TYPE;
	public static String QQ_API_ID; 
	
	public static  boolean isShowHuodong=false; //是否重复弹出窗口、
	public static boolean isShowInputDialog=false; //是否重复点击输入框
	
	////////////单独使用的参数////////////
	public static String appid = "";
	/**
	 * Each address field below concatenates appid when the class is initialized. A later change to
	 * appid does not reach them until CutService rebuilds them.
	 */
	public static String secret_key = "";
	public static String get_related = "http://192.168.204.68/operating/web/index.php?m=activities&p=actrelated&appid=" + appid + "&";
	public static String related_url;
	
	public static String related_act="";
	/**
	 * CutService resets this to false after every switch, so the related-activity result counts as
	 * not yet obtained for the new server.
	 */
	public static boolean has_get_related = false; //是否已经获取了相关活动
	public static String current_url;
	
	public static HashMap<String, Boolean> tplMapping;	

	//在第一个地址获取活动数据的地址
	public static String FirstUrl = "http://192.168.204.68/operating/web/index.php?m=activities&p=index&appid=" + appid + "&";
	
	//获取活动数目的地址
	public static String CountUrl = "http://192.168.204.68/operating/web/index.php?m=activities&p=actrelated&appid=" + appid + "&";

	public static String SendPHPUrl = "http://192.168.204.70/apps/interface.php?m=data&p=initdata&appid=" + appid + "&";
	
	//备用接口地址
	public static String SecondUrl = "http://192.168.204.70/apps/interface.php?m=apps&p=data&appid=" + appid + "&";
	
	
	public static CloseCallBack close;
	public static CloseCallBack single_close;
	
	public static boolean isfullscreen = true;
	
	public static int current_service = 1;   //默认是切到正式服务器
	public static String StartUrl = "http://192.168.204.70/apps/interface.php?m=apps&p=data";
	public static boolean is_toast_show = false;
	public static boolean is_close_huodong = false;

	public static int language_type = 0;         //0中文,1泰文,2印尼文
	public static boolean has_show_huodong = false;  //默认是没有展示过活动展示窗口的
	
	public static ViewGroup.LayoutParams layoutparams;     //窗口的布局参数	
	/**
	 * Every Auto check passes this context to the API singleton, and the handler uses it to build
	 * its toasts, so it must be set before either of them runs.
	 */
	public static Context _context;
	
	public static boolean is_need_qqshare_callback = false;      //是否需要QQshare
	public static boolean is_act_id = false;      //默认没有设置act_id

	////////////需要把宽高和字体大小设置为全局变量/////////
	public static int screen_width = 0;
	public static int screen_height = 0;
	public static int standard_width = 1280;
	public static int standard_height = 720;

	public static float default_textsize = 0;
	public static float standard_textsize = 12;
	
	public static int loading_dialog_bg = 0;
	public static int loading_dialog_show = 0;
	public static int loading_dialog_hint = 0;
	
	public static int loading_button_bg = 0;
	public static int loading_dialog_show_anim = 2;
	
	//1.定义了网络检查程序的结果
	public static boolean isCountRight = false;
	public static boolean isNetWorkRight = false;
	
	//2.自定义Base_Dialog中的网络检查界面是否显示取消按钮
	public static boolean is_show_loading_cancel = true;
	
	public static Long need_time;

	//默认活动样式定义
	public static HashMap<String, Drawable> bitmap_hash = new HashMap<String, Drawable>();
	
	//修改支持多语言
	public static void CutLanguge(int type){
		// Types 0, 1 and 2 each overwrite the same nine texts. Any other value leaves the current
		// texts as they are, and this method does not update language_type.
		if(type == 0){
			check_network = "网络连接出现异常，请检查网络再试！";
			network_bad_toast = "您的网络状况不佳，加载时间过长...";
			close_webview_toast = "再按一次退出活动中心";
			network_error_toast = "获取网络数据异常，请稍后再试！";
			refresh_webview_toast = "刷新成功";
			loading = "加载中...";
			webview_loading_timeout_text = "加载超时,请退出重试!";
			webview_network_error_text = "页面访问出现异常,请退出重试!";
			get_act_count_fail = "获取活动数目失败...";
		} else if (type == 1) {
			check_network = "การเชื่อมต่อเน็ตผิดปกติ กรุณาตรวจสอบและลองใหม่อีกครั้งค่ะ!";
			network_bad_toast = "เน็ตของคุณไม่ดีค่ะ เวลาในการโหลดนานเกินไป";
			close_webview_toast = "\u0e01\u0e14\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e2d\u0e2d\u0e01\u0e08\u0e32\u0e01\u0e28\u0e39\u0e19\u0e22\u0e4c\u0e01\u0e34\u0e08\u0e01\u0e23\u0e23\u0e21\u0e04\u0e48\u0e30";
			network_error_toast = "การรับข้อมูลเน็ตล้มเหลว โปรดลองใหม่อีกครั้งค่ะ!";
			refresh_webview_toast = "รีเฟรชสำเร็จ";
			loading = "กำลังโหลดอยู่...";
			webview_loading_timeout_text = "กำลังโหลดหมดเวลา. โปรดลองอีกครั้งเลิก!";
			webview_network_error_text = "เข้าเยี่ยมชมหน้าผิดปกติกรุณาเลิกอีกครั้ง!";
			get_act_count_fail = "การโหลดกิจกรรมล้มเหลว...";

		} else if (type == 2){
			check_network = "Koneksi gagal, harap periksa kembali koneksi kamu!";
			network_bad_toast = "Koneksi gagal, harap periksa kembali koneksi kamu!";
			close_webview_toast = "Tekan lagi untuk keluar dari Pengumuman Event";
			network_error_toast = "Gagal menarik data, silakan coba lagi!";
			refresh_webview_toast = "Refresh berhasil";
			loading = "Loading...";
			webview_loading_timeout_text = "Pemuatan timed out. Silakan coba lagi berhenti!";
			webview_network_error_text = "Halaman yang abnormal, exit coba lagi!";
			get_act_count_fail = "Gagal menarii data event...";
		}
	}
	
	//修改支持多服务器切换接口
	public static void CutService(int cut){
		// The new value is stored before any check. CutService(0) with a null url still records 0
		// even though the addresses keep their previous values.
		service_cut = cut;
		if (service_cut == 1) {
			// The test branch ignores url and rebuilds every address with fixed hosts and the
			// current appid.
			current_url = "http://192.168.204.68/operating/web/index.php";
			get_related = "http://192.168.204.68/operating/web/index.php?m=activities&p=actrelated&appid=" + appid + "&";
			FirstUrl = "http://192.168.204.68/operating/web/index.php?m=activities&p=index&appid=" + appid + "&";
			CountUrl = "http://192.168.204.68/operating/web/index.php?m=activities&p=actrelated&appid=" + appid + "&";
			SendPHPUrl = "http://192.168.204.70/apps/interface.php?m=data&p=initdata&appid=" + appid + "&";
			SecondUrl = "http://192.168.204.70/apps/interface.php?m=apps&p=data&appid=" + appid + "&";
		} else if(service_cut == 0){
			if ((StaticParameter.url != null)) {
				// With base B and appid A, FirstUrl becomes B + "/?m=activities&p=index&appid=" +
				// A + "&". CountUrl and get_related use the same form with p=actrelated. The two
				// interface addresses switch to a fixed host that does not depend on url.
				get_related = url + "/?m=activities&p=actrelated&appid=" + appid + "&";
				current_url = url;

				FirstUrl = url + "/?m=activities&p=index&appid=" + appid + "&";
				CountUrl = url + "/?m=activities&p=actrelated&appid=" + appid + "&";
				SendPHPUrl = "http://service.example/interface.php?m=data&p=initdata&appid=" + appid + "&";
				SecondUrl = "http://service.example/interface.php?m=apps&p=data&appid=" + appid + "&";

			} else {
				// Posting to the handler shows the toast on the handler's thread, so this method
				// can be called from any thread. Message 3 displays obj as its text.
				Message message = handler.obtainMessage();
				message.what = 3;
				message.obj = hint_cut_url;
				handler.sendMessage(message);
			}
		}
		// This runs for every cut value, including values other than 0 and 1, which change only
		// service_cut.
		has_get_related = false;
	}

	/////////////////////检测网络////////////////////////
	public static boolean checkNetWorkInfo(Context context){
		//检查网络情况
		if(StaticParameter.appid.equalsIgnoreCase("9802") || StaticParameter.appid.equalsIgnoreCase("9006") || StaticParameter.appid.equalsIgnoreCase("9007")){
			// For the three listed appid values the check is skipped and a connection is always
			// reported.
			return true;
		}
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The method returns false only when both mobile and Wi-Fi are DISCONNECTED, DISCONNECTING
		// or UNKNOWN. CONNECTING or SUSPENDED on either side counts as usable, and a null manager
		// also yields true.
		if(conMan!=null){
			NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// On a device where getNetworkInfo returns null for one type, such as one with no
			// mobile radio, the method answers true without checking the other type.
			if(mobileInfo == null || wifiInfo == null){
				return true;
			}
			
		// 检查网络连接
			NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState(); // 3G网络
			NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); // wifi
			
			if ((mobile == NetworkInfo.State.DISCONNECTED || mobile == NetworkInfo.State.DISCONNECTING || mobile == NetworkInfo.State.UNKNOWN)
					&& (wifi == NetworkInfo.State.DISCONNECTED || wifi == NetworkInfo.State.DISCONNECTING || wifi == NetworkInfo.State.UNKNOWN)) {		
				return false;
			}
		}
		return true;
	  }	

	
	
	//获取简化的网络联接方式
	public static String getNetWorkAccess(Context context){
		// 检查网络情况
		NetworkInfo.State mobile = null;
		NetworkInfo.State wifi = null;
		// The same three appid values short-circuit to "UNKNOWN" before the system service is
		// queried.
		if(StaticParameter.appid.equalsIgnoreCase("9802") ||StaticParameter.appid.equalsIgnoreCase("9006") || StaticParameter.appid.equalsIgnoreCase("9007")){
			return "UNKNOWN";
		}
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// A null NetworkInfo leaves its state null, and null never equals CONNECTED, so that type
		// falls through.
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(mobileInfo!=null){
			mobile = mobileInfo.getState(); // 3G网络
		}
		NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(wifiInfo!=null){
			wifi = wifiInfo.getState(); // wifi
		}
		
		// Mobile is tested first, so a device with both mobile and Wi-Fi connected gets the mobile
		// result, the string "WLAN". Wi-Fi alone gives "WIFI".
		if(mobile == NetworkInfo.State.CONNECTED){
			return "WLAN";
		} else if(wifi == NetworkInfo.State.CONNECTED){
			return "WIFI";
		} else {
			return "UNKNOWN";
		}		
	}	
	
	
	/**
	 * The handler is created at class initialization with the no-argument constructor, so it binds
	 * to the Looper of the thread that first touches StaticParameter. Messages from the worker
	 * threads are handled there. Codes 1 and 2 toast the current network_error_toast or
	 * get_act_count_fail, code 3 toasts msg.obj, and any other code does nothing.
	 */
	public static Handler handler = new Handler(){
		@Override
	    public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(_context,StaticParameter.network_error_toast, Toast.LENGTH_LONG).show();  						
				break;
			case 2:
				Toast.makeText(_context,StaticParameter.get_act_count_fail, Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(_context,String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}	        
			super.handleMessage(msg);
		}
		
	};

////////////////////////// 自动切换网络检测 HTTP 第一个地址 //////////////////////////
	public static void AutoNetWorkCheck(final BoyaaCallBack callback){
		// The HTTP calls block, so they run on a new thread. The callback is therefore invoked on
		// that worker thread, not the caller's.
		new Thread(){
            public void run(){
            	StaticParameter.isNetWorkRight = false;
            	HttpURLConnection conn = null;
            	InputStream inputStream = null;
            	HttpURLConnection sec_conn = null;

				try {
					BoyaaAPI boyaaAPI = BoyaaAPI.getInstance(_context);
					BoyaaAPI.BoyaaData serialData = boyaaAPI.getBoyaaData(_context);
					// For example, with huodongUrl B, huodongAPI P and serialized data S, the
					// request goes to the plain concatenation B + P + S.
					String address =  StaticParameter.huodongUrl + huodongAPI + serialData.getSerializeUrl();
					URL url = new URL(address);
					if(StaticParameter.isNeedHttpProxy){
			        	conn = HttpProxy.getProxyHttpUrlConnection(url, StaticParameter.http_proxyHost, StaticParameter.http_proxyPort);
					} else {
						conn = (HttpURLConnection) url.openConnection();
					}
					LogUtil.d("第一个活动地址::" + StaticParameter.huodongUrl + huodongAPI + serialData.getSerializeUrl());
					conn.setRequestMethod("GET");
	                // A non-200 first reply never sets the flag. The fallback only refreshes
	                // huodongUrl from the JSON "index_url" value plus "&", so the callback still
	                // receives false, and the new base is used by the next check that reads
	                // huodongUrl.
	                if(conn.getResponseCode()!= 200){
	                	String inetAddress = StaticParameter.SecondUrl;
                		URL inetUrl = new URL(inetAddress);
                		if(StaticParameter.isNeedHttpProxy){
                			sec_conn = HttpProxy.getProxyHttpUrlConnection(inetUrl, StaticParameter.http_proxyHost, StaticParameter.http_proxyPort);
						} else {
							sec_conn = (HttpURLConnection) inetUrl.openConnection();
						}
                		sec_conn.setRequestMethod("GET");
                		// When the fallback reply is not 200 or lacks "index_url", huodongUrl
                		// keeps its old value.
                		if(sec_conn.getResponseCode()==200){
	                		inputStream = sec_conn.getInputStream();	                		
			                byte data [] = convertIsToByteArray(inputStream);
			                // The no-argument String constructor decodes with the platform default
			                // charset, which is UTF-8 on Android.
			                String json = new String(data);
			                JSONObject obj = new JSONObject(json);
			                if(obj.has("index_url")){
			                	StaticParameter.huodongUrl = obj.getString("index_url") + "&";
			                }
                		}
	                }else{            	
	                	StaticParameter.isNetWorkRight = true;	
	                }  	   	                	
				} catch (Exception e) {
					// Any exception on the first request, such as a malformed address or an I/O
					// error, leads to the same fallback. Errors inside the fallback are swallowed,
					// so control still reaches the callback with false.
					try {
						String inetAddress = StaticParameter.SecondUrl;
                		URL inetUrl = new URL(inetAddress);
                		if(StaticParameter.isNeedHttpProxy){
                			sec_conn = HttpProxy.getProxyHttpUrlConnection(inetUrl, StaticParameter.http_proxyHost, StaticParameter.http_proxyPort);
						} else {
							sec_conn = (HttpURLConnection) inetUrl.openConnection();
						}
                		sec_conn.setRequestMethod("GET");
                		if(sec_conn.getResponseCode()==200){
	                		inputStream = sec_conn.getInputStream();	                		
			                byte data [] = convertIsToByteArray(inputStream);
			                String json = new String(data);
			                JSONObject obj = new JSONObject(json);
			                if(obj.has("index_url")){
			                	StaticParameter.huodongUrl = obj.getString("index_url") + "&";
			                }
                		}
					} catch (Exception e2) {
					}
				}
                // Both the success path and the fallback path end here. The callback receives the
                // shared flag, not a local value.
                callback.execute(StaticParameter.isNetWorkRight);
            }
		}.start();
	}
	
	
	/**
	 * This is the single-address variant with no fallback. A non-200 reply or any exception posts
	 * message 1, so the handler toasts network_error_toast, and the callback gets false.
	 */
	public static void AutoNetWorkCheck2(final BoyaaCallBack callback){
		new Thread(){
            public void run(){
            	StaticParameter.isNetWorkRight = false;
            	HttpURLConnection conn = null;

				try {
					BoyaaAPI boyaaAPI = BoyaaAPI.getInstance(_context);
					BoyaaAPI.BoyaaData serialData = boyaaAPI.getBoyaaData(_context);
					String address =  StaticParameter.huodongUrl + huodongAPI + serialData.getSerializeUrl();
					URL url = new URL(address);
					if(StaticParameter.isNeedHttpProxy){
			        	conn = HttpProxy.getProxyHttpUrlConnection(url, StaticParameter.http_proxyHost, StaticParameter.http_proxyPort);
					} else {
						conn = (HttpURLConnection) url.openConnection();
					}
					LogUtil.d("第二个活动地址:" + StaticParameter.huodongUrl + huodongAPI + serialData.getSerializeUrl());
					conn.setRequestMethod("GET");
	                if(conn.getResponseCode()!= 200){
	                    Message message = new Message();
	                    message.what = 1;
		            	handler.sendMessage(message);
	                }else{            	
	                	StaticParameter.isNetWorkRight = true;	
	                }  	   	                	
				} catch (Exception e) {
					Message message = new Message();
                    message.what = 1;
	            	handler.sendMessage(message);
				}
                callback.execute(StaticParameter.isNetWorkRight);
            }
		}.start();
	}


	//////////////////////自动切换活动计数器检查/////////////////////////
	
	public static void AutoHuodongCountCheck(final BoyaaCallBack callback){
		new Thread(){
            public void run(){
            	StaticParameter.isCountRight = false;
            	HttpURLConnection conn = null;
            	InputStream inputStream = null;
                // The count address is started before the try block, and the serialized data is
                // appended inside it. The exception path does not use it again.
                String address =  StaticParameter.huodongCountUrl + huodongAPI;
                HttpURLConnection sec_conn = null;
                try {
                	BoyaaAPI boyaaAPI = BoyaaAPI.getInstance(_context);
					BoyaaAPI.BoyaaData serialData = boyaaAPI.getBoyaaData(_context);
					address = address  + serialData.getSerializeUrl();	
					URL url = new URL(address);
					if(StaticParameter.isNeedHttpProxy){
			        	conn = HttpProxy.getProxyHttpUrlConnection(url, StaticParameter.http_proxyHost, StaticParameter.http_proxyPort);
					} else {
						conn = (HttpURLConnection) url.openConnection();
					}
					LogUtil.d("第一个数量地址:" + StaticParameter.huodongCountUrl + huodongAPI + serialData.getSerializeUrl());
					conn.setRequestMethod("GET");
	                // This mirrors AutoNetWorkCheck: a non-200 reply leaves isCountRight false and
	                // tries SecondUrl. On HTTP 200 the reply's "act_push" value plus "&" replaces
	                // huodongCountUrl.
	                if(conn.getResponseCode()!= 200){
	                	String inetAddress = StaticParameter.SecondUrl;
                		URL inetUrl = new URL(inetAddress);
                		if(StaticParameter.isNeedHttpProxy){
                			sec_conn = HttpProxy.getProxyHttpUrlConnection(inetUrl, StaticParameter.http_proxyHost, StaticParameter.http_proxyPort);
						} else {
							sec_conn = (HttpURLConnection) inetUrl.openConnection();
						}
                		sec_conn.setRequestMethod("GET");
                		if(sec_conn.getResponseCode()==200){
	                		inputStream = sec_conn.getInputStream();	                		
			                byte data [] = convertIsToByteArray(inputStream);
			                String json = new String(data);
			                JSONObject obj = new JSONObject(json);
			                if(obj.has("act_push")){
			                	StaticParameter.huodongCountUrl = obj.getString("act_push") + "&";
			                }
                		}
	                }else{            	
	                	StaticParameter.isCountRight = true;	
	                }  	   	                	
				} catch (Exception e) {
					// Exceptions on the first request take the same fallback. Errors inside it are
					// swallowed, so the callback still runs with false.
					try {
						String inetAddress = StaticParameter.SecondUrl;
                		URL inetUrl = new URL(inetAddress);
                		if(StaticParameter.isNeedHttpProxy){
                			sec_conn = HttpProxy.getProxyHttpUrlConnection(inetUrl, StaticParameter.http_proxyHost, StaticParameter.http_proxyPort);
						} else {
							sec_conn = (HttpURLConnection) inetUrl.openConnection();
						}
                		sec_conn.setRequestMethod("GET");
                		if(sec_conn.getResponseCode()==200){
	                		inputStream = sec_conn.getInputStream();	                		
			                byte data [] = convertIsToByteArray(inputStream);
			                String json = new String(data);
			                JSONObject obj = new JSONObject(json);
			                if(obj.has("act_push")){
			                	StaticParameter.huodongCountUrl = obj.getString("act_push") + "&";
			                }
                		}
					} catch (Exception e2) {
					}
				}
                callback.execute(StaticParameter.isCountRight);
            }
		}.start();
	}
	
	/**
	 * This is the single-address count variant. A non-200 reply or any exception posts message 2,
	 * so the handler toasts get_act_count_fail, and the callback gets false.
	 */
	public static void AutoHuodongCountCheck2(final BoyaaCallBack callback){
		new Thread(){
            public void run(){
            	StaticParameter.isCountRight = false;
            	HttpURLConnection conn = null;
                String address =  StaticParameter.huodongCountUrl  + huodongAPI;
                try {
                	BoyaaAPI boyaaAPI = BoyaaAPI.getInstance(_context);
					BoyaaAPI.BoyaaData serialData = boyaaAPI.getBoyaaData(_context);
					address = address  + serialData.getSerializeUrl();
					URL url = new URL(address);
										
					if(StaticParameter.isNeedHttpProxy){
			        	conn = HttpProxy.getProxyHttpUrlConnection(url, StaticParameter.http_proxyHost, StaticParameter.http_proxyPort);
					} else {
						conn = (HttpURLConnection) url.openConnection();
					}
					LogUtil.d("第二个数量地址:" + StaticParameter.huodongCountUrl + huodongAPI + serialData.getSerializeUrl());
					conn.setRequestMethod("GET");
	                if(conn.getResponseCode()!= 200){
	                	Message message = new Message();
		            	message.what = 2;
		            	handler.sendMessage(message);	                	
	                }else{            	
	                	StaticParameter.isCountRight = true;	
	                }  	   	                	
				} catch (Exception e) {
					Message message = new Message();
	            	message.what = 2;
	            	handler.sendMessage(message);	
				}
                callback.execute(StaticParameter.isCountRight);
            }
		}.start();
	}
	
	/**
	 * The method copies the stream in 1024-byte chunks until read returns -1, then closes the
	 * stream. An empty stream gives an empty array. On an IOException the bytes read so far are
	 * returned, and close is reached only when reading completes.
	 */
	public static byte[] convertIsToByteArray(InputStream inputStream){  
		  ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		  byte[] buffer = new byte[1024];  
		  int length = 0;  
		  try {
			 while((length = inputStream.read(buffer)) != -1) {  
				 baos.write(buffer, 0, length);  
			 }  
		  	 inputStream.close();
			 baos.flush();  
		  } catch (IOException e) {  
			e.printStackTrace();  
		  }  		 
		  return baos.toByteArray();  
	}
}
