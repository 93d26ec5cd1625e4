package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;

/**
 * The platform server stand-in's issue report: each uploaded image (the raw body, typed by its
 * Content-Type) is kept on the token's account under "issue_images" with the address answered.
 */
public class IssueEndpoints {

	public static void register(PlatformServer server) {
		server.handle("/problems/uploadImageIssue.json", true, r -> {
			if (r.body.length == 0) {
				return PlatformServer.error("no image");
			}
			String type = r.headers.getOrDefault("content-type", "image/jpeg");
			synchronized (r.account) {
				JSONArray images = r.account.optJSONArray("issue_images");
				if (images == null) {
					images = new JSONArray();
					r.account.put("issue_images", images);
				}
				String url = "http://" + r.headers.get("host") + "/plf/problems/images/"
						+ r.account.getJSONObject("user").getString("userId") + "/" + (images.length() + 1) + "."
						+ type.substring(type.indexOf('/') + 1);
				images.put(new JSONObject().put("url", url).put("type", type)
						.put("data", Base64.getEncoder().encodeToString(r.body)));
				return PlatformServer.ok().put("url", url);
			}
		});
	}
}
