/*
 * Static logging wrappers that forward to android.util.Log only while StaticParameter.isDebug is
 * true. The flag is checked on every call, and messages are dropped when it is false.
 */
package com.solmelor.common;

import android.util.Log;

import com.solmelor.data.StaticParameter;

public class LogUtil {

	/**
	 * Tag used by the overloads that take only a message.
	 */
	public static final String TAG = "way";

	/**
	 * Private and throwing, so the class is used only through its static methods, even by
	 * reflection.
	 */
	private LogUtil() {
		/* cannot be instantiated */
		throw new UnsupportedOperationException("cannot be instantiated");
	}


	public static void i(String msg) {
		if(StaticParameter.isDebug){
			Log.i(TAG, msg);
		}
	}

	public static void d(String msg) {
		if(StaticParameter.isDebug){
			Log.d(TAG, msg);
		}
	}

	public static void e(String msg) {
		if(StaticParameter.isDebug){
			Log.e(TAG, msg);
		}
	}

	public static void v(String msg) {
		if(StaticParameter.isDebug){
			Log.v(TAG, msg);
		}
	}
	
	public static void i(String tag,String msg) {
		if(StaticParameter.isDebug){
			Log.i(tag, msg);
		}
	}

	public static void d(String tag,String msg) {
		if(StaticParameter.isDebug){
			Log.d(tag, msg);
		}
	}

	public static void e(String tag,String msg) {
		if(StaticParameter.isDebug){
			Log.e(tag, msg);
		}
	}

	public static void v(String tag,String msg) {
		if(StaticParameter.isDebug){
			Log.v(tag, msg);
		}
	}

}
