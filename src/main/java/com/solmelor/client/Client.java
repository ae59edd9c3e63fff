package com.solmelor.client;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.solmelor.data.BoyaaAPI;
import com.solmelor.data.StaticParameter;

import java.lang.reflect.Method;

/**
 * 页面的 client JavaScript 接口，也是 SDK 把数据交给游戏的出口。
 */
public class Client {
	/** "number" gives the input dialog the phone keypad */
	public static String inputtype = "text";

	private Activity context;

	public Client(Activity context) {
		this.context = context;
	}

	/**
	 * Hands the JSON to the game's call_lua class through call_lua_method, as SendLua does.
	 */
	@JavascriptInterface
	public void goTo(String json) {
		try {
			Class luaClass = Class.forName(StaticParameter.call_lua);
			Method method = luaClass.getMethod(StaticParameter.call_lua_method, String.class, String.class);
			method.invoke(luaClass.newInstance(), StaticParameter.current_calllua_type, json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the open activity window; page scripts call it off the UI thread.
	 */
	@JavascriptInterface
	public void close(final int anim_out) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				BoyaaAPI.getInstance(context).dismiss(anim_out);
			}
		});
	}
}
