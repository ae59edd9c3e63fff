package com.solmelor.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.solmelor.data.BoyaaAPI;
import com.solmelor.data.StaticParameter;
import com.solmelor.stub.OpsServer;
import com.solmelor.window.HuodongPopuWindow;
import com.solmelor.window.PopupwindowManager;
import com.solmelor.window.SubHuodongPopuWindow;

import java.io.File;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example on Robolectric against the stand-in server, which serves the data file named
 * by -Dops.data (README).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		// The -Dops.data property picks the data file; without it the bundled stub data is used.
		File data = new File(System.getProperty("ops.data", "stubs/server/ops-data.json"));
		try (OpsServer server = new OpsServer(data, 0)) {
			System.out.println("stand-in server at " + server.base() + " serving " + data);
			// Must be set before the activity is built, because onCreate copies it into the SDK's
			// url and StartUrl.
			ExampleActivity.server = server.base();
			ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();

			WebView centre = waitFor(() -> {
				HuodongPopuWindow window = (HuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(11);
				return window == null || shadowOf(window.getHelpWebView()).getLastLoadedUrl() == null ? null
						: window.getHelpWebView();
			});
			// Window 12 is opened from related_url, so the test also waits until that address is
			// non-null.
			waitFor(() -> StaticParameter.related_url);
			System.out.println("activity centre loaded: " + shadowOf(centre).getLastLoadedUrl());

			// Closes the centre as the player would; the window 12 awaited next is expected to
			// come from the example's close callback calling related(0).
			BoyaaAPI.getInstance(activity).dismiss(0);
			WebView pushed = waitFor(() -> {
				SubHuodongPopuWindow window = (SubHuodongPopuWindow) PopupwindowManager.getInstance().getPopupWindow(12);
				return window == null ? null : window.getHelpWebView();
			});
			System.out.println("pushed activity loaded: " + shadowOf(pushed).getLastLoadedUrl());
		}
	}

	/** Runs the main looper, letting the SDK's threads work, until the value is there. */
	private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
		// Polls every 20 ms for up to 10 s of wall time; a value that stays null ends in the
		// exception below.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (value.get() != null) return value.get();
		}
		throw new IllegalStateException("the example did not get there in 10 s");
	}
}
