// Stand-in for the app's back end (the real server is not available): a small HTTP server on the JDK's
// com.sun.net.httpserver, listening on 127.0.0.1 ports 8081 (HTTPS) and 2740 (HTTP) (both serve the whole API;
// the host names that the code uses point here through stubs/hosts). Port 8081 shows the self-signed certificate
// for www.school-app.example and api.example kept in stubs/tls.p12 (password "stubserver", made with the JDK's
// keytool), which also holds that certificate as a trusted entry: the JVMs of the tests and of the start trust
// it through -Djavax.net.ssl.trustStore. Its state is kept in memory (Backend), seeded at start from
// stubs/server/seed.json (read relative to the project root).
//
// Start on its own (from the project root):
//   mvn -q -o test-compile exec:java -Dexec.mainClass=stubserver.StubServer -Dexec.classpathScope=test
// From tests: StubServer.ensureStarted() (once per JVM).
//
// Articles: GET :2740/v1/articles?q=&start=&limit= (search in titles and digests) and the category feed
// GET :2740/v1/articles?category_id=&start=&limit= (category 1 = the home feed, all articles; 2 = the home banner;
// 3..8 = the six channels), newest first, both a JSON array of {id, category_id, title, digest, source, tag,
// imgsrc, content_imgsrc (pictures, comma-separated), ptime, url}; GET /v1/articles/<id>/page is the article's
// HTML page; GET /pic/<rrggbb>.png (also /pic/<rrggbb>_320.png) is a solid-colour placeholder picture.
// IM (used by the stand-in in stubs/sdk/com/easemob): GET /im/contacts?user=, POST /im/contacts/request
// (from, to, reason), GET /im/groups?user=, GET /im/messages?user=&with=, POST /im/messages (from, to, group, text).
// OSS (used by stubs/sdk/com/aliyun): PUT and GET http://<bucket>.<oss host>:2740/<key>, signed with /v1/osstokens.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
	public static final int[] PORTS = {8081, 2740};
	/** The port of the two that takes TLS. */
	static final int TLS_PORT = 8081;

	/** Starts the server unless it already runs in this JVM (the flag is JVM-wide, so it holds across Robolectric's class loaders). */
	public static void ensureStarted() {
		if (System.getProperties().putIfAbsent("stubserver.started", "true") == null) {
			try {
				start();
			} catch (IOException e) {
				throw new IllegalStateException("stub server failed to start", e);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("stub server listening on 127.0.0.1 ports 8081 (HTTPS) and 2740");
	}

	static void start() throws IOException {
		System.setProperty("java.awt.headless", "true");
		final Backend backend = new Backend(Paths.get("stubs/server/seed.json"));
		for (int port : PORTS) {
			InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port);
			HttpServer server = port == TLS_PORT ? HttpsServer.create(address, 0) : HttpServer.create(address, 0);
			if (port == TLS_PORT) {
				((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
			}
			server.createContext("/", exchange -> serve(backend, exchange));
			server.setExecutor(Executors.newCachedThreadPool(runnable -> {
				Thread thread = new Thread(runnable, "stub-server");
				thread.setDaemon(true);
				return thread;
			}));
			server.start();
		}
	}

	/** A TLS context that shows the key and certificate of stubs/tls.p12. */
	private static SSLContext tlsContext() throws IOException {
		char[] password = "stubserver".toCharArray();
		try (InputStream in = Files.newInputStream(Paths.get("stubs/tls.p12"))) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, password);
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(factory.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException("stubs/tls.p12 unusable", e);
		}
	}

	private static void serve(Backend backend, HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			reply = backend.handle(new Request(exchange));
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain; charset=UTF-8", e.toString().getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	/** One request: its query, and its body read as a JSON object of values, a form, or a multipart form. */
	static class Request {
		final String method;
		final String path;
		final String host;
		final Map<String, String> headers = new HashMap<>();
		final Map<String, String> params = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		final Map<String, String> fileNames = new HashMap<>();
		final byte[] body;

		Request(HttpExchange exchange) throws IOException {
			method = exchange.getRequestMethod();
			path = exchange.getRequestURI().getPath();
			exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values.get(0)));
			host = headers.getOrDefault("host", "");
			body = readAll(exchange.getRequestBody());
			parseForm(exchange.getRequestURI().getRawQuery());
			String type = headers.getOrDefault("content-type", "");
			String text = new String(body, StandardCharsets.UTF_8).trim();
			if (method.equals("PUT")) {
				return;
			} else if (type.startsWith("multipart/form-data")) {
				parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
			} else if (text.startsWith("{")) {
				Backend.MAPPER.readTree(text).fields().forEachRemaining(
						field -> params.put(field.getKey(), field.getValue().isValueNode() ? field.getValue().asText() : field.getValue().toString()));
			} else {
				parseForm(text);
			}
		}

		String get(String name) {
			return params.getOrDefault(name, "");
		}

		private void parseForm(String form) {
			if (form == null || form.isEmpty()) {
				return;
			}
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}

		private void parseMultipart(String boundary) {
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split("--" + boundary)) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0) {
					continue;
				}
				String head = part.substring(0, split);
				String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				String name = attribute(head, "name");
				String fileName = attribute(head, "filename");
				if (name == null) {
					continue;
				}
				if (fileName != null) {
					files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
					fileNames.put(name, fileName);
				} else {
					params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
		}

		private static String attribute(String head, String name) {
			int at = head.indexOf(" " + name + "=\"");
			if (at < 0) {
				at = head.indexOf(";" + name + "=\"");
			}
			return at < 0 ? null : head.substring(at + name.length() + 3, head.indexOf('"', at + name.length() + 3));
		}
	}

	static class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
