package com.solmelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.solmelor.base.BoyaaCallBack;
import com.solmelor.data.StaticParameter;
import com.solmelor.stub.OpsServer;
import com.solmelor.window.HuodongPopuWindow;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowToast;

/** The SDK against the stand-in operations server. */
public class ServerTest extends SdkTest {
	/**
	 * Two activities, of which only 501 has the act_newtpl template, push settings, a common push
	 * path and a count of 3. The %s slot sits inside the object, so extra text must begin with a
	 * comma, for example ", \"status\": {\"index\": 500}".
	 */
	private static final String DATA = "{\"activities\": [{\"id\": \"501\", \"tpl\": \"act_newtpl\"}, {\"id\": \"502\", \"tpl\": \"x\"}],"
			+ " \"act_push\": {\"rate\": \"4\", \"actid\": \"501\", \"act_image\": \"/img/501.png\"},"
			+ " \"act_cmpush\": {\"url\": \"/?m=activities&p=cm\"}, \"act_num\": 3%s}";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private OpsServer server;
	private File dataFile;

	/**
	 * Clearing only the hosts is enough: without a proxy host the port properties are ignored, so
	 * later tests do not go through this closed server.
	 */
	@After
	public void stopServer() throws Exception {
		server.close();
		System.clearProperty("http.proxyHost");
		System.clearProperty("https.proxyHost");
	}

	/** Gives the stand-in DATA with the given extra fields. */
	private void serve(String extra) throws Exception {
		// Rewriting the file changes what the running server serves, which
		// pushActivityGivesTheTextOrTheFailure relies on without restarting it.
		Files.write(dataFile.toPath(), String.format(DATA, extra).getBytes(StandardCharsets.UTF_8));
	}

	/** Starts the SDK against a stand-in serving DATA with the given extra fields. */
	private void startWithServer(String extra) throws Exception {
		dataFile = folder.newFile();
		serve(extra);
		server = new OpsServer(dataFile, 0);
		start("1");
		data.setUrl(server.base());
		StaticParameter.StartUrl = server.base() + "/?m=apps&p=data";
	}

	private boolean initAllUrl() throws Exception {
		// InitAllUrl calls back on another thread; the reference starts null, so the wait lasts
		// until the first callback.
		AtomicReference<Boolean> result = new AtomicReference<Boolean>();
		data.InitAllUrl(ok -> result.set(ok));
		await(() -> result.get() != null);
		return result.get();
	}

