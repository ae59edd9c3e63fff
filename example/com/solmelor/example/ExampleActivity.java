package com.solmelor.example;

import android.app.Activity;
import android.os.Bundle;

import com.solmelor.base.BoyaaCallBack;
import com.solmelor.base.CloseCallBack;
import com.solmelor.data.BoyaaAPI;
import com.solmelor.data.StaticParameter;

/**
 * The example: a game's Activity that starts the activity centre against an operations server,
 * shows it, and shows the pushed activity once the player closes the centre.
 */
public class ExampleActivity extends Activity {
	/** the operations server's address, e.g. http://127.0.0.1:8080 */
	public static String server;

	/** The game's side: the SDK hands it the activity count, the push image and page jumps. */
	public static class Game {
		public void call(String type, String json) {
			System.out.println("game received: " + json);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final BoyaaAPI api = BoyaaAPI.getInstance(this);
		final BoyaaAPI.BoyaaData data = api.getBoyaaData(this);
		data.setAppid("1");
		data.setSecret_key("example-key");
		data.setUrl(server);
		StaticParameter.StartUrl = server + "/?m=apps&p=data";
		data.setMid("10001");
		data.setApi("android");
		data.setVersion("1.0");
		data.setSitemid("1");
		data.setChanneID("1");
		data.setUsertype("1");
		data.setDeviceno("example-device");
		data.set_lua_class(Game.class.getName());
		data.set_lua_method("call");
		data.set_current_lua_type("activity");
		api.getCloseCallBack(new CloseCallBack() {
			public void close() {
				api.related(0);
			}
		});
		data.InitAllUrl(new BoyaaCallBack() {
			public void execute(final boolean result) {
				runOnUiThread(new Runnable() {
					public void run() {
						System.out.println("server addresses read: " + result);
						try {
							data.finish();
						} catch (Exception e) {
							System.out.println("finish refused: " + e.getMessage());
							return;
						}
						api.display();
					}
				});
			}
		});
	}
}
