/*
 * Callbacks through which the game learns of a finished login, a finished payment with its order
 * fields as strings, or an error.
 */
package com.caldaza;

public interface CaldaZaListener {

	void onLoginSuccessful(String accountID, String accessToken);

	void onPaySuccessful(String userId, String orderId, String orderProduct, String orderInfo, String orderTime,
			String platformPrice, String gamePrice, String state, String game_role_id, String game_area_id,
			String is_sandbox);

	void onError(int code, String message);
}