	/** The first JSON with that target the game received, or null. */
	private static JSONObject received(String target) {
		// Works on a snapshot because SDK threads may add to the list while it is read. Each entry
		// is "type json", so the JSON starts after the first space.
		for (String call : Game.received.toArray(new String[0])) {
			try {
				JSONObject json = new JSONObject(call.substring(call.indexOf(' ') + 1));
				if (target.equals(json.optString("target"))) return json;
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return null;
	}

	@Test
	public void finishHandsCountAndPushDataToTheGame() throws Exception {
		startWithServer("");
		// After finish the game gets three calls: the count, the push image with the server base
		// prefixed, and one carrying the common push path.
		assertTrue(initAllUrl());
		data.finish();
		// The count, the template mapping and the game calls arrive asynchronously, so the wait
		// covers all of them.
		await(() -> received("activityNumber") != null && StaticParameter.tplMapping != null && Game.received.size() >= 3);
		assertEquals(3, received("activityNumber").getInt("count"));
		assertEquals(server.base() + "/img/501.png", received("act_image").getString("src"));
		assertTrue(Game.received.toString().contains("p=cm"));
		// The related address is the base, then the common push path, then "&appid=1&".
		assertEquals(server.base() + "/?m=activities&p=cm&appid=1&", StaticParameter.related_url);
		assertEquals(4, StaticParameter.act_push_rate);
		assertEquals("501", StaticParameter.related_act);
		// The rate text "4" is stored as the int 4. Only activity 501, whose tpl is act_newtpl,
		// maps to true.
		assertTrue(StaticParameter.tplMapping.get("501") && !StaticParameter.tplMapping.get("502"));
	}

	@Test
	public void countIsZeroWhenTheCountAddressFails() throws Exception {
		// When the count route answers 500, finish still reports a count, 0, and the failure text
		// appears as a toast.
		startWithServer(", \"status\": {\"actrelated\": 500}");
		data.finish();
		await(() -> received("activityNumber") != null);
		assertEquals(0, received("activityNumber").getInt("count"));
		await(() -> StaticParameter.get_act_count_fail.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void initAllUrlSetsTheAddressesOrFails() throws Exception {
		startWithServer("");
		assertTrue(initAllUrl());
		// Each address is built from the server base with appid=1 ahead of the m parameter, and
		// ends with "&".
		String start = server.base() + "/?appid=1&m=";
		assertEquals(start + "activities&p=index&", StaticParameter.FirstUrl);
		assertEquals(start + "activities&p=actrelated&", StaticParameter.get_related);
		assertEquals(start + "apps&p=data&", StaticParameter.SecondUrl);

		// A StartUrl route the server does not serve makes InitAllUrl report false.
		StaticParameter.StartUrl = server.base() + "/?m=apps&p=gone";
		assertFalse(initAllUrl());
	}

	@Test
	public void pushActivityGivesTheTextOrTheFailure() throws Exception {
		startWithServer("");
		// cut_service(0) derives get_related from the url pointing at the server.
		data.cut_service(0);
		AtomicReference<String> text = new AtomicReference<String>();
		data.getPushActivity(json -> text.set(json));
		await(() -> text.get() != null);
		assertEquals(3, new JSONObject(text.get()).getInt("act_num"));

		serve(", \"status\": {\"actrelated\": 503}");
		text.set(null);
		data.getPushActivity(json -> text.set(json));
		await(() -> text.get() != null);
		// An error code from the server turns into the failure prefix followed by errcode and the
		// code.
		assertEquals("网路请求失败：errcode:503", text.get());

		// Nothing answers at this address, so only the failure prefix is fixed; the error text
		// after it varies.
		StaticParameter.get_related = "http://127.0.0.1:9/?";
		text.set(null);
		data.getPushActivity(json -> text.set(json));
		await(() -> text.get() != null);
		assertTrue(text.get().startsWith("网路请求失败："));
	}

	/** What a check called back, once it has called back and its thread has had time to call again. */
	private static String results(Consumer<BoyaaCallBack> check) throws Exception {
		// The list is synchronized because callbacks come from SDK threads. The 300 ms sleep after
		// the first result gives a second callback time to arrive, so "[true]" proves exactly one.
		List<Boolean> results = Collections.synchronizedList(new ArrayList<Boolean>());
		check.accept(ok -> results.add(ok));
		await(() -> !results.isEmpty());
		Thread.sleep(300);
		return results.toString();
	}

	@Test
	public void networkAndCountChecksCallBackOnceWithTheirResultAndFallBack() throws Exception {
		startWithServer("");
		// The checks read these statics rather than taking arguments, so the test sets them
		// directly.
		StaticParameter.huodongAPI = data.getAPIUrl();
		StaticParameter.SecondUrl = server.base() + "/?m=apps&p=data&appid=1&";
		String down = "http://127.0.0.1:9/?";
		String index = server.base() + "/?appid=1&m=activities&p=index&";
		StaticParameter.huodongUrl = index;
		assertEquals("[true]", results(StaticParameter::AutoNetWorkCheck2));
		StaticParameter.huodongUrl = down;
		// The second-stage check only reports failure. The first-stage check also moves huodongUrl
		// back to the index derived from SecondUrl while still reporting false.
		assertEquals("[false]", results(StaticParameter::AutoNetWorkCheck2));
		assertEquals("[false]", results(StaticParameter::AutoNetWorkCheck));
		assertEquals(index, StaticParameter.huodongUrl);

		// A failing count address likewise reports false, leaves huodongUrl alone and falls back
		// to the server's actrelated address, which the second-stage check then finds reachable.
		StaticParameter.huodongCountUrl = down;
		assertEquals("[false]", results(StaticParameter::AutoHuodongCountCheck));
		assertEquals(index, StaticParameter.huodongUrl);
		assertEquals(server.base() + "/?appid=1&m=activities&p=actrelated&", StaticParameter.huodongCountUrl);
		assertEquals("[true]", results(StaticParameter::AutoHuodongCountCheck2));
	}

	@Test
	public void pageErrorFallsBackToTheSecondUrlsIndex() throws Exception {
		// The index route answers 500, and the test then calls the client's onReceivedError itself
		// with code -2 on the current page address. The window is expected to switch huodongUrl to
		// the index address derived from SecondUrl.
		startWithServer(", \"status\": {\"index\": 500}");
		api.display();
		WebView page = this.<HuodongPopuWindow>opened(11).getHelpWebView();
		StaticParameter.SecondUrl = server.base() + "/?m=apps&p=data&appid=1&";
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "error", StaticParameter.huodongUrl);
		String index = server.base() + "/?appid=1&m=activities&p=index&";
		await(() -> index.equals(StaticParameter.huodongUrl));
	}

	@Test
	public void proxySendsTheRequestsThroughIt() throws Exception {
		startWithServer("");
		// The .invalid domain never resolves, so these requests can only succeed through the
		// proxy.
		StaticParameter.StartUrl = "http://ops.invalid/?m=apps&p=data";
		int port = Integer.parseInt(server.base().replaceAll(".*:", ""));
		data.setProxy("127.0.0.1", port, "game");
		// An empty host, even after a valid call, leaves the requests unproxied; port 0 does the
		// same. Each attempt therefore fails to resolve.
		data.setProxy("", port, "game");
		assertFalse(initAllUrl());
		data.setProxy("127.0.0.1", 0, "game");
		assertFalse(initAllUrl());

		data.setProxy("127.0.0.1", port, "game");
		assertTrue(initAllUrl());
		// The first request the server saw uses the full-URL form sent to a proxy. It shows that
		// InitAllUrl appends appid=1&service=1.
		assertEquals("GET http://ops.invalid/?m=apps&p=data&appid=1&service=1 HTTP/1.1", server.requests.get(0));
		api.display();
		opened(11);
		// The proxy property stays set after the window opens.
		assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
	}
}
