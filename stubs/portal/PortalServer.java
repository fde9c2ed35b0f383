/*
 * Stand-in for the portal's HTTP server, for runs and tests: a plain table of JSON replies on
 * 127.0.0.1:80 (stubs/hosts maps the portal's host names there). An entry names query parameters
 * ("m=content&c=index&a=lists&catid=357"); a request is answered by the entry whose parameters all
 * stand in its query or form body and that names the most of them; no entry, 404. Every request
 * is kept for tests to check. No accounts, sessions or storage. The same table answers https on
 * 127.0.0.1:443 with the self-signed certificate in stubs/portal.p12, which the test JVM trusts.
 */
package portal;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PortalServer {

	/** One request as received: method, Host header, path, raw query, query + form params (decoded), file part names. */
	public static class Request {
		public String method, host, path, query;
		public Map<String, String> params = new LinkedHashMap<String, String>();
		public List<String> files = new ArrayList<String>();
		List<String[]> pairs = new ArrayList<String[]>();

		public String param(String name) {
			return params.get(name);
		}

		@Override
		public String toString() {
			return method + " " + host + path + (query == null ? "" : "?" + query) + " " + params + (files.isEmpty() ? "" : " files=" + files);
		}
	}

	private final Map<String, String> entries = new LinkedHashMap<String, String>();
	private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	private HttpServer server;
	private HttpsServer secureServer;
	private ExecutorService executor;

	public static PortalServer start() throws IOException {
		final PortalServer portal = new PortalServer();
		portal.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		portal.executor = Executors.newCachedThreadPool();
		portal.server.setExecutor(portal.executor);
		portal.server.createContext("/", exchange -> portal.handle(exchange));
		portal.server.start();
		portal.secureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		portal.secureServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		portal.secureServer.setExecutor(portal.executor);
		portal.secureServer.createContext("/", exchange -> portal.handle(exchange));
		portal.secureServer.start();
		return portal;
	}

	private static SSLContext sslContext() throws IOException {
		char[] password = "portalstub".toCharArray();
		try (InputStream in = Files.newInputStream(new File("stubs/portal.p12").toPath())) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, password);
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(factory.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	public PortalServer load(File json) throws IOException {
		try (Reader reader = Files.newBufferedReader(json.toPath(), StandardCharsets.UTF_8)) {
			for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
				reply(e.getKey(), e.getValue().toString());
			}
		}
		return this;
	}

	public PortalServer reply(String params, String body) {
		synchronized (entries) {
			entries.put(params, body);
		}
		return this;
	}

	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<Request>(requests);
		}
	}

	public Request last(String params) {
		List<String[]> wanted = parse(params, StandardCharsets.UTF_8);
		synchronized (requests) {
			for (int i = requests.size() - 1; i >= 0; i--) {
				if (matches(wanted, requests.get(i))) {
					return requests.get(i);
				}
			}
		}
		return null;
	}

	public void clear() {
		requests.clear();
	}

	public void stop() {
		server.stop(0);
		secureServer.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		File file = new File(args.length > 0 ? args[0] : "stubs/portal.json");
		start().load(file);
		System.out.println("portal stand-in on 127.0.0.1:80 serving " + file);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.host = exchange.getRequestHeaders().getFirst("Host");
		request.path = exchange.getRequestURI().getRawPath();
		request.query = exchange.getRequestURI().getRawQuery();
		add(request, parse(request.query, StandardCharsets.UTF_8));
		byte[] body = exchange.getRequestBody().readAllBytes();
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
			add(request, parse(new String(body, StandardCharsets.ISO_8859_1), charset(contentType)));
		} else if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
			multipart(request, body, attribute(contentType, "boundary"));
		}
		requests.add(request);

		String reply = null;
		int best = -1;
		synchronized (entries) {
			for (Map.Entry<String, String> e : entries.entrySet()) {
				List<String[]> wanted = parse(e.getKey(), StandardCharsets.UTF_8);
				if (wanted.size() > best && matches(wanted, request)) {
					best = wanted.size();
					reply = e.getValue();
				}
			}
		}
		if (reply == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static boolean matches(List<String[]> wanted, Request request) {
		for (String[] w : wanted) {
			boolean found = false;
			for (String[] p : request.pairs) {
				if (p[0].equals(w[0]) && p[1].equals(w[1])) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	private static void add(Request request, List<String[]> pairs) {
		for (String[] p : pairs) {
			request.pairs.add(p);
			request.params.put(p[0], p[1]);
		}
	}

	/** "a=1&b=2" to decoded name/value pairs; a name without '=' has the value "". */
	private static List<String[]> parse(String text, Charset charset) {
		List<String[]> pairs = new ArrayList<String[]>();
		if (text == null || text.isEmpty()) {
			return pairs;
		}
		for (String part : text.split("&")) {
			if (part.isEmpty()) {
				continue;
			}
			int eq = part.indexOf('=');
			String name = eq < 0 ? part : part.substring(0, eq);
			String value = eq < 0 ? "" : part.substring(eq + 1);
			pairs.add(new String[] { URLDecoder.decode(name, charset), URLDecoder.decode(value, charset) });
		}
		return pairs;
	}

	/** multipart/form-data: text fields become params, file parts are kept by field name. */
	private static void multipart(Request request, byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = null, filename = null;
			for (String line : headers.split("\r\n")) {
				if (line.toLowerCase().startsWith("content-disposition:")) {
					name = attribute(line, "name");
					filename = attribute(line, "filename");
				}
			}
			if (name == null) {
				continue;
			}
			name = new String(name.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			if (filename != null) {
				request.files.add(name);
			} else {
				add(request, Collections.singletonList(new String[] { name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) }));
			}
		}
	}

	/** The value of attribute `key` in a header such as `form-data; name="x"; filename="y"`, or null. */
	private static String attribute(String header, String key) {
		for (String piece : header.split(";")) {
			String p = piece.trim();
			if (p.toLowerCase().startsWith(key + "=")) {
				String value = p.substring(key.length() + 1);
				if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
					value = value.substring(1, value.length() - 1);
				}
				return value;
			}
		}
		return null;
	}

	private static Charset charset(String contentType) {
		String name = attribute(contentType, "charset");
		return name == null ? StandardCharsets.UTF_8 : Charset.forName(name);
	}
}
