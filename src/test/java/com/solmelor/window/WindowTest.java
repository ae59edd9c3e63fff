/*
 * Opens each kind of window through BoyaaAPI and checks the address it loads, the loading dialog,
 * the StaticParameter flags and the close callbacks. startWithCallbacks registers counters for the
 * main and the related close callback, so a test can count how many closes reached each one.
 * dismissAndWait closes through api.dismiss(0) and waits until PopupwindowManager no longer holds
 * the given id. Expected addresses include signed(), the API and serialized parts that data
 * supplies.
 */
package com.solmelor.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solmelor.SdkTest;
import com.solmelor.base.CloseCallBack;
import com.solmelor.base.FileCache;
import com.solmelor.data.StaticParameter;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** The windows the game opens through BoyaaAPI, and their closing. */
public class WindowTest extends SdkTest {
	/**
	 * Counts of calls to the main and the related close callbacks registered in
	 * startWithCallbacks.
	 */
	private final AtomicInteger closed = new AtomicInteger();
	private final AtomicInteger relatedClosed = new AtomicInteger();

	private void startWithCallbacks(String appid) {
		start(appid);
		api.getCloseCallBack(new CloseCallBack() {
			public void close() {
				closed.incrementAndGet();
			}
		});
		api.getRelatedCloseCallBack(new CloseCallBack() {
			public void close() {
				relatedClosed.incrementAndGet();
			}
		});
	}

	/**
	 * The part that each expected centre and related address carries after the app's own query.
	 */
	private String signed() {
		return data.getAPIUrl() + data.getSerializeUrl();
	}

	/**
	 * dismiss(0) is used here to close each of windows 11 to 14; the wait is on the id passed in.
	 */
	private void dismissAndWait(int id) throws InterruptedException {
		api.dismiss(0);
		await(() -> PopupwindowManager.getInstance().getPopupWindow(id) == null);
	}

	@Test
	public void displayShowsTheCentreWithLoadingDialogAndDismissCloses() throws Exception {
		startWithCallbacks("1");
		api.display();
		HuodongPopuWindow window = opened(11);
		// display loads the index page for the appid, followed by the signed part and
		// fullscreen=true.
		assertEquals("http://127.0.0.1:9/?m=activities&p=index&appid=1&" + signed() + "&fullscreen=true",
				loaded(window.getHelpWebView()));
		assertTrue(loadingShown());
		assertTrue(StaticParameter.isHuodongWindow);

		// Dismissing runs the close callback once, clears isHuodongWindow and has_show_huodong and
		// hides the loading dialog; display can then open the window again.
		dismissAndWait(11);
		assertEquals(1, closed.get());
		assertFalse(StaticParameter.isHuodongWindow || StaticParameter.has_show_huodong);
		assertFalse(loadingShown());

		api.display();
		opened(11);
	}

	@Test
	public void displayActChoosesTheTemplateFromTplMapping() throws Exception {
		startWithCallbacks("1");
		// The mapping gives act 5 the act_newtpl template and act 6 another one; act 7 is not in
		// it.
		data.dealDataToMapping("{\"actList\":[{\"id\":\"5\",\"tpl\":\"act_newtpl\"},{\"id\":\"6\",\"tpl\":\"old\"}]}");
		String index = "http://127.0.0.1:9/?m=activities&p=index&appid=1&";

		// act_newtpl opens the index with a #act/5 fragment, another template adds
		// goto=0&p=show&act_id=6, and an unmapped act gets the plain index.
		api.displayAct("5");
		assertEquals("http://127.0.0.1:9?m=activities&p=index&appid=1&" + signed() + "&#act/5",
				loaded(this.<HuodongPopuWindow>opened(11).getHelpWebView()));
		dismissAndWait(11);

		api.displayAct("6");
		assertEquals(index + signed() + "&fullscreen=true&goto=0&p=show&act_id=6", loaded(this.<HuodongPopuWindow>opened(11).getHelpWebView()));
		dismissAndWait(11);

		api.displayAct("7");
		assertEquals(index + signed() + "&fullscreen=true", loaded(this.<HuodongPopuWindow>opened(11).getHelpWebView()));
		// Only two closes are counted, as the third window is still open.
		assertEquals(2, closed.get());
	}

	@Test
	public void relatedIsHeldBackPastItsRateUntilTheCacheIsCleared() throws Exception {
		startWithCallbacks("1");
		StaticParameter.related_url = "http://127.0.0.1:9/?m=activities&p=related&appid=1&";
		StaticParameter.related_act = "501";
		StaticParameter.act_push_id = "501";
		// With a push rate of 1, the first related call opens window 12 at related_url plus the
		// signed part and #act/501, and the second is held back.
		StaticParameter.act_push_rate = 1;
		data.clearRelatedCache();

		api.related(1);
		SubHuodongPopuWindow window = opened(12);
		assertEquals(StaticParameter.related_url + signed() + "#act/501", loaded(window.getHelpWebView()));
		assertTrue(loadingShown());
		dismissAndWait(12);
		assertEquals(1, relatedClosed.get());

		api.related(1);
		await(() -> true);
		assertNull(PopupwindowManager.getInstance().getPopupWindow(12));

		// A push file written with the previous year in its second field lets the window open
		// again, and so does clearing the cache, which returns true here.
		FileCache.writeToPushFile("1", String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1), "1", "1");
		api.related(1);
		opened(12);
		dismissAndWait(12);

		assertTrue(data.clearRelatedCache());
		api.related(1);
		opened(12);
	}

	@Test
	public void singleDisplayOpensFullScreenOrFramedOnTheUrl() throws Exception {
		startWithCallbacks("1");
		// true opens the full-screen window 14, counted by the main close callback; false opens
		// the framed window 13, counted by the related one; both load the URL unchanged.
		api.SingleDisplay("http://127.0.0.1/x", true);
		LeftHuodongPopuWindow full = opened(14);
		assertEquals("http://127.0.0.1/x", loaded(full.getHelpWebView()));
		assertTrue(StaticParameter.isLeftHuodongWindow && StaticParameter.has_show_huodong && loadingShown());
		dismissAndWait(14);
		assertFalse(StaticParameter.isLeftHuodongWindow || StaticParameter.has_show_huodong);
		assertEquals(1, closed.get());

		api.SingleDisplay("http://127.0.0.1/y", false);
		LeftRelatedHuodongPopuWindow framed = opened(13);
		assertEquals("http://127.0.0.1/y", loaded(framed.getHelpWebView()));
		assertTrue(StaticParameter.isLeftRelatedHuodongWindow && loadingShown());
		dismissAndWait(13);
		assertFalse(StaticParameter.isLeftRelatedHuodongWindow || StaticParameter.has_show_huodong);
		assertEquals(1, relatedClosed.get());
	}
}
