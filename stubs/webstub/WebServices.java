// Stand-in for the web services that the app names by URL: the lyrics service (lyrics.example)
// and last.fm's API (ws.audioscrobbler.com). One HTTP server on 127.0.0.1 answers as both hosts
// from the invented data under stubs/web; start() points the JVM's http.proxyHost and
// http.proxyPort at it, so the app's URLs stay as written.
package webstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WebServices {

	private static HttpServer sServer;

	/** Starts the server once, on a free port, and routes the JVM's HTTP requests to it. */
	public static synchronized void start() throws IOException {
		if (sServer == null) {
			sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			sServer.createContext("/", WebServices::handle);
			sServer.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(sServer.getAddress().getPort()));
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		File data = new File("stubs/web");
		if (host.equals("lyrics.example") && path.equals("/mobile/rlyric/")) {
			File lyric = new File(data, "lyrics/" + lower(query.get("a")) + "/" + lower(query.get("s")) + ".txt");
			if (lyric.isFile()) {
				send(exchange, 200, "text/plain", Files.readString(lyric.toPath()));
			} else {
				send(exchange, 404, "text/plain", "No lyric found");
			}
		} else if (host.equals("ws.audioscrobbler.com") && path.equals("/2.0/")
				&& "artist.gettoptracks".equals(query.get("method"))) {
			send(exchange, 200, "text/xml", topTracks(new File(data, "toptracks/" + lower(query.get("artist")) + ".txt")));
		} else {
			send(exchange, 404, "text/plain", "Not found");
		}
	}

	/** The file's first line is the artist's name, then one track a line in rank order. */
	private static String topTracks(File file) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		if (!file.isFile()) {
			return xml.append("<lfm status=\"failed\">\n<error code=\"6\">The artist you supplied could not be found</error>\n</lfm>\n").toString();
		}
		List<String> lines = Files.readAllLines(file.toPath());
		String artist = escape(lines.get(0));
		xml.append("<lfm status=\"ok\">\n<toptracks artist=\"").append(artist).append("\">\n");
		for (int rank = 1; rank < lines.size(); rank++) {
			xml.append("<track rank=\"").append(rank).append("\">\n<name>").append(escape(lines.get(rank)))
					.append("</name>\n<artist>\n<name>").append(artist).append("</name>\n</artist>\n</track>\n");
		}
		return xml.append("</toptracks>\n</lfm>\n").toString();
	}

	private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return query;
	}

	private static String lower(String s) {
		return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
