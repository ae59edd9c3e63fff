/*
 * Drives the SDK's dialogs under Robolectric and checks their sizes, visible views, buttons and
 * key handling. Each test calls start with an app id, which several dialogs branch on, and then
 * either builds a dialog itself or opens a window whose loading dialog it reads back from
 * ShadowDialog. Views are found by type with views, and a window's closing is checked through
 * PopupwindowManager by its id, waited for with await. StaticParameter and Client fields are
 * global, so each test sets the screen size, appid or input type it needs before the dialog is
 * built.
 */
package com.solmelor.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmelor.SdkTest;
import com.solmelor.client.Client;
import com.solmelor.data.StaticParameter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The dialogs and views a game or the windows use. */
public class DialogTest extends SdkTest {

	/**
	 * True while PopupwindowManager still holds a window under this id; a closed window is
	 * expected to be gone from it, so tests wait on !open(id).
	 */
	private static boolean open(int id) {
		return PopupwindowManager.getInstance().getPopupWindow(id) != null;
	}

	@Test
	public void loadingDialogLaysOutForEachScreenWidthAndApp() throws Exception {
		start("1");
		// Expected sizes for ordinary apps, one row per screen row; at 1280x720, for example, the
		// dialog must be 256x172.
		int[][] screens = { { 800, 480 }, { 1280, 720 }, { 1920, 1080 }, { 2560, 1440 } };
		int[][] sizes = { { 142, 98 }, { 256, 172 }, { 455, 309 }, { 714, 516 } };
		// For app 1001 the dialog is as wide as the screen, and its height is the entry scaled by
		// screen height over 720 with integer division: at 800x480, 66*480/720 = 44; at 1920x1080,
		// 139*1080/720 = 208.
		int[] heights1001 = { 66, 93, 139, 200 };
		for (int i = 0; i < screens.length; i++) {
			// Set before show, since the expected size changes with these global fields.
			StaticParameter.screen_width = screens[i][0];
			StaticParameter.screen_height = screens[i][1];
			for (String appid : new String[] { "1", "9302", "1001" }) {
				StaticParameter.appid = appid;
				BoyaaProgressDialog dialog = BoyaaProgressDialog.show(activity, "loading");
				assertTrue(dialog.isShowing());
				WindowManager.LayoutParams size = dialog.getWindow().getAttributes();
				// The content frame's first child is the dialog's own root layout.
				View layout = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
				List<ImageView> images = views(layout, ImageView.class);
				if (appid.equals("1001")) {
					assertEquals(screens[i][0], size.width);
					assertEquals(heights1001[i] * screens[i][1] / 720, size.height);
					assertTrue(showsImage(images.get(0)));
				} else {
					assertEquals(sizes[i][0], size.width);
					assertEquals(sizes[i][1], size.height);
					// Other apps use a RelativeLayout with four children, the fourth being the
					// tips text, which app 9302 hides and the others show.
					assertEquals(4, ((RelativeLayout) layout).getChildCount());
					TextView tips = (TextView) ((RelativeLayout) layout).getChildAt(3);
					assertEquals(appid.equals("9302") ? View.GONE : View.VISIBLE, tips.getVisibility());
					assertEquals(View.VISIBLE, views(layout, Button.class).get(0).getVisibility());
				}
				// Dismissed so that each appid and screen pair is checked on a freshly shown
				// dialog.
				dialog.dismiss();
			}
		}
	}

	@Test
	public void loadingDialogCancelAndBackKeyCloseTheOpenWindow() throws Exception {
		start("1");
		// related needs a related_url, and the rate is set above the two related opens this loop
		// makes, with the cache cleared first, so neither open is held back the way WindowTest's
		// rate of 1 holds back a second one.
		StaticParameter.related_url = "http://127.0.0.1:9/?m=activities&p=related&";
		StaticParameter.act_push_rate = 9;
		data.clearRelatedCache();
		// Each opener pairs with the window id at the same index: display opens 11, related 12,
		// the framed SingleDisplay 13 and the full-screen one 14.
		Runnable[] openers = { () -> api.display(), () -> api.related(0),
				() -> api.SingleDisplay("http://127.0.0.1:9/a", false), () -> api.SingleDisplay("http://127.0.0.1:9/b", true) };
		int[] ids = { 11, 12, 13, 14 };
		for (int i = 0; i < ids.length; i++) {
			final int id = ids[i];
			// Each window is closed both ways in turn: by the loading dialog's first button and by
			// a back-key press on that dialog.
			for (boolean backKey : new boolean[] { false, true }) {
				openers[i].run();
				opened(id);
				assertTrue(loadingShown());
				// Taken as the latest dialog, which is the loading dialog the opener has just
				// shown.
				BoyaaProgressDialog loading = (BoyaaProgressDialog) ShadowDialog.getLatestDialog();
				if (backKey) {
					loading.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				} else {
					views(loading.getWindow().getDecorView(), Button.class).get(0).performClick();
				}
				// Closing the loading dialog must also take the window out of PopupwindowManager
				// and leave the dialog hidden.
				await(() -> !open(id));
				assertFalse(loading.isShowing());
			}
		}
	}

