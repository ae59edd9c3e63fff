package com.solmelor.base;

import android.content.Context;

import com.solmelor.data.StaticParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 强推次数缓存：每个 appid_act_push_id 一个文件。Like JSONParseLayout, the context is static:
 * construct an instance before the static calls.
 */
public class FileCache {
	static Context _context;

	public FileCache(Context context) {
		_context = context;
	}

	private static File file(String name) {
		return new File(_context.getCacheDir(), name);
	}

	private static File pushFile() {
		return file(StaticParameter.appid + "_" + StaticParameter.act_push_id);
	}

	/**
	 * The file's text, or null where there is none.
	 */
	public String getStringFile(String name) {
		File file = file(name);
		if (!file.exists()) {
			return null;
		}
		try {
			return new String(StaticParameter.convertIsToByteArray(new FileInputStream(file)), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean writeToPushFile(String count, String year, String month, String day) {
		try (FileOutputStream out = new FileOutputStream(pushFile())) {
			JSONObject json = new JSONObject();
			json.put("count", count).put("year", year).put("month", month).put("day", day);
			out.write(json.toString().getBytes("UTF-8"));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Removes the push counter, so the related page may show again.
	 */
	public static boolean clearRelatedCache() {
		File file = pushFile();
		return !file.exists() || file.delete();
	}
}
