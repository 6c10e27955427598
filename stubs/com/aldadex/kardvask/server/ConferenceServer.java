/*
 * Stand-in for the conference server, which cannot be had here: a small real HTTP server.
 * GET /servers/<project>/<file> serves the file of that name from its folder, with Last-Modified;
 * POST /servers/<project>/upload_form.php stores the multipart "report" file under the posted
 * "filename" in <folder>/uploads; POST /kas/<anything> (unconference registration, click
 * statistics) records the form fields and answers 200.
 *
 * Run: java -cp target/classes com.aldadex.kardvask.server.ConferenceServer <folder> <port>
 */
package com.aldadex.kardvask.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ConferenceServer {
	private final HttpServer server;
	private final File folder;
	private final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private ConferenceServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static ConferenceServer start(File folder, int port) throws IOException {
		return new ConferenceServer(folder, port);
	}

	public static void main(String[] args) throws IOException {
		ConferenceServer s = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Conference server on http://127.0.0.1:" + s.getPort() + "/ serving " + args[0]);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The form fields of every POST to the given path (e.g. "/kas/unconference"), oldest first. */
	public List<Map<String, String>> getReceived(String path) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		synchronized (received) {
			for (Map<String, String> fields : received)
				if (fields.get("path").equals(path))
					list.add(fields);
		}
		return list;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String[] parts = path.split("/");
		try {
			if (ex.getRequestMethod().equals("GET") && path.startsWith("/servers/") && parts.length > 3) {
				File f = new File(folder, parts[parts.length - 1]);
				if (!f.isFile()) {
					ex.sendResponseHeaders(404, -1);
					return;
				}
				SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
				http.setTimeZone(TimeZone.getTimeZone("GMT"));
				ex.getResponseHeaders().add("Last-Modified", http.format(new Date(f.lastModified())));
				byte[] body = Files.readAllBytes(f.toPath());
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
			} else if (ex.getRequestMethod().equals("POST") && path.endsWith("/upload_form.php")) {
				Map<String, byte[]> form = multipart(ex);
				File uploads = new File(folder, "uploads");
				uploads.mkdirs();
				String name = new File(new String(form.get("filename"), StandardCharsets.UTF_8)).getName();
				FileOutputStream out = new FileOutputStream(new File(uploads, name));
				out.write(form.get("report"));
				out.close();
				ex.sendResponseHeaders(200, -1);
			} else if (ex.getRequestMethod().equals("POST") && path.startsWith("/kas/")) {
				Map<String, String> fields = new HashMap<String, String>();
				for (String pair : new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
					String[] kv = pair.split("=", 2);
					if (kv.length == 2)
						fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
				}
				fields.put("path", path);
				received.add(fields);
				ex.sendResponseHeaders(200, -1);
			} else {
				ex.sendResponseHeaders(404, -1);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(400, -1);
		} finally {
			ex.close();
		}
	}

	/** The parts of a multipart/form-data body by name. */
	private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String boundaryValue = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
		byte[] boundary = ("\r\n--" + boundaryValue).getBytes(StandardCharsets.ISO_8859_1);
		byte[] body = readAll(ex.getRequestBody());
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		int start = indexOf(data, boundary, 0);
		while (start >= 0) {
			int headersStart = start + boundary.length + 2;
			int next = indexOf(data, boundary, headersStart);
			if (next < 0)
				break;
			String part = new String(data, headersStart, next - headersStart, StandardCharsets.ISO_8859_1);
			int split = part.indexOf("\r\n\r\n");
			String headers = part.substring(0, split);
			int nameAt = headers.indexOf("name=\"") + 6;
			String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
			parts.put(name, part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1));
			start = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
