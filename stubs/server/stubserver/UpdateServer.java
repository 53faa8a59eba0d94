/*
 * Stand-in for the game's update server, part of GameServer (stubs/server). apk.php answers the
 * update screen's checks: a request with resVersion is the resource check (cmd 2), one without it
 * the APK check (cmd 1, by apkVersion). It offers the newest file of the data folder's top level
 * whose name ends in "_<version>.zip" (cmd 2) or "_<version>.apk" (cmd 1) with a version above the
 * request's, and no update otherwise; the files themselves GameServer serves. res.php?reqType=..
 * records the event the app reports.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateServer implements HttpHandler {

	/** What the app asked and reported, in order: "check <cmd> <version>", "<reqType> <resName>". */
	public static final List<String> LOG = Collections.synchronizedList(new ArrayList<String>());

	private final GameServer server;

	UpdateServer(GameServer server) {
		this.server = server;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = GameServer.form(ex);
		if (ex.getRequestURI().getPath().endsWith("res.php")) {
			LOG.add(form.get("reqType") + " " + form.get("resName"));
			GameServer.reply(ex, HttpURLConnection.HTTP_OK, "{\"result\":0}".getBytes("UTF-8"));
			return;
		}
		boolean res = form.containsKey("resVersion");
		String current = res ? form.get("resVersion") : form.get("apkVersion");
		LOG.add("check " + (res ? 2 : 1) + " " + current);
		try {
			JSONObject cmd = new JSONObject().put("cmd", res ? 2 : 1).put("updateFlag", 0)
					.put("downUrl", server.baseUrl()).put("forumUrl", server.baseUrl() + "help.html")
					.put("officialUrl", server.baseUrl()).put("forumHomeUrl", server.baseUrl())
					.put("new_user", "0").put("musicFlag", "1");
			File offer = newest(res ? ".zip" : ".apk", current);
			if (offer != null) {
				long len = offer.length();
				cmd.put("updateFlag", 1).put("url", server.baseUrl() + offer.getName()).put("zipName", offer.getName())
						.put("fileSize", len < 1024 * 1024 ? String.format("%.1fK", len / 1024.0) : String.format("%.1fM", len / 1048576.0))
						.put("newVer", version(offer.getName())).put("ident", "1").put("title", offer.getName());
			}
			GameServer.reply(ex, HttpURLConnection.HTTP_OK, new JSONObject().put("file", new JSONArray().put(cmd)).toString().getBytes("UTF-8"));
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		}
	}

	private File newest(String suffix, String current) {
		File best = null;
		File[] files = server.data.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			if (files[i].isFile() && name.endsWith(suffix) && compare(version(name), current) > 0
					&& (best == null || compare(version(name), version(best.getName())) > 0)) {
				best = files[i];
			}
		}
		return best;
	}

	private static String version(String name) {
		return name.substring(name.lastIndexOf('_') + 1, name.lastIndexOf('.'));
	}

	/** Compares dotted versions part by part as numbers; a part that is no number counts 0. */
	static int compare(String a, String b) {
		String[] x = (a == null ? "" : a).split("\\."), y = (b == null ? "" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = number(i < x.length ? x[i] : "0") - number(i < y.length ? y[i] : "0");
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
