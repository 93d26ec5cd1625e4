package standin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The platform server stand-in's payment endpoint: a store purchase's receipt becomes an order
 * for the token's user, priced from the config's "products". Each receipt received is kept on the
 * account ("receipts"), each order made from one too ("orders").
 */
public class PaymentEndpoints {

	public static void register(final PlatformServer server) {
		server.handle("/payments/googleRetrieveReceipt.json", true, r -> {
			JSONObject account = r.account;
			synchronized (account) {
				append(account, "receipts", new JSONObject(r.params));
				JSONObject purchase = new JSONObject(r.params.get("purchase_data"));
				String productId = purchase.getString("productId");
				JSONObject product = server.config.getJSONObject("products").optJSONObject(productId);
				if (product == null) {
					return PlatformServer.error("unknown product: " + productId);
				}
				JSONObject order = new JSONObject().put("user_id", account.getJSONObject("user").getString("userId"))
						.put("order_id", purchase.getString("orderId")).put("order_product", productId)
						.put("order_info", product.getString("name"))
						.put("order_time", String.valueOf(purchase.getLong("purchaseTime") / 1000))
						.put("platform_price", product.getString("platform_price"))
						.put("game_price", product.getString("game_price"))
						.put("state", r.params.getOrDefault("state", ""))
						.put("game_role_id", r.headers.getOrDefault("caldaza-role-id", ""))
						.put("game_area_id", r.headers.getOrDefault("caldaza-area-id", ""))
						.put("is_sandbox", server.config.optBoolean("sandbox") ? "1" : "0")
						.put("purchase_token", purchase.getString("purchaseToken"));
				append(account, "orders", order);
				return new JSONObject(order.toString()).put("status", true);
			}
		});
	}

	private static void append(JSONObject account, String name, JSONObject item) throws Exception {
		if (!account.has(name)) {
			account.put(name, new JSONArray());
		}
		account.getJSONArray(name).put(item);
	}
}
