/*
 * Drives Payment's Google Play flows against the purchases queued in BillingClient. The game
 * helper starts the game each time, but runs set-up only while keys is null: it generates an RSA
 * pair, registers product ids and queues two owned purchases. It then uses reflection to put a
 * BillingClientHelp holding the Base64 public key into the gp entry of Payment.payLogics, and
 * calls its private tryInit. Each purchase is JSON signed with SHA1withRSA, so one signed by
 * another pair fails verification. Outcomes are read from AppHost.events as UnitySendMessage lines
 * and from queryPurchases.
 */
package com.games.gp.sdks.pay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;

/**
 * Google Pay behind the key gate: the test makes its own key pair, gives the app's GooglePay a BillingClientHelp with
 * that key (no key exists in the app), and has the billing stand-in report purchases signed with it.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
	/**
	 * Every purchase that should verify must be signed with this pair, because the helper holds
	 * only its public key.
	 */
	private static KeyPair keys;

	/** The game, with Google Pay initialised past the gate once per run; an in-app item and a sub owned from before. */
	private static void game() throws Exception {
		AppHost.game();
		// AppHost.game has already run, so only the one-time set-up is skipped.
		if (keys != null)
			return;
		keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// vip_old is listed among the subscriptions so the upgrade calls can name it as the
		// current sub.
		Payment.setProducts(new String[] { "gem_10", "gem_50" }, new String[] { "vip_month", "vip_year", "vip_week", "vip_old" });
		// The true flag marks these as owned before init; only the in-app one is expected to be
		// announced.
		BillingClient.queuePurchase(purchase("gem_old", keys), BillingClient.SkuType.INAPP, true);
		BillingClient.queuePurchase(purchase("vip_old", keys), BillingClient.SkuType.SUBS, true);
		Field logics = Payment.class.getDeclaredField("payLogics");
		logics.setAccessible(true);
		Object gp = ((Map<?, ?>) logics.get(null)).get("gp");
		Field help = GooglePay.class.getDeclaredField("mHelp");
		help.setAccessible(true);
		// The public key is passed as Base64 of its X.509 encoding, matching the Base64 signatures
		// made in purchase.
		help.set(gp, new BillingClientHelp(AppHost.top(), Base64.getEncoder().encodeToString(keys.getPublic().getEncoded())));
		Method init = GooglePay.class.getDeclaredMethod("tryInit");
		init.setAccessible(true);
		// tryInit runs only after mHelp is replaced, so initialisation uses the helper with the
		// generated key.
		init.invoke(gp);
		AppHost.settle();
	}

	private static Purchase purchase(String sku, KeyPair signer) throws Exception {
		// Token and order id come from the sku, so gem_10 gives tok-gem_10 and GPA.gem_10.
		String json = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"tok-" + sku + "\",\"orderId\":\"GPA." + sku + "\"}";
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(signer.getPrivate());
		s.update(json.getBytes());
		return new Purchase(json, Base64.getEncoder().encodeToString(s.sign()));
	}

	private static boolean owned(String sku, String type) {
		// Builds a new client with a null context only to query, then scans purchases of the given
		// type for the sku.
		for (Purchase p : BillingClient.newBuilder(null).build().queryPurchases(type).getPurchasesList())
			if (p.getSku().equals(sku))
				return true;
		return false;
	}

	@Test
	public void initAnnouncesOwnedInAppItems() throws Exception {
		game();
		assertTrue(AppHost.events.toString(), AppHost.events.contains("UnitySendMessage SDKLinkUI.GMGMissionOrders(gem_old)"));
		// vip_old is a subscription, so it must not be announced as an in-app order.
		assertFalse(AppHost.events.contains("UnitySendMessage SDKLinkUI.GMGMissionOrders(vip_old)"));
	}

	@Test
	public void verifiedInAppPurchaseIsConsumedAndAnswered() throws Exception {
		game();
		// Queued with false, unlike the owned set-up purchases, so it comes back through Buy.
		BillingClient.queuePurchase(purchase("gem_10", keys), BillingClient.SkuType.INAPP, false);
		Payment.Buy("{\"type\":\"gp\",\"code\":\"gem_10\",\"price\":\"0.99\"}", "BuyGem");
		AppHost.settle();
		assertTrue(AppHost.events.toString(), AppHost.events.contains("UnitySendMessage BuyGem.OnSuccess(gem_10)"));
		// After success the item is consumed and is no longer owned.
		assertFalse(owned("gem_10", BillingClient.SkuType.INAPP));
	}

	@Test
	public void badSignatureUnpaidAndUnknownItemFail() throws Exception {
		game();
		// Signed by a fresh pair, so checking it against the helper's key fails.
		BillingClient.queuePurchase(purchase("gem_50", KeyPairGenerator.getInstance("RSA").generateKeyPair()),
				BillingClient.SkuType.INAPP, false);
		Payment.Buy("{\"code\":\"gem_50\"}", "Forged");
		AppHost.settle();
		Payment.Buy("{\"code\":\"gem_50\"}", "Unpaid");
		AppHost.settle();
		// No vip_week purchase is queued, and the failure names the target sku, not the old one.
		Payment.upgradeMonthCharge("{\"code\":\"vip_old\"}", "{\"code\":\"vip_week\"}", "UnpaidUp");
		AppHost.settle();
		Payment.Buy("{\"code\":\"nosuch\"}", "Unknown");
		AppHost.settle();
		assertTrue(AppHost.events.toString(), AppHost.events.contains("UnitySendMessage Forged.OnFail({\"goodsId\":\"gem_50\",\"msg\":\"\"})"));
		assertTrue(AppHost.events.contains("UnitySendMessage Unpaid.OnFail({\"goodsId\":\"gem_50\",\"msg\":\"\"})"));
		assertTrue(AppHost.events.contains("UnitySendMessage Unknown.OnFail({\"goodsId\":\"nosuch\",\"msg\":\"\"})"));
		assertTrue(AppHost.events.contains("UnitySendMessage UnpaidUp.OnFail({\"goodsId\":\"vip_week\",\"msg\":\"\"})"));
		// The forged purchase is not consumed and stays owned.
		assertTrue(owned("gem_50", BillingClient.SkuType.INAPP));
	}

	@Test
	public void monthBuyIsOwnedAndChecked() throws Exception {
		game();
		BillingClient.queuePurchase(purchase("vip_month", keys), BillingClient.SkuType.SUBS, false);
		Payment.Buy("{\"code\":\"vip_month\",\"price\":\"4.99\"}", true, "BuyVip");
		AppHost.settle();
		// vip_month was just bought and vip_old was owned from set-up, but vip_week is not owned,
		// so the reply joins cIds 3 and 5 with a bar.
		Payment.CheckMulMonthValidate("[{\"code\":\"vip_month\",\"cId\":3},{\"code\":\"vip_week\",\"cId\":4},{\"code\":\"vip_old\",\"cId\":5}]", "Subs");
		// With no owned vip_week, the reply is a success with an empty body, not a failure.
		Payment.CheckMonthValidate("{\"code\":\"vip_week\",\"cId\":4}", "NoSub");
		AppHost.settle();
		assertTrue(AppHost.events.toString(), AppHost.events.contains("UnitySendMessage BuyVip.OnSuccess(vip_month)"));
		assertTrue(owned("vip_month", BillingClient.SkuType.SUBS));
		assertTrue(AppHost.events.contains("UnitySendMessage Subs.OnSuccess(3|5)"));
		assertTrue(AppHost.events.contains("UnitySendMessage NoSub.OnSuccess()"));
	}

	@Test
	public void upgradedSubIsAnsweredAndChecked() throws Exception {
		game();
		BillingClient.queuePurchase(purchase("vip_year", keys), BillingClient.SkuType.SUBS, false);
		// Upgrades vip_old, owned since set-up, to the queued vip_year.
		Payment.upgradeMonthCharge("{\"code\":\"vip_old\"}", "{\"code\":\"vip_year\"}", "Up");
		AppHost.settle();
		Payment.CheckMonthValidate("{\"code\":\"vip_year\",\"cId\":7}", "UpSub");
		AppHost.settle();
		assertTrue(AppHost.events.toString(), AppHost.events.contains("UnitySendMessage Up.OnSuccess(vip_year)"));
		// The reply carries cId 7 from the check request once vip_year is owned.
		assertTrue(AppHost.events.contains("UnitySendMessage UpSub.OnSuccess(7)"));
	}
}
