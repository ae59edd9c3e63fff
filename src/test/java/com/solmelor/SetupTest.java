package com.solmelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solmelor.data.BoyaaAPI;
import com.solmelor.data.StaticParameter;
import com.solmelor.window.HuodongPopuWindow;
import com.solmelor.window.PopupwindowManager;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Setting up and configuring the SDK without a server. */
public class SetupTest extends SdkTest {

	@Test
	public void finishNamesTheFirstMissingField() throws Exception {
		start("1");
		// With usertype and deviceno both missing, the message names usertype, so usertype is
		// checked before deviceno.
		data.setUsertype(null);
		data.setDeviceno(null);
		try {
			data.finish();
			fail();
		} catch (Exception e) {
			assertEquals("usertype不能为空", e.getMessage());
		}
		// With appid also missing, appid is named instead, so it is checked before usertype. The
		// message is the field name followed by 不能为空.
		data.setAppid(null);
		try {
			data.finish();
			fail();
		} catch (Exception e) {
			assertEquals("appid不能为空", e.getMessage());
		}
	}

	@Test
	public void requestsAreSignedWithTheSecretKey() {
		start("1");
		HashMap<String, String> page = new HashMap<String, String>();
		// The trailing space is trimmed: the value appears as "3" after deviceno in the API text.
		page.put("level", "3 ");
		data.setHashMap(page);
		// Channel "88" appears under "appid", and sitemid 7 under "sitemid".
		String fields = "\"mid\":\"1\",\"api\":\"android\",\"version\":\"1.0\",\"sitemid\":\"7\",\"appid\":\"88\",\"sid\":\"1\",";
		String device = "\"deviceno\":\"dev\",\"level\":\"3\",\"networkstate\":\"" + StaticParameter.getNetWorkAccess(activity)
				+ "\",\"osversion\":\"15\"}";
		assertEquals("newapi={" + fields + device, data.getAPIUrl());
		// The language variant inserts "lang":"zh" between sid and deviceno.
		assertEquals("newapi={" + fields + "\"lang\":\"zh\"," + device, data.getAPIUrl_Lang());
		// The signing text joins appid, mid, api, version, sitemid, sid and deviceno as a query.
		assertEquals("appid=1&mid=1&api=android&version=1.0&sitemid=7&sid=1&deviceno=dev", data.getMd5());
		// MD5 of getMd5() followed by the secret key "key"
		String signature = "&identify=cbd10c5bb585ef7c23abfdcfcfa800e1&sdkversion=null";
		assertEquals(signature, data.getSerializeUrl());
		data.cut_service(0);
		// The activity list address puts no slash between the base and "?", unlike the index
		// address below, and appends the language API text and the signature.
		assertEquals("http://127.0.0.1:9?m=activities&p=sdkonline&appid=1&" + data.getAPIUrl_Lang() + signature,
				data.getAct_list_url());
		assertEquals("http://127.0.0.1:9/?m=activities&p=index&appid=1&", data.getHuodongUrl());
	}

	@Test
	public void serverSwitchNeedsTheOfficialUrl() throws Exception {
		start("1");
		// Switch 1 uses a fixed test address, while switch 0 derives every address from the url
		// that was set.
		data.cut_service(1);
		assertTrue(StaticParameter.FirstUrl.startsWith("http://192.168.204.68/operating/web/index.php?m=activities&p=index&appid=1&"));
		data.cut_service(0);
		assertEquals("http://127.0.0.1:9/?m=activities&p=actrelated&appid=1&", StaticParameter.get_related);
		// The count address is the same text as the related address.
		assertEquals(StaticParameter.get_related, StaticParameter.CountUrl);

		// With the url removed, switch 0 shows the hint toast and leaves the test addresses in
		// place.
		data.cut_service(1);
		data.setUrl(null);
		data.cut_service(0);
		await(() -> StaticParameter.hint_cut_url.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(StaticParameter.FirstUrl.startsWith("http://192.168.204.68/"));
	}

	@Test
	public void languageSwitchesEveryText() {
		start("1");
		// Language 2 gives English loading text and a Malay close hint; language 1 gives Thai.
		data.set_language(2);
		assertEquals("Loading...", StaticParameter.loading);
		assertEquals("Tekan lagi untuk keluar dari Pengumuman Event", StaticParameter.close_webview_toast);
		data.set_language(1);
		assertEquals("กำลังโหลดอยู่...", StaticParameter.loading);
		// Neither CutLanguge(0) nor init_language undoes the Thai texts that set_language(1)
		// chose.
		StaticParameter.CutLanguge(0);
		BoyaaAPI.init_language();
		assertEquals("กำลังโหลดอยู่...", StaticParameter.loading);
		assertEquals("การโหลดกิจกรรมล้มเหลว...", StaticParameter.get_act_count_fail);
		data.set_language(0);
		assertEquals("加载中...", StaticParameter.loading);
	}

	@Test
	public void lookSettersReachTheWindowAndItsLoadingDialog() throws Exception {
		start("1");
		// A hidden cancel button must leave the first Button in the loading dialog GONE. The
		// 300-wide params must reach the window root, which is the web view's grandparent.
		api.set_loading_cancel_show(false);
		api.set_huodong_params(new ViewGroup.LayoutParams(300, 200));
		api.display();
		HuodongPopuWindow centre = opened(11);
		View windowRoot = (View) centre.getHelpWebView().getParent().getParent();
		assertEquals(300, windowRoot.getLayoutParams().width);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, views(loading.getWindow().getDecorView(), Button.class).get(0).getVisibility());
	}

	@Test
	public void offlineTheWindowsStayShutWithTheNetworkHint() throws Exception {
		start("1");
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With both mobile and Wi-Fi disconnected, the check fails and the access type reads
		// UNKNOWN.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		assertFalse(StaticParameter.checkNetWorkInfo(activity));
		assertEquals("UNKNOWN", StaticParameter.getNetWorkAccess(activity));
		api.display();
		// Idles the looper once so the posted toast is shown before it is read; no window 11
		// opens.
		await(() -> true);
		assertEquals(StaticParameter.check_network, ShadowToast.getTextOfLatestToast());
		assertNull(PopupwindowManager.getInstance().getPopupWindow(11));

		// A connected Wi-Fi entry is enough for the check, and reports WIFI.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(StaticParameter.checkNetWorkInfo(activity));
		assertEquals("WIFI", StaticParameter.getNetWorkAccess(activity));
		// With appid 9802 and the Wi-Fi entry removed while mobile stays disconnected, the check
		// still reports true.
		StaticParameter.appid = "9802";
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertTrue(StaticParameter.checkNetWorkInfo(activity));
	}
}
