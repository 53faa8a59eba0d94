/*
 * Stand-in for the game's account server (accountuc_v3441/login) and order server
 * (ucweb/ucorders.php) that NorvofenUc posts its forms to. The account server gives each UC
 * session id (sid) a uid of its own, the same each time that sid comes back; the order server
 * numbers the orders of a user from 1 up.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

class AccountServer {

	private final Map<String, Long> uids = new HashMap<String, Long>();
	private long lastOrderId = 0;

	/** sid and game_id: status 1 with the sid's uid and its UC account; else status 0 and a msg. */
	final HttpHandler login = new HttpHandler() {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			Map<String, String> form = GameServer.form(ex);
			String sid = form.get("sid");
			if (sid == null || sid.isEmpty() || form.get("game_id") == null || form.get("game_id").isEmpty()) {
				json(ex, "{\"status\":0,\"msg\":\"缺少sid或game_id\"}");
				return;
			}
			long uid;
			synchronized (uids) {
				if (!uids.containsKey(sid)) {
					uids.put(sid, 100001L + uids.size());
				}
				uid = uids.get(sid);
			}
			json(ex, "{\"status\":1,\"msg\":\"登录成功\",\"content\":{\"uid\":\"" + uid + "\"},"
					+ "\"platform_data\":{\"platform_uid\":\"" + (uid + 800000000L) + "\",\"platform_uname\":\"UC玩家" + uid + "\"}}");
		}
	};

	/** With a userid a new orderId above 0, else orderId 0. */
	final HttpHandler orders = new HttpHandler() {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			String userid = GameServer.form(ex).get("userid");
			long orderId = 0;
			if (userid != null && !userid.isEmpty()) {
				synchronized (uids) {
					orderId = ++lastOrderId;
				}
			}
			json(ex, "{\"orderId\":" + orderId + "}");
		}
	};

	private static void json(HttpExchange ex, String body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		GameServer.reply(ex, HttpURLConnection.HTTP_OK, body.getBytes("UTF-8"));
	}
}
