/*
 * Tests helper parts of the SDK on top of SdkTest's reset of the statics. The areas covered are QQ
 * share results handed to the game class, a layout built from a JSON asset and the background
 * drawables, the numbered window animations, and logging that is gated on debug. The first three
 * tests call start so that the activity and the SDK's data exist.
 */
package com.solmelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmelor.base.BoyaaInputBitmap;
import com.solmelor.base.JSONParseLayout;
import com.solmelor.client.share.QQShared;
import com.solmelor.common.AnimationExecuter;
import com.solmelor.common.LogUtil;
import com.solmelor.data.StaticParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** QQ sharing, JSON layouts, animations and logging. */
public class HelpersTest extends SdkTest {

	@Test
	public void qqShareResultReachesTheGameWhenAsked() {
		start("1");
		data.set_qq_app_id("1101");
		data.set_qqshare_callback(true);
		// With an app id set and the callback switched on, a share that has a title reaches the
		// game as JSON with target share, the desc and result true.
		new QQShared("qq", "Title", "Text", "http://127.0.0.1:9/s", "[\"http://127.0.0.1:9/a.png\"]").run();
		assertEquals("lua {\"target\":\"share\",\"desc\":\"qq\",\"result\":true}", Game.received.get(0));
		// A qzone share with an empty title and an empty image list is reported to the game as
		// false.
		new QQShared("qzone", "", "Text", "http://127.0.0.1:9/s", "[]").run();
		assertEquals("lua {\"target\":\"share\",\"desc\":\"qzone\",\"result\":false}", Game.received.get(1));

		// Neither a share with the callback off nor one with no QQ app id reaches the game, so the
		// count stays at the two calls above.
		data.set_qqshare_callback(false);
		new QQShared("qq", "Title", "Text", "http://127.0.0.1:9/s", "[]").run();
		data.set_qqshare_callback(true);
		data.set_qq_app_id(null);
		new QQShared("qq", "Title", "Text", "http://127.0.0.1:9/s", "[]").run();
		assertEquals(2, Game.received.size());
	}

	@Test
	public void jsonLayoutBuildsItsViewsAndTheBackgroundsLoad() {
		start("1");
		// The loading layout asset gives four children: an image at 1, a button at 2 and the
		// loading text at 3.
		RelativeLayout layout = (RelativeLayout) new JSONParseLayout(activity).decodeJSONLayout("res/03/loading.json");
		assertEquals(4, layout.getChildCount());
		assertTrue(showsImage((ImageView) layout.getChildAt(1)));
		assertTrue(layout.getChildAt(2) instanceof Button);
		assertEquals("加载中...", ((TextView) layout.getChildAt(3)).getText().toString());
		// Each background and button getter must return a bitmap drawable whose asset image
		// actually decoded.
		for (Drawable image : new Drawable[] { JSONParseLayout.getHuodongLayoutBG(), JSONParseLayout.getSubHuodongLayoutBG(),
				JSONParseLayout.getCancelButton(), JSONParseLayout.getRelatedCancelButton(), JSONParseLayout.getHuodongLayoutTop() }) {
			assertNotNull(((BitmapDrawable) image).getBitmap());
		}
		// The input dialog background is the offset-drawing drawable rather than a plain bitmap.
		assertTrue(JSONParseLayout.getInputDialogBG() instanceof BoyaaInputBitmap);
	}

	@Test
	public void animationsRunWithTheirListener() {
		start("1");
		// A fixed screen size gives the scaled translation checked below a known value.
		StaticParameter.screen_width = 1920;
		StaticParameter.screen_height = 1080;
		View view = new View(activity);
		activity.setContentView(view);
		List<String> events = new ArrayList<String>();
		// Runs ids -1 through 6, including one below the range; each one must still call
		// onAnimationStart.
		for (int id = -1; id <= 6; id++) {
			final int animation = id;
			AnimationExecuter.execute(activity, id, view, new AnimationExecuter.AnimSimpleListener() {
				@Override
				public void onAnimationStart(Animation a) {
					events.add("start " + animation);
				}
			});
			// 600 ms of main-looper time lets each animation start before the next one runs.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			assertTrue(events.contains("start " + id));
		}
		// 6 moves from 15 to -82 of 720 design pixels, scaled to the screen's height
		Transformation end = new Transformation();
		// Samples animation 6 at 500 ms after its start; -82 * 1080 / 720 = -123 pixels, allowed
		// to be off by 0.5.
		Animation six = AnimationExecuter.animation.get(6);
		six.getTransformation(six.getStartTime() + 500, end);
		float[] values = new float[9];
		end.getMatrix().getValues(values);
		assertEquals(-82 * 1080 / 720, values[Matrix.MTRANS_Y], 0.5f);
	}

	@Test
	public void logsOnlyInDebug() {
		// Logged before isDebug is turned on, so this line must not appear.
		LogUtil.d("hidden");
		StaticParameter.isDebug = true;
		LogUtil.e("tag", "shown");
		// Exactly one entry in total: the debug-time error. Summing both tags counts it whichever
		// tag it is logged under.
		assertEquals(1, ShadowLog.getLogsForTag("tag").size() + ShadowLog.getLogsForTag(LogUtil.TAG).size());
	}
}
