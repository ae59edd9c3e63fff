/*
 * Opens the activity-centre window (id 11) or the related window (id 12) and drives what the page
 * inside it can do: key presses, link clicks, JavaScript prompts, console messages, load errors,
 * downloads, refresh and history. The page's WebViewClient, WebChromeClient, download listener and
 * JavaScript interface are reached through Robolectric shadows and called directly. Results are
 * read back as the last URL the WebView loaded, the latest toast, the next started activity or the
 * messages in Game.received. Calls that post to the main looper are followed by idling it or by
 * await before anything is checked.
 */
package com.solmelor.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.solmelor.SdkTest;
import com.solmelor.client.Client;
import com.solmelor.data.StaticParameter;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** What happens inside an open window and the TV app's dialog. */
public class InsideWindowTest extends SdkTest {

	/**
	 * Opens the centre window through display and returns its WebView; a test that has closed the
	 * window can call it again for a fresh one.
	 */
	private WebView centrePage() throws InterruptedException {
		api.display();
		return this.<HuodongPopuWindow>opened(11).getHelpWebView();
	}

	/** A key press as the page's key listener gets it (Robolectric's WebView does not pass keys on). */
	private static void press(WebView page, int keyCode) {
		// The key listener sits in View's private mListenerInfo, so it is read by reflection and
		// handed a key-down event; idling the looper then runs whatever the listener posted.
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "mListenerInfo"), "mOnKeyListener");
		keys.onKey(page, keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean open(int id) {
		return PopupwindowManager.getInstance().getPopupWindow(id) != null;
	}

	@Test
	public void backKeyGoesBackThenClosesOnTheSecondPressOrAtOnce() throws Exception {
		start("1");
		WebView page = centrePage();
		// With history, back goes back once and the window stays; without history, the first back
		// only shows close_webview_toast and the second closes the window.
		shadowOf(page).setCanGoBack(true);
		press(page, KeyEvent.KEYCODE_BACK);
		assertEquals(1, shadowOf(page).getGoBackInvocations());

		shadowOf(page).setCanGoBack(false);
		press(page, KeyEvent.KEYCODE_BACK);
		assertEquals(StaticParameter.close_webview_toast, ShadowToast.getTextOfLatestToast());
		assertTrue(open(11));
		press(page, KeyEvent.KEYCODE_BACK);
		await(() -> !open(11));

		// With close_by_oneClick set, a single back press closes a freshly opened window.
		api.set_close_by_oneClick(true);
		press(centrePage(), KeyEvent.KEYCODE_BACK);
		await(() -> !open(11));
	}

	@Test
	public void sdkBackButtonClosesTheWindow() throws Exception {
		start("1");
		// With set_huodong_isSDK_back on, the first ImageView under the page's root shows an
		// image, and clicking it closes the window.
		api.set_huodong_isSDK_back(true);
		WebView page = centrePage();
		ImageView back = views(page.getRootView(), ImageView.class).get(0);
		assertTrue(showsImage(back));
		back.performClick();
		await(() -> !open(11));
	}

	@Test
	public void tvDpadReachesPageJavascript() throws Exception {
		// Under app 9802 a D-pad key becomes a javascript: call on the page: left comes from the
		// page's key listener, while up and ascertain (for Enter) come from the dialog's
		// onKeyDown.
		start("9802");
		WebView page = centrePage();
		press(page, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("javascript:left('')", loaded(page));

		BoyaaWebViewDialog dialog = this.<HuodongPopuWindow>opened(11).dialog;
		assertTrue(dialog.isShowing());
		dialog.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		await(() -> "javascript:up('')".equals(loaded(page)));
		dialog.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		await(() -> "javascript:ascertain('')".equals(loaded(page)));

		// Back on the dialog follows the same two-press rule as on the page: a toast first, then
		// the close, which also hides the dialog.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(StaticParameter.close_webview_toast, ShadowToast.getTextOfLatestToast());
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		await(() -> !open(11));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void clientApiLinksCloseTheWindowAndReachTheGame() throws Exception {
		start("1");
		WebView page = centrePage();
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1:9/next");
		assertEquals("http://127.0.0.1:9/next", loaded(page));
		assertTrue(loadingShown());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://outside.example/page");
		assertEquals("http://127.0.0.1:9/next", loaded(page));
		assertEquals("http://outside.example/page", shadowOf(activity).getNextStartedActivity().getDataString());

		// A boyaa-client-api link closes its window and passes jump and jump_param to the game as
		// JSON, with from left out; the related window's bank link shows that a missing jump_param
		// arrives as an empty string.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "boyaa-client-api:?from=centre&jump=shop&jump_param=gold");
		await(() -> !open(11));
		assertEquals("lua {\"jump\":\"shop\",\"jump_param\":\"gold\"}", Game.received.get(0));

		StaticParameter.related_url = "http://127.0.0.1:9/?m=activities&p=related&";
		api.related(0);
		WebView related = this.<SubHuodongPopuWindow>opened(12).getHelpWebView();
		shadowOf(related).getWebViewClient().shouldOverrideUrlLoading(related, "http://outside.example/push");
		assertEquals("http://outside.example/push", shadowOf(activity).getNextStartedActivity().getDataString());
		// The outside push link leaves the related page on its address under related_url.
		assertTrue(loaded(related).startsWith(StaticParameter.related_url));
		shadowOf(related).getWebViewClient().shouldOverrideUrlLoading(related, "boyaa-client-api:?from=push&jump=bank");
		await(() -> !open(12));
		assertEquals("lua {\"jump\":\"bank\",\"jump_param\":\"\"}", Game.received.get(1));
	}

	@Test
	public void promptReturnsTheTypedTextToThePage() throws Exception {
		start("1");
		WebView page = centrePage();
		AtomicReference<String> answer = new AtomicReference<String>();
		// The result's callback stores the string the prompt returns, so answer holds what the
		// page receives back.
		JsPromptResult result = new JsPromptResult(r -> answer.set(((JsPromptResult) r).getStringResult()));
		// A prompt message that is JSON with return_content, return_name and return_method opens
		// the input dialog, seeded with return_content.
		shadowOf(page).getWebChromeClient().onJsPrompt(page, "", "",
				"{\"return_content\":\"old\",\"return_name\":\"nick\",\"return_method\":\"setNick\"}", result);
		Dialog input = ShadowDialog.getLatestDialog();
		EditText field = views(input.getWindow().getDecorView(), EditText.class).get(0);
		assertEquals("old", field.getText().toString());
		field.setText("Sol'melor");
		views(input.getWindow().getDecorView(), Button.class).get(0).performClick();
		await(() -> String.valueOf(loaded(page)).startsWith("javascript:setNick"));
		// After OK, the page's return_method is called with return_content replaced and
		// return_method left out, the apostrophe escaped with a backslash inside the single-quoted
		// argument, while the prompt itself returns the raw text.
		assertEquals("javascript:setNick('{\"return_content\":\"Sol\\'melor\",\"return_name\":\"nick\"}')", loaded(page));
		assertEquals("Sol'melor", answer.get());
		// Both the dialog and the isShowInputDialog flag must be off once OK has run.
		assertFalse(input.isShowing() || StaticParameter.isShowInputDialog);

		JsPromptResult plain = new JsPromptResult(r -> { });
		// A prompt message that is not such JSON is cancelled.
		shadowOf(page).getWebChromeClient().onJsPrompt(page, "", "", "name?", plain);
		assertTrue(shadowOf(plain).wasCancelled());
	}

	@Test
	public void pageErrorsAndSlowLoadsShowTheirText() throws Exception {
		start("1");
		WebView page = centrePage();
		// A receive error replaces the page with webview_network_error_text and leads to
		// network_error_toast.
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "no host", "http://127.0.0.1:9/");
		assertTrue(loaded(page).contains(StaticParameter.webview_network_error_text));
		await(() -> StaticParameter.network_error_toast.equals(ShadowToast.getTextOfLatestToast()));

		// With a timeout of -1, a progress report of 30 already counts as too slow:
		// network_bad_toast shows and the page gets webview_loading_timeout_text.
		api.set_webview_timeout(-1);
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 30);
		assertEquals(StaticParameter.network_bad_toast, ShadowToast.getTextOfLatestToast());
		assertTrue(loaded(page).contains(StaticParameter.webview_loading_timeout_text));
	}

	@Test
	public void consoleMessagesAndTheClientInterfaceReachTheGame() throws Exception {
		start("1");
		WebView page = centrePage();
		// Console text that is JSON with a clientSdk object sends that object on to the game, as
		// does goTo on the interface registered under WebFuncList; close(0) on that interface
		// closes the window.
		shadowOf(page).getWebChromeClient().onConsoleMessage("{\"clientSdk\":{\"go\":\"shop\"}}", 1, "page.js");
		assertEquals("lua {\"go\":\"shop\"}", Game.received.get(0));

		Client client = (Client) shadowOf(page).getJavascriptInterface(StaticParameter.WebFuncList);
		client.goTo("{\"go\":\"bank\"}");
		assertEquals("lua {\"go\":\"bank\"}", Game.received.get(1));
		client.close(0);
		await(() -> !open(11));
	}

	@Test
	public void downloadsOpenAViewer() throws Exception {
		start("1");
		WebView page = centrePage();
		// A download hands its URL to a started ACTION_VIEW activity.
		shadowOf(page).getDownloadListener().onDownloadStart("http://127.0.0.1:9/game.apk", "", "", "", 1);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("http://127.0.0.1:9/game.apk", viewer.getDataString());
	}

	@Test
	public void windowsRefreshGoBackAndCallPageJavascript() throws Exception {
		start("1");
		api.display();
		HuodongPopuWindow centre = opened(11);
		// refresh reloads the page once and shows refresh_webview_toast; with two history entries,
		// goBack goes back once.
		centre.refresh();
		await(() -> StaticParameter.refresh_webview_toast.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, shadowOf(centre.getHelpWebView()).getReloadInvocations());
		shadowOf(centre.getHelpWebView()).pushEntryToHistory("http://127.0.0.1:9/1");
		shadowOf(centre.getHelpWebView()).pushEntryToHistory("http://127.0.0.1:9/2");
		centre.goBack();
		await(() -> true);
		assertEquals(1, shadowOf(centre.getHelpWebView()).getGoBackInvocations());
		// loadurl(name, arg) calls the page function name with arg as a single-quoted string; in
		// the related window the apostrophe in it's is escaped as it\'s.
		centre.loadurl("show", "1");
		await(() -> true);
		assertEquals("javascript:show('1')", loaded(centre.getHelpWebView()));
		api.dismiss(0);
		await(() -> !open(11));

		StaticParameter.related_url = "http://127.0.0.1:9/?m=activities&p=related&";
		api.related(2);
		SubHuodongPopuWindow related = opened(12);
		related.loadurl("say", "it's");
		await(() -> true);
		assertEquals("javascript:say('it\\'s')", loaded(related.getHelpWebView()));
		// With three history entries, the back key and goBack each go back once, giving two goBack
		// calls in all.
		for (int i = 1; i <= 3; i++) shadowOf(related.getHelpWebView()).pushEntryToHistory("http://127.0.0.1:9/" + i);
		press(related.getHelpWebView(), KeyEvent.KEYCODE_BACK);
		related.goBack();
		await(() -> true);
		assertEquals(2, shadowOf(related.getHelpWebView()).getGoBackInvocations());
	}
}
