// Stand-in for YouTube's get_video_info service, which cannot be reached here: from its own input
// (a title, and the video files it serves with their types and qualities) it answers
// /get_video_info?video_id=... with the title and a url_encoded_fmt_stream_map whose entries carry
// each file's URL with sig=, type= and quality=, and serves the files under /videos/.
package youtube;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

public class VideoInfoServer {
	private final HttpServer server;
	private final String title;
	private final Map<String, String[]> streams = new LinkedHashMap<String, String[]>();
	private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

	public VideoInfoServer(String host, int port, String title) throws IOException {
		this.title = title;
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/get_video_info", this::answerVideoInfo);
		server.createContext("/videos/", this::answerFile);
	}

	/** Serves a video file of the given content type (e.g. video/mp4) and quality (e.g. hd720). */
	public void addStream(String fileName, String type, String quality, byte[] content) {
		streams.put(fileName, new String[] { type, quality });
		files.put(fileName, content);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void answerVideoInfo(HttpExchange exchange) throws IOException {
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/videos/";
		StringBuilder map = new StringBuilder();
		int itag = 0;
		for (Map.Entry<String, String[]> stream : streams.entrySet()) {
			if (itag > 0) {
				map.append(',');
			}
			map.append("itag=").append(itag).append("&url=").append(encode(base + stream.getKey() + "?itag=" + itag++))
					.append("&sig=").append(signature(files.get(stream.getKey())))
					.append("&quality=").append(stream.getValue()[1])
					.append("&type=").append(encode(stream.getValue()[0] + "; codecs=\"stand-in\""));
		}
		String videoInfo = "status=ok&title=" + encode(title) + "&url_encoded_fmt_stream_map=" + encode(map.toString());
		send(exchange, "application/x-www-form-urlencoded", videoInfo.getBytes(StandardCharsets.UTF_8));
	}

	private void answerFile(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/videos/".length());
		byte[] content = files.get(name);
		if (content == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		send(exchange, streams.get(name)[0], content);
	}

	/** Two upper-case hex runs joined by a dot: the file's CRC-32 and its length. */
	private static String signature(byte[] content) {
		CRC32 crc = new CRC32();
		crc.update(content);
		return (Long.toHexString(crc.getValue()) + "." + Integer.toHexString(content.length)).toUpperCase();
	}

	private static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
