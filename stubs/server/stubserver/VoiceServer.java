/*
 * Stand-in for the game's voice server: keeps what SGRecorderHttpConn.post uploads (a POST to
 * <base>voice_upload?key=K with the recording as its body) under its key as the data folder's
 * file voice/K.amr, which GameServer then serves back at <base>voice/K.amr. So the upload
 * address is baseUrl() + UPLOAD and the download address is baseUrl() + DOWNLOAD_DIR.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class VoiceServer implements HttpHandler {

	public static final String UPLOAD = "voice_upload";
	public static final String DOWNLOAD_DIR = "voice/";

	private final File data;

	VoiceServer(File data) {
		this.data = data;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		GameServer.parse(ex.getRequestURI().getRawQuery(), query);
		String key = query.get("key");
		if (!"POST".equals(ex.getRequestMethod()) || key == null || key.length() == 0) {
			GameServer.reply(ex, HttpURLConnection.HTTP_BAD_REQUEST, new byte[0]);
			return;
		}
		byte[] body = GameServer.readAll(ex.getRequestBody());
		File file = new File(data, DOWNLOAD_DIR + key + ".amr");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(body);
		} finally {
			out.close();
		}
		GameServer.reply(ex, HttpURLConnection.HTTP_OK, new byte[0]);
	}
}
