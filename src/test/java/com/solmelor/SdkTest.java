package com.solmelor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.solmelor.common.AnimationExecuter;
import com.solmelor.data.BoyaaAPI;
import com.solmelor.data.StaticParameter;
import com.solmelor.window.BoyaaProgressDialog;
import com.solmelor.window.HuodongPopuWindow;
import com.solmelor.window.PopupwindowManager;
import com.solmelor.window.SubHuodongPopuWindow;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the SDK as a game does: from an Activity on the main thread. The SDK keeps its state in
 * statics, so each test starts from the values they had before the first test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
	private static Map<Field, Object> initial;

	protected Activity activity;
	protected BoyaaAPI api;
	protected BoyaaAPI.BoyaaData data;

	/** The game's side: the class the SDK finds by set_lua_class and calls by set_lua_method. */
	public static class Game {
		public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

		public void call(String type, String json) {
			received.add(type + " " + json);
		}
	}

	@Before
	public void resetSdk() throws Exception {
		if (initial == null) {
			initial = new HashMap<Field, Object>();
			for (Class<?> c : new Class<?>[] { StaticParameter.class, BoyaaAPI.class, BoyaaAPI.BoyaaData.class }) {
				for (Field f : c.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
						f.setAccessible(true);
						initial.put(f, f.get(null));
					}
				}
			}
		}
		for (Map.Entry<Field, Object> e : initial.entrySet()) {
			e.getKey().set(null, e.getValue());
		}
		PopupwindowManager.release();
		AnimationExecuter.animation.clear();
		Game.received.clear();
	}

	/** Starts the SDK with every field finish() asks for, as a game would. */
	protected void start(String appid) {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		api = BoyaaAPI.getInstance(activity);
		data = api.getBoyaaData(activity);
		data.setAppid(appid);
		data.setSecret_key("key");
		data.setUrl("http://127.0.0.1:9");
		data.setMid("1");
		data.setApi("android");
		data.setVersion("1.0");
		data.setSitemid("7");
		data.setChanneID("88");
		data.setUsertype("1");
		data.setDeviceno("dev");
		data.set_lua_class(Game.class.getName());
		data.set_lua_method("call");
		data.set_current_lua_type("lua");
	}

	/** Runs the main looper until the condition holds, letting the SDK's threads work. */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected static String loaded(WebView webView) {
		return shadowOf(webView).getLastLoadedUrl();
	}

	/** The window under id once it is open, with its page loaded. */
	@SuppressWarnings("unchecked")
	protected static <T> T opened(int id) throws InterruptedException {
		await(() -> PopupwindowManager.getInstance().getPopupWindow(id) != null);
		Object window = PopupwindowManager.getInstance().getPopupWindow(id);
		await(() -> loaded(window instanceof HuodongPopuWindow ? ((HuodongPopuWindow) window).getHelpWebView()
				: ((SubHuodongPopuWindow) window).getHelpWebView()) != null);
		return (T) window;
	}

	protected static boolean loadingShown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof BoyaaProgressDialog && dialog.isShowing();
	}

	/** Whether the image view shows a decoded asset image. */
	protected static boolean showsImage(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
	}

	/** The views of a type under root, in layout order. */
	protected static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}
}