	@Test
	public void loadingDialogHidesItsViews() throws Exception {
		start("1");
		BoyaaProgressDialog dialog = BoyaaProgressDialog.show(activity, "loading");
		// setVisible(false) hides both the root layout and its button; setVisible(true) brings the
		// root back.
		dialog.setVisible(false);
		View layout = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(View.GONE, layout.getVisibility());
		assertEquals(View.GONE, views(layout, Button.class).get(0).getVisibility());
		dialog.setVisible(true);
		assertEquals(View.VISIBLE, layout.getVisibility());
	}

	@Test
	public void tvLoadingDialogShowsAndItsBackKeyClosesTheWindow() throws Exception {
		// Under app 9802 the TV loading dialog at 1280x720 is 238x162 and shows its image.
		start("9802");
		StaticParameter.screen_width = 1280;
		StaticParameter.screen_height = 720;
		BoyaaProgressDialogTV plain = new BoyaaProgressDialogTV(activity);
		plain.show();
		assertEquals(238, plain.getWindow().getAttributes().width);
		assertEquals(162, plain.getWindow().getAttributes().height);
		assertTrue(showsImage(views(plain.getWindow().getDecorView(), ImageView.class).get(0)));
		plain.dismiss();

		api.display();
		opened(11);
		// Found by type and showing state among all shown dialogs rather than taken as the latest
		// one.
		BoyaaProgressDialogTV loading = (BoyaaProgressDialogTV) ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof BoyaaProgressDialogTV && d.isShowing()).findFirst().get();
		loading.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		await(() -> !open(11));
	}

	@Test
	public void inputDialogHandsBackTheTextOrTheCancel() throws Exception {
		start("1");
		List<String> calls = new ArrayList<String>();
		BoyaaInputDialog.InputDialog callback = new BoyaaInputDialog.InputDialog() {
			public void CallBack(String content) {
				calls.add("ok " + content);
			}

			public void CancelBack() {
				calls.add("cancel");
			}
		};
		// return_content seeds the field; the first button reports the typed text through CallBack
		// and the second reports CancelBack, so calls records both in click order.
		View view = new BoyaaInputDialog.Builder(activity, new JSONObject("{\"return_content\":\"12\"}"))
				.setPositiveButton("OK").setNegativeButton("Cancel").setCallback(callback).create();
		EditText field = views(view, EditText.class).get(0);
		// Masking with TYPE_MASK_CLASS compares only the input class and ignores any variation or
		// flags set on the field.
		assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType() & InputType.TYPE_MASK_CLASS);
		field.setText("345");
		views(view, Button.class).get(0).performClick();
		views(view, Button.class).get(1).performClick();
		assertEquals("[ok 345, cancel]", calls.toString());

		// Client.inputtype is global: "number" makes the field phone-class, and it is set back to
		// "text" so later tests get text input.
		Client.inputtype = "number";
		view = new BoyaaInputDialog.Builder(activity, new JSONObject("{\"return_content\":\"\"}")).create();
		assertEquals(InputType.TYPE_CLASS_PHONE, views(view, EditText.class).get(0).getInputType());
		Client.inputtype = "text";
	}

	@Test
	public void confirmDialogShowsUntilOk() throws Exception {
		start("1");
		BoyaaConfirmDialog confirm = new BoyaaConfirmDialog(activity);
		confirm.set_title("Title");
		confirm.set_content("Message");
		confirm.show();
		// is_showing is a static flag that the dialog sets while shown and that OK or back clears.
		assertTrue(BoyaaConfirmDialog.is_showing);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Message", shadowOf(shown).getMessage().toString());
		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets any work the click posted run before the flags are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shown.isShowing() || BoyaaConfirmDialog.is_showing);

		confirm.show();
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(BoyaaConfirmDialog.is_showing);
	}

	@Test
	public void weChatDialogOpensTheDownloadPageOnOkOnly() throws Exception {
		start("1");
		WXConfirmDialog ask = new WXConfirmDialog(activity);
		ask.set_title("WeChat");
		ask.set_content("Get WeChat?");
		ask.show();
		// Cancel starts no activity; only OK starts an ACTION_VIEW intent whose address begins
		// with the WeChat site.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());

		ask.show();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().startsWith("http://weixin.qq.com/"));
	}
}
