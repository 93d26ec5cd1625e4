package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.UUID;

/**
 * Stand-in for the Play Store's side of in-app billing (no store is to be had here): the billing
 * service an app binds to, and its purchase screen. It answers unpaid: the purchase comes back
 * cancelled (RESULT_CANCELED, RESPONSE_CODE 1, no purchase data) unless a test's own call to
 * setPaid(true) makes the player pay; then the screen answers RESULT_OK with RESPONSE_CODE 0,
 * INAPP_PURCHASE_DATA (order id, package, product id, time, payload, purchase token) and
 * INAPP_DATA_SIGNATURE (the data signed SHA1withRSA with the store's key, Base64).
 */
public class BillingStore extends IInAppBillingService.Stub {

	private static KeyPair key;
	private final Context context;
	private boolean paid;

	public BillingStore(Context context) {
		this.context = context;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent screen = new Intent(context, PurchaseActivity.class).putExtra("package", packageName)
				.putExtra("sku", sku).putExtra("payload", developerPayload).putExtra("paid", paid);
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return answer;
	}

	/** The store's purchase screen: answers the purchase and closes. */
	public static class PurchaseActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent in = getIntent();
			if (!in.getBooleanExtra("paid", false)) {
				setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
			} else {
				try {
					String data = new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
							.put("packageName", in.getStringExtra("package")).put("productId", in.getStringExtra("sku"))
							.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
							.put("developerPayload", in.getStringExtra("payload"))
							.put("purchaseToken", UUID.randomUUID().toString()).toString();
					setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
							.putExtra("INAPP_DATA_SIGNATURE", sign(data)));
				} catch (Exception e) {
					setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6));
				}
			}
			finish();
		}
	}

	private static synchronized String sign(String data) throws Exception {
		if (key == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			key = generator.generateKeyPair();
		}
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key.getPrivate());
		signature.update(data.getBytes("UTF-8"));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}
}
