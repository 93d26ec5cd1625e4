package standin;

/** The platform server stand-in's push endpoint: the registration id is kept on the token's account. */
public class GcmEndpoints {

	public static void register(PlatformServer server) {
		server.handle("/Oauthv2/saveGCM.json", true, r -> {
			r.account.put("registration_id", r.params.get("registration_id"));
			return PlatformServer.ok();
		});
	}
}
