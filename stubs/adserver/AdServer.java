package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in for the ad server the SDK talks to (the real one is not rebuilt). It listens on
 * 127.0.0.1 and is reached as the JVM's HTTP proxy (http.proxyHost / http.proxyPort), so the
 * code's own ad-server URLs arrive here whole. It answers from each request:
 * <ul>
 * <li>gethtmlad: an HTML page of adsNumber offers for the placement, with the
 * {@code @smartRedirect@} and {@code @tracking@} lists, links ending in {@code index=N} and a
 * close button calling {@code startappwall.close()};</li>
 * <li>getads: JSON adsDetails, adsNumber ads of packages com.example.offerN, less the
 * packageExclude ones;</li>
 * <li>getadsmetadata: the offer wall's layout settings;</li>
 * <li>images/WxH.png: a PNG of that size; any other path (tracking, clicks, impressions): 200.</li>
 * </ul>
 * A request without a publisherId is refused (403 for pages and images, validResponse false for
 * JSON). Every request is recorded with its headers. Start it with {@link #start()}; run it by
 * hand with {@code main}.
 */
public class AdServer {

	/** One request as it arrived. */
	public static class Request {
		public final URI uri;
		public final Map<String, String> headers = new LinkedHashMap<>();
		public final Map<String, List<String>> query = new LinkedHashMap<>();

		Request(HttpExchange exchange) throws UnsupportedEncodingException {
			uri = exchange.getRequestURI();
			for (String name : exchange.getRequestHeaders().keySet()) {
				headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
			}
			if (uri.getRawQuery() != null) {
				for (String pair : uri.getRawQuery().split("&")) {
					int eq = pair.indexOf('=');
					String name = eq < 0 ? pair : pair.substring(0, eq);
					String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
					query.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
				}
			}
		}

		public String param(String name) {
			List<String> values = query.get(name);
			return values == null ? null : values.get(0);
		}

		public String path() {
			return uri.getPath();
		}
	}

	private final HttpServer server;
	public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
	private int failures = 0;

	private AdServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts on a free port and points the JVM's HTTP proxy at it. */
	public static AdServer start() throws IOException {
		AdServer s = new AdServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(s.server.getAddress().getPort()));
		return s;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		new AdServer(port);
		System.out.println("Ad server stand-in on 127.0.0.1:" + port + "; run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port);
	}

	/** The next n requests get 503, as from a server that is down. */
	public synchronized void failNext(int n) {
		failures = n;
	}

	/** The recorded requests whose path ends with the given text. */
	public List<Request> received(String pathEnd) {
		List<Request> found = new ArrayList<>();
		synchronized (requests) {
			for (Request r : requests) {
				if (r.path().endsWith(pathEnd)) {
					found.add(r);
				}
			}
		}
		return found;
	}

	private synchronized boolean down() {
		return failures > 0 && failures-- > 0;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Request r = new Request(exchange);
		requests.add(r);
		String path = r.path();
		boolean known = r.param("publisherId") != null && !r.param("publisherId").isEmpty();
		if (down()) {
			send(exchange, 503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith("/gethtmlad")) {
			if (known) {
				send(exchange, 200, "text/html", page(r).getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 403, "text/plain", "unknown publisher".getBytes(StandardCharsets.UTF_8));
			}
		} else if (path.endsWith("/getads")) {
			send(exchange, 200, "application/json", (known ? ads(r) : refusal()).getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith("/getadsmetadata")) {
			send(exchange, 200, "application/json", (known ? METADATA : refusal()).getBytes(StandardCharsets.UTF_8));
		} else if (path.contains("/images/") && path.endsWith(".png")) {
			String[] size = path.substring(path.lastIndexOf('/') + 1, path.length() - 4).split("x");
			send(exchange, 200, "image/png", png(Integer.parseInt(size[0]), Integer.parseInt(size[1])));
		} else {
			send(exchange, 200, "text/plain", new byte[0]);
		}
	}

	private static int adsNumber(Request r) {
		return r.param("adsNumber") == null ? 1 : Integer.parseInt(r.param("adsNumber"));
	}

	private static String refusal() {
		return "{\"validResponse\":false,\"errorMessage\":\"unknown publisher\"}";
	}

	/** Offers with an even index open through a smart redirect, the others as links. */
	private static String page(Request r) {
		int n = adsNumber(r);
		StringBuilder smart = new StringBuilder();
		StringBuilder tracking = new StringBuilder();
		StringBuilder links = new StringBuilder();
		for (int i = 0; i < n; i++) {
			String sep = i == 0 ? "" : ",";
			smart.append(sep).append(i % 2 == 0);
			tracking.append(sep).append("http://www.adserver.example/1.3/impression?offer=").append(i);
			links.append("<a href=\"http://www.adserver.example/1.3/click?placement=").append(r.param("placement"))
					.append("&index=").append(i).append("\">Offer ").append(i + 1).append("</a>\n");
		}
		return "<html><body>\n<!-- @smartRedirect@" + smart + "@smartRedirect@ -->\n<!-- @tracking@" + tracking
				+ "@tracking@ -->\n<h1>" + r.param("placement") + "</h1>\n" + links
				+ "<button onclick=\"startappwall.close()\">Close</button>\n</body></html>\n";
	}

	private static String ads(Request r) {
		Set<String> excluded = new HashSet<>(r.query.getOrDefault("packageExclude", Collections.emptyList()));
		StringBuilder json = new StringBuilder("{\"validResponse\":true,\"publisherId\":\"").append(r.param("publisherId"))
				.append("\",\"productId\":\"").append(r.param("productId")).append("\",\"adsDetails\":[");
		int listed = 0;
		for (int i = 1; listed < adsNumber(r); i++) {
			String pkg = "com.example.offer" + i;
			if (excluded.contains(pkg)) {
				continue;
			}
			json.append(listed++ == 0 ? "" : ",").append("{\"packageName\":\"").append(pkg)
					.append("\",\"trackingUrl\":\"http://www.adserver.example/1.3/tracking?offer=").append(i)
					.append("&placement=").append(r.param("placement")).append("\"}");
		}
		return json.append("]}").toString();
	}

	private static final String METADATA = "{\"validResponse\":true,\"probability3D\":60,\"homeProbability3D\":40,"
			+ "\"fullpageOfferWallProbability\":25,\"backgroundGradientTop\":-16776961,\"backgroundGradientBottom\":-16777088,"
			+ "\"maxAds\":7,\"titleBackgroundColor\":-12303292,\"titleContent\":\"Today's picks\",\"titleTextSize\":22,"
			+ "\"titleTextColor\":-256,\"titleTextDecoration\":[\"ITALIC\",\"UNDERLINE\"],\"titleLineColor\":-65536,"
			+ "\"textColor\":-16711936,\"textSize\":16,\"backgroundColor\":-14671840,\"highlightColor\":-7829368,"
			+ "\"templates\":[{\"name\":\"dark\",\"textColor\":-1,\"textSize\":20,\"lineColor\":[\"GRAY\"]},"
			+ "{\"name\":\"light\",\"textColor\":-16777216,\"textSize\":14}],"
			+ "\"BannerOptions\":{\"width\":320,\"height\":50},"
			+ "\"poweredByBackgroundColor\":-16777216,\"poweredByTextColor\":-3355444}";

	private static byte[] png(int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, 0x2080c0);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
