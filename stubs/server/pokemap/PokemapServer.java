// Stand-in for the app's web server (pokemap.example), which can't be had: keeps nicknames and comments in memory.
package pokemap;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class PokemapServer {
	public static final Map<String, String> nicknames = new HashMap<>();
	public static final List<String[]> comments = new ArrayList<>(); // IMEI, place, comment
	public static HttpServer server;

	public static void main(String[] blocked) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/pokemap/", exchange -> {
			Map<String, String> q = new HashMap<>();
			String query = exchange.getRequestURI().getRawQuery(), page = exchange.getRequestURI().getPath().substring(9), answer = "";
			for (String pair : query == null ? new String[0] : query.split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
			}
			synchronized (comments) {
				if (page.equals("newUserlogin.php")) nicknames.put(q.get("imei"), q.get("nickName"));
				else if (page.equals("loginCheck.php")) answer = Arrays.asList(blocked).contains(q.get("imei")) ? "1" : "0";
				else if (page.equals("setComment.php")) comments.add(new String[] {q.get("imei"), place(q), q.get("comment")});
				else if (page.equals("getComments.php")) {
					StringJoiner json = new StringJoiner(",", "[", "]");
					for (String[] c : comments)
						if (c[1].equals(place(q))) json.add("{\"nickname\":" + quote(nicknames.get(c[0])) + ",\"comment\":" + quote(c[2]) + "}");
					answer = json.toString();
				}
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	static String place(Map<String, String> q) {
		return Double.parseDouble(q.get("latitude")) + "," + Double.parseDouble(q.get("longitude"));
	}

	static String quote(String s) {
		return "\"" + String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}
}
