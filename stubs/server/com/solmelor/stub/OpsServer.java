/*
 * Stand-in for the game's operations server, which is not rebuilt here: it serves the requests the
 * SDK sends (README, "Stand-ins") from a JSON data file, read anew on every request, on 127.0.0.1
 * at the given port (0 picks one). The addresses it returns point back at itself. It reads the raw
 * request line itself, since the SDK sends quotes and braces unencoded, and it also answers requests
 * in proxy form (an absolute URL), so it can stand as the HTTP proxy of BoyaaData.setProxy.
 *
 * Data file: {"activities": [{"id", "tpl"}], "act_push": {"url", "rate", "actid", "act_image"},
 * "act_cmpush": {...} (optional), "act_num": N, "status": {"<p>": code} (optional, fails that p)}.
 * In act_push and act_cmpush a value starting with "/" is made an address on this server; a
 * missing act_push url is this server's related page.
 */
package com.solmelor.stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OpsServer implements AutoCloseable {
	private final ServerSocket socket;
	private final File data;
	/** every request line received, as it came */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public OpsServer(File data, int port) throws IOException {
		this.data = data;
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(new Runnable() {
			public void run() {
				while (!socket.isClosed()) {
					try (Socket client = socket.accept()) {
						handle(client);
					} catch (Exception e) {
						if (!socket.isClosed()) e.printStackTrace();
					}
				}
			}
		}, "ops-server");
		accept.setDaemon(true);
		accept.start();
	}

	public String base() {
		return "http://127.0.0.1:" + socket.getLocalPort();
	}

	private void handle(Socket client) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
		String line = in.readLine();
		if (line == null) return;
		requests.add(line);
		for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
		}
		String target = line.split(" ")[1];
		if (target.startsWith("http://")) {
			int path = target.indexOf('/', 7);
			target = path < 0 ? "/" : target.substring(path);
		}
		Map<String, String> query = new HashMap<String, String>();
		int mark = target.indexOf('?');
		for (String pair : mark < 0 ? new String[0] : target.substring(mark + 1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		JSONObject conf = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
		String m = String.valueOf(query.get("m"));
		String p = String.valueOf(query.get("p"));
		String appid = query.containsKey("appid") ? query.get("appid") : "";
		int status = conf.has("status") ? conf.getJSONObject("status").optInt(p, 200) : 200;
		String type = "application/json";
		String body;
		if (m.equals("apps") && p.equals("data")) {
			String start = base() + "/?appid=" + appid + "&m=";
			body = new JSONObject().put("act_push", start + "activities&p=actrelated")
					.put("index_url", start + "activities&p=index")
					.put("sendphp_url", start + "data&p=initdata")
					.put("second_url", start + "apps&p=data").toString();
		} else if (m.equals("activities") && p.equals("actrelated")) {
			JSONObject push = local(conf.getJSONObject("act_push"));
			if (!push.has("url")) push.put("url", base() + "/?m=activities&p=related");
			JSONObject answer = new JSONObject().put("act_push", push).put("act_num", conf.getInt("act_num"));
			if (conf.has("act_cmpush")) answer.put("act_cmpush", local(conf.getJSONObject("act_cmpush")));
			body = answer.toString();
		} else if (m.equals("activities") && p.equals("sdkonline")) {
			body = new JSONObject().put("actList", conf.getJSONArray("activities")).toString();
		} else if (m.equals("data") && p.equals("initdata")) {
			body = "{}";
		} else if (m.equals("activities")) {
			type = "text/html";
			body = "<html><body><h1>" + p + "</h1>" + conf.getJSONArray("activities") + "</body></html>";
		} else {
			status = 404;
			body = "{}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		OutputStream out = client.getOutputStream();
		out.write(("HTTP/1.1 " + status + " X\r\nContent-Type: " + type + "; charset=utf-8\r\nContent-Length: "
				+ bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(bytes);
		out.flush();
	}

	private JSONObject local(JSONObject push) throws Exception {
		JSONObject copy = new JSONObject(push.toString());
		for (Iterator<String> keys = copy.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = copy.get(key);
			if (value instanceof String && ((String) value).startsWith("/")) copy.put(key, base() + value);
		}
		return copy;
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
