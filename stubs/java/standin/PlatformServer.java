/*
 * Accounts and the config are kept only in memory. serve lower-cases header names, merges query
 * and url-encoded form params (the form wins on a repeated name), finds the account by the
 * caldaza-token header and records the request before routing: an unknown path answers "not found"
 * ahead of the app-key check, any thrown exception answers a bare status false, and a false status
 * goes out as HTTP 400. login gives each new login one random token and a copy of new_account, so
 * the first account gets userId 1 and accountId 1001.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the game platform's server (a game's server is not to be had here). It answers
 * under /plf on 127.0.0.1 from the data it keeps: the game config read from a JSON file, and
 * the accounts it creates, each with its user info and what the game saved for it.
 */
public class PlatformServer {

	/** One request: its path under /plf, headers (lower-case names), form params and raw body. */
	public static class Request {
		public String path;
		public final Map<String, String> headers = new HashMap<String, String>();
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public byte[] body;
		/** The account of the request's token, or null. */
		public JSONObject account;
	}

	public interface Handler {
		JSONObject handle(Request request) throws Exception;
	}

	public final JSONObject config;
	/** Accounts by access token. */
	public final Map<String, JSONObject> accounts = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
	private final Map<String, String> tokenByLogin = Collections.synchronizedMap(new HashMap<String, String>());
	/** Every request the server has answered, in order. */
	public final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final HttpServer server;

	public PlatformServer(int port, File configFile) throws IOException, JSONException {
		config = new JSONObject(new String(Files.readAllBytes(configFile.toPath()), "UTF-8"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/plf", this::serve);
		handle("/Oauthv2/getInfoBeforeAuthenv3.json", false, r -> ok()
				.put("validation_mode", config.optBoolean("validation_mode")).put("game", config.getJSONObject("game")));
		handle("/users/reveiceMacAddress", false, r -> login("device:" + r.params.get("device_id")));
		handle("/Oauthv2/getInfoAfterAuthenv3.json", true, r -> {
			JSONObject info = new JSONObject(r.account.toString());
			info.remove("characters");
			return info.put("status", true);
		});
		handle("/Oauthv2/saveCharacter.json", true, r -> {
			r.account.getJSONArray("characters").put(new JSONObject(r.params));
			return ok();
		});
		GcmEndpoints.register(this);
		LoginEndpoints.register(this);
		PaymentEndpoints.register(this);
		IssueEndpoints.register(this);
	}

	/** Answers the path under /plf; with needsToken, an unknown token is refused. */
	public void handle(String path, boolean needsToken, Handler handler) {
		handlers.put(path, r -> {
			if (needsToken && r.account == null) {
				return error("invalid access token");
			}
			return handler.handle(r);
		});
	}

	public static JSONObject ok() throws JSONException {
		return new JSONObject().put("status", true);
	}

	public static JSONObject error(String message) throws JSONException {
		return new JSONObject().put("status", false).put("message", message);
	}

	/** The account that a login names (created on first use) and its access token. */
	public JSONObject login(String login) throws JSONException {
		synchronized (accounts) {
			String token = tokenByLogin.get(login);
			if (token == null) {
				token = UUID.randomUUID().toString().replace("-", "");
				int number = accounts.size() + 1;
				JSONObject account = new JSONObject(config.getJSONObject("new_account").toString());
				account.getJSONObject("user").put("accountId", String.valueOf(1000 + number))
						.put("userId", String.valueOf(number)).put("login", login);
				account.put("characters", new JSONArray());
				accounts.put(token, account);
				tokenByLogin.put(login, token);
			}
			return ok().put("access_token", token).put("account_id",
					accounts.get(token).getJSONObject("user").getString("accountId"));
		}
	}

	public int start() {
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		JSONObject answer;
		try {
			Request request = new Request();
			exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
			request.body = readAll(exchange.getRequestBody());
			String type = request.headers.getOrDefault("content-type", "");
			String form = type.startsWith("application/x-www-form-urlencoded") ? new String(request.body, "UTF-8") : "";
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					request.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			request.account = accounts.get(request.headers.get("caldaza-token"));
			request.path = exchange.getRequestURI().getPath().substring("/plf".length());
			received.add(request);
			Handler handler = handlers.get(request.path);
			if (handler == null) {
				answer = error("not found");
			} else if (!config.getString("app_key").equals(request.headers.get("caldaza-appkey"))) {
				answer = error("invalid app key");
			} else {
				answer = handler.handle(request);
			}
		} catch (Exception e) {
			answer = new JSONObject(Collections.singletonMap("status", false));
		}
		byte[] bytes = answer.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(answer.optBoolean("status") ? 200 : 400, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			all.write(buffer, 0, n);
		}
		return all.toByteArray();
	}
}
