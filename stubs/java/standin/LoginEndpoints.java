package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for the platform server's web login answers (Facebook and Google logins and the
 * Facebook upgrade; the guest login is PlatformServer's own): each answers with the account's
 * access token, as the login page hands it to mobLoginSuccess. The posted token names the player.
 */
public class LoginEndpoints {

	public static void register(final PlatformServer server) {
		server.handle("/users/reveiceAccessTokenV2", false,
				r -> login(server, "facebook:", r.params.get("access_token")));
		server.handle("/users/login_googlePlay", false, r -> login(server, "google:", r.params.get("access_token")));
		server.handle("/users/login_google", false, r -> login(server, "google:", r.params.get("access_token")));
		server.handle("/users/updateFromFacebookV2", true, r -> {
			String login = "facebook:" + r.params.get("access_token");
			if (r.params.get("access_token") == null || find(server, login) != null) {
				return PlatformServer.error("facebook account not usable");
			}
			JSONObject user = r.account.getJSONObject("user").put("login", login);
			return PlatformServer.ok().put("access_token", r.headers.get("caldaza-token"))
					.put("account_id", user.getString("accountId"));
		});
	}

	/** The account that has this login (an upgraded one too), created on first use. */
	static JSONObject login(PlatformServer server, String kind, String key) throws JSONException {
		if (key == null || key.isEmpty()) {
			return PlatformServer.error("missing token");
		}
		String login = kind + key;
		String token = find(server, login);
		if (token == null) {
			return server.login(login);
		}
		return PlatformServer.ok().put("access_token", token)
				.put("account_id", server.accounts.get(token).getJSONObject("user").getString("accountId"));
	}

	private static String find(PlatformServer server, String login) throws JSONException {
		synchronized (server.accounts) {
			for (Map.Entry<String, JSONObject> account : server.accounts.entrySet()) {
				if (login.equals(account.getValue().getJSONObject("user").optString("login"))) {
					return account.getKey();
				}
			}
		}
		return null;
	}
}
