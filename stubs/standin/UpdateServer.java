// Stand-in for the app's update server, which can't be had here: a small HTTP server on loopback
// that publishes the packages in the folder it is given. GET /latest answers the name of the
// newest ZangliCalendar_v<version>.apk there (404 when there is none), GET /<name> serves its
// bytes. Run: java -cp target/classes standin.UpdateServer PORT FOLDER
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {
	private static final Pattern PACKAGE = Pattern.compile("ZangliCalendar_v(\\d+(?:\\.\\d+)*)\\.apk");

	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> handle(exchange, folder));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("update stand-in: http://127.0.0.1:" + server.getAddress().getPort() + "/ publishing " + args[1]);
	}

	private static void handle(HttpExchange exchange, File folder) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		byte[] reply = null;
		if (path.equals("latest")) {
			String newest = newest(folder);
			reply = newest == null ? null : newest.getBytes(StandardCharsets.UTF_8);
		} else if (PACKAGE.matcher(path).matches() && new File(folder, path).isFile()) {
			reply = Files.readAllBytes(new File(folder, path).toPath());
		}
		exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
		OutputStream out = exchange.getResponseBody();
		if (reply != null) {
			out.write(reply);
		}
		out.close();
	}

	/** The package with the highest version, its parts compared as numbers. */
	static String newest(File folder) {
		String newest = null, newestKey = "";
		String[] names = folder.list();
		for (String name : names == null ? new String[0] : names) {
			Matcher matcher = PACKAGE.matcher(name);
			if (matcher.matches()) {
				StringBuilder key = new StringBuilder();
				for (String part : matcher.group(1).split("\\.")) {
					key.append(String.format("%09d", Long.parseLong(part)));
				}
				if (key.toString().compareTo(newestKey) > 0) {
					newest = name;
					newestKey = key.toString();
				}
			}
		}
		return newest;
	}
}
