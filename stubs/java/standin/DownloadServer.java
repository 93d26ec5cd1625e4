package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game's download-check server (GlobalConst.SERVER; a game's server is not to be
 * had here). On 127.0.0.1 it serves the expansion file it is given under /check, the whole file
 * or the part a Range header asks for, and answers 404 while it has none. It notes each request.
 */
public class DownloadServer {

	/** Each request's URI and Range header, e.g. "/check?source=...&version=... bytes=1024-". */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;
	private volatile byte[] file;
	private volatile int holdAt = -1;
	private volatile CountDownLatch released = new CountDownLatch(0);

	public DownloadServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/check", this::serve);
		server.setExecutor(Executors.newCachedThreadPool());
	}

	/** The expansion file to serve; null answers 404. */
	public void setFile(byte[] file) {
		this.file = file;
	}

	/** As a stalled network: each answer stops at that offset of the file until release(). */
	public void holdAt(int offset) {
		released = new CountDownLatch(1);
		holdAt = offset;
	}

	public void release() {
		holdAt = -1;
		released.countDown();
	}

	public int start() {
		server.start();
		return server.getAddress().getPort();
	}

	private void serve(HttpExchange exchange) throws IOException {
		String range = exchange.getRequestHeaders().getFirst("Range");
		requests.add(exchange.getRequestURI() + " " + range);
		byte[] data = file;
		if (data == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		int from = 0;
		int to = data.length - 1;
		if (range != null && range.startsWith("bytes=")) {
			String[] bounds = range.substring(6).split("-", -1);
			from = Integer.parseInt(bounds[0]);
			to = bounds[1].isEmpty() ? to : Math.min(to, Integer.parseInt(bounds[1]));
			if (from > to) {
				exchange.sendResponseHeaders(416, -1);
				exchange.close();
				return;
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		}
		exchange.sendResponseHeaders(range == null ? 200 : 206, to + 1 - from);
		try (OutputStream out = exchange.getResponseBody()) {
			int hold = holdAt;
			if (from < hold && hold <= to) {
				out.write(data, from, hold - from);
				out.flush();
				released.await();
				from = hold;
			}
			out.write(data, from, to + 1 - from);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
