/*
 * Checks the payment flow that the scripts start with a request whose sdkCmd is 2: the login
 * check, the payment page URL, a payment reported by the page, and a store purchase whose result
 * returns to the payment screen and then goes to the server. openPayment logs a new guest in and
 * builds the screen that the request started. buy binds the store, starts the purchase, builds the
 * purchase activity and hands its result to the screen. payment reads what reached the scripts, so
 * it is checked only after the main looper has run.
 */
package com.caldaza.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingStore;
import com.appsflyer.AppsFlyerLib;
import com.caldaza.CaldaZaSDK;
import com.caldaza.gui.CaldaZaActivity;
import com.caldaza.utils.Constants;

import org.cocos2dx.lua.GameTestBase;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Map;

public class CmdPaymentTest extends GameTestBase {

	private CaldaZaActivity screen;
	private JsHandler page;
	private String token;

	/** Logs in, asks for payment as the scripts do and opens the screen it starts, as Android would. */
	private void openPayment(String data) throws Exception {
		// System.nanoTime in the guest name gives every call a new account, so the receipts and
		// orders checked belong to this test alone.
		login(token = guestToken("payer" + System.nanoTime()));
		request("{\"sdkCmd\":2,\"data\":" + data + "}");
		screen = Robolectric.buildActivity(CaldaZaActivity.class, shadowOf(activity).getNextStartedActivity()).setup()
				.get();
		page = (JsHandler) shadowOf(screen.getWebFragment().getWebView()).getJavascriptInterface("MobAppSDK");
	}

	/** The payment that reached the scripts under code 2 (the immediate reply has no data), or null. */
	private static JSONObject payment() throws Exception {
		// The outer data wraps the payload; optJSONObject returns null when the inner data is
		// absent, as in the immediate reply, so null means no payment yet.
		return resultFor(2).getJSONObject("data").optJSONObject("data");
	}

	/** The page buys through the store, whose purchase screen answers back to the payment screen. */
	private void buy(boolean paid, String product) throws Exception {
		BillingStore store = new BillingStore(RuntimeEnvironment.getApplication());
		store.setPaid(paid);
		// The billing client binds with this action and package; mapping it to the BillingStore
		// built above lets the bind connect to that store, whose paid flag decides the outcome.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "Billing"), store);
		page.mobAppSDKexecute("mobPaymentStartIAP", "{\"product_id\":\"" + product + "\",\"state\":\"s9\"}");
		shadowOf(Looper.getMainLooper()).idle();
		Activity purchase = Robolectric
				.buildActivity(BillingStore.PurchaseActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		// onActivityResult is protected, so it is called through reflection with the request code
		// of the screen's last intent-sender request and the purchase screen's result, as Android
		// would deliver them on return.
		ReflectionHelpers.callInstanceMethod(screen, "onActivityResult",
				from(int.class, shadowOf(screen).getLastIntentSenderRequest().requestCode),
				from(int.class, shadowOf(purchase).getResultCode()), from(Intent.class, shadowOf(purchase).getResultIntent()));
	}

	@Test
	public void payOnThePage() throws Exception {
		startGame();
		openPayment("{\"payType\":1}");
		assertEquals(Constants.URL_PAYMENT, shadowOf(screen.getWebFragment().getWebView()).getLastLoadedUrl());
		// Opening the page alone reports no payment.
		assertNull(payment());
		page.mobAppSDKexecute("mobPaymentSuccess", "{\"user_id\":\"1\",\"order_id\":\"P7\",\"order_product\":\"gem_100\","
				+ "\"platform_price\":\"1999\",\"game_price\":\"100\",\"state\":\"s\"}");
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject paid = payment();
		// errno 11 and the order fields come from the mobPaymentSuccess parameters, with
		// snake_case names turned into camelCase (order_id to orderId).
		assertEquals(11, paid.getInt("errno"));
		assertEquals("P7", paid.getString("orderId"));
		assertEquals("100", paid.getString("gamePrice"));
		assertTrue(screen.isFinishing());
		// Sums af_revenue over every af_purchase event; platform_price "1999" must be logged as
		// 19.99, that is, divided by 100.
		double revenue = 0;
		for (Map.Entry<String, Map<String, Object>> event : AppsFlyerLib.getInstance().events) {
			revenue += event.getKey().equals("af_purchase") ? (Double) event.getValue().get("af_revenue") : 0;
		}
		assertEquals(19.99, revenue, 1e-9);
		controller.pause().resume();
		// After a pause and resume, the SDK's private isShowAds flag, read by reflection, must be
		// false once a purchase has been made.
		Field showAds = CaldaZaSDK.class.getDeclaredField("isShowAds");
		showAds.setAccessible(true);
		assertFalse(showAds.getBoolean(CaldaZaSDK.getInstance()));
	}

	@Test
	public void statementAndLoginFirst() throws Exception {
		startGame();
		// Without a login the request only shows a toast; nothing starts and no payment reaches
		// the scripts.
		request("{\"sdkCmd\":2,\"data\":{\"payType\":1}}");
		assertEquals("You must login first", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(payment());

		openPayment("{\"payType\":2,\"statement\":\"abc\"}");
		// The statement "abc" reaches the page as its state query parameter.
		assertEquals(Constants.URL_PAYMENT + "?state=abc",
				shadowOf(screen.getWebFragment().getWebView()).getLastLoadedUrl());
	}

	@Test
	public void unpaidPurchaseSendsNothing() throws Exception {
		startGame();
		openPayment("{\"payType\":1}");
		buy(false, "gem_100");
		// Sleeping and then idling gives any background upload time to land; neither receipts nor
		// a payment may appear.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(server.accounts.get(token).has("receipts"));
		assertNull(payment());
	}

	@Test
	public void paidPurchaseBecomesTheServersOrder() throws Exception {
		startGame();
		openPayment("{\"payType\":1}");
		buy(true, "gem_x");
		// The receipt reaches the server even for an unknown product, but no order is made, and
		// the scripts get result 13 with the server's error message.
		waitFor(() -> server.accounts.get(token).has("receipts"));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(server.accounts.get(token).has("orders"));
		assertEquals("unknown product: gem_x", resultFor(13).getJSONObject("data").getJSONObject("data").getString("errMsg"));
		// A known product makes an order; the payment handed to the scripts carries that order's
		// id, the state s9 passed to mobPaymentStartIAP and the platform price.
		buy(true, "gem_100");
		waitFor(() -> {
			try {
				return payment() != null;
			} catch (Exception e) {
				// Any exception from payment() is taken to mean the result has not arrived yet, so
				// polling continues.
				return false;
			}
		});
		JSONObject order = server.accounts.get(token).getJSONArray("orders").getJSONObject(0);
		JSONObject paid = payment();
		assertEquals(11, paid.getInt("errno"));
		assertEquals(order.getString("order_id"), paid.getString("orderId"));
		assertEquals("s9", paid.getString("state"));
		assertEquals("1999", paid.getString("platformPrice"));
	}
}
