package com.caldaza.js;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.caldaza.api.RequestHelper;
import com.caldaza.utils.Constants;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** The payment page's commands: a payment made on the page, and a purchase through the store. */
public class CmdPayment {
	private static final String TAG = CmdPayment.class.getSimpleName();
	/** The order fields that the "payment" broadcast carries. */
	private static final String[] ORDER_FIELDS = { "user_id", "order_id", "order_product", "order_info",
			"order_time", "platform_price", "game_price", "state", "game_role_id", "game_area_id", "is_sandbox" };
	private static CmdPayment instance;

	public static CmdPayment getInstance() {
		if (instance == null) {
			instance = new CmdPayment();
		}
		return instance;
	}

	/**
	 * The page has finished a payment: its order goes out as the "payment" broadcast and the payment
	 * screen closes.
	 */
	public void mobPaymentSuccess(Activity activity, String params) {
		try {
			sendPayment(activity, true, new JSONObject(params));
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.finish();
	}

	/**
	 * Buys the product that the page names ({"product_id":...,"state":...}) through the store's
	 * in-app billing; the state rides as the developer payload. The store's answer comes back to
	 * handleResult under REQUEST_CODE_GOOGLE_IN_APP_BILLING.
	 */
	public void mobPaymentStartIAP(final Activity activity, String params) {
		try {
			JSONObject json = new JSONObject(params);
			final String productId = json.getString("product_id");
			final String state = json.optString("state");
			Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			intent.setPackage("com.android.vending");
			activity.bindService(intent, new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder binder) {
					try {
						IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
						Bundle buy = service.getBuyIntent(3, activity.getPackageName(), productId, "inapp", state);
						PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
						Log.i(TAG, "getBuyIntent: RESPONSE_CODE = " + buy.getInt("RESPONSE_CODE"));
						if (buy.getInt("RESPONSE_CODE") == 0 && pendingIntent != null) {
							activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
									Constants.REQUEST_CODE_GOOGLE_IN_APP_BILLING, new Intent(), 0, 0, 0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					activity.unbindService(this);
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
				}
			}, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The store's answer to a purchase. A bought product's receipt (purchase data, signature and
	 * the state) goes to the platform, whose answer becomes the "payment" broadcast; a cancelled or
	 * failed purchase sends nothing.
	 */
	public void handleResult(final Activity activity, int requestCode, int resultCode, Intent data) {
		if (data == null || resultCode != Activity.RESULT_OK || data.getIntExtra("RESPONSE_CODE", 0) != 0) {
			Log.i(TAG, "purchase not made: resultCode = " + resultCode);
			return;
		}
		final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		final String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject answer;
				try {
					Map<String, String> params = new LinkedHashMap<String, String>();
					params.put("purchase_data", purchaseData);
					params.put("signature", signature);
					params.put("state", new JSONObject(purchaseData).optString("developerPayload"));
					answer = RequestHelper.post(Constants.URL_RECEIVE_IAB_RECEIPT, params);
				} catch (Exception e) {
					e.printStackTrace();
					answer = new JSONObject();
				}
				sendPayment(activity, answer.optBoolean("status"), answer);
			}
		}).start();
	}

	/** The "payment" broadcast: status true with the order's fields, or status false with a message. */
	private void sendPayment(Context context, boolean status, JSONObject order) {
		Intent intent = new Intent(Constants.INTENT_FILTER);
		intent.putExtra("category", "payment");
		intent.putExtra("status", status);
		if (status) {
			for (String field : ORDER_FIELDS) {
				intent.putExtra(field, order.optString(field));
			}
		} else {
			intent.putExtra("message", order.optString("message", "payment failed"));
		}
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
