/*
 * Drives Payment's static entry points on the launched game and checks the answers each call sends
 * to the Unity object it names. Each call is followed by AppHost.settle(), because AppHost.events
 * only gains UnitySendMessage lines while settle runs. Purchases and upgrades fail with a JSON
 * payload carrying goodsId and msg, and month checks fail with an empty OnFail(). The last test
 * reaches the private static payLogics map by reflection to register a MiPay under "mi", so
 * Payment routes that type to it. The map is static, so that entry stays for any test run after it
 * in the same process.
 */
package com.games.gp.sdks.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

/** Payment's entry points in the app as it runs: no Google Play key (cha.chg is not decoded), so nothing is paid. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	@Test
	public void googlePayStaysUninitialisedWithoutKey() throws Exception {
		AppHost.game();
		Payment.Buy("{\"type\":\"gp\",\"code\":\"coins_100\",\"price\":\"0.99\"}", "Shop");
		// The three-argument Buy, with a true flag, fails for "vip" in the same way as the
		// two-argument Buy.
		Payment.Buy("{\"code\":\"vip\"}", true, "ShopVip");
		// An upgrade answers with the target charge's code, so goodsId is "vip2" and not "vip".
		Payment.upgradeMonthCharge("{\"code\":\"vip\"}", "{\"code\":\"vip2\"}", "ShopUp");
		Payment.CheckMonthValidate("{\"code\":\"vip\",\"cId\":1}", "Check");
		// Input that is not a JSON list still gets an answer, an empty OnFail(), and no exception
		// reaches the test.
		Payment.CheckMulMonthValidate("not a list", "CheckNone");
		// Without this, the asserts would read events before collect() had moved the answers into
		// the list.
		AppHost.settle();
		// Passing events.toString() as the message makes a failure print every line collected so
		// far.
		assertTrue(AppHost.events.toString(), AppHost.events.contains("UnitySendMessage Shop.OnFail({\"goodsId\":\"coins_100\",\"msg\":\"初始化失败\"})"));
		assertTrue(AppHost.events.contains("UnitySendMessage ShopVip.OnFail({\"goodsId\":\"vip\",\"msg\":\"初始化失败\"})"));
		assertTrue(AppHost.events.contains("UnitySendMessage ShopUp.OnFail({\"goodsId\":\"vip2\",\"msg\":\"初始化失败\"})"));
		assertTrue(AppHost.events.contains("UnitySendMessage Check.OnFail()"));
		assertTrue(AppHost.events.contains("UnitySendMessage CheckNone.OnFail()"));
	}

	@Test
	public void chargeDetailsAndActivityResultAnswerNothing() throws Exception {
		AppHost.game();
		Payment.GetChargesDetail("[{\"code\":\"coins_100\"}]", "Details");
		AppHost.settle();
		assertTrue(AppHost.events.toString(), AppHost.events.contains("UnitySendMessage Details.OnSuccess()"));
		// With no Google Play backend, the immediate lookup returns an empty string rather than
		// null.
		assertEquals("", Payment.getChargeDetailImmediate("gp"));
		// A resultCode of -1 is Activity.RESULT_OK, yet the buy request is not claimed as handled.
		assertFalse(Payment.HandleActivityResult(PayBase.REQUEST_BUY, -1, null));
	}

	/** A type whose backend this device lacks (there is no OPPO pay) is answered as a backend not initialised. */
	@Test
	public void typeWithoutBackendIsAnsweredAsFailure() throws Exception {
		AppHost.game();
		Payment.Buy("{\"type\":\"oppo\",\"code\":\"coins_100\",\"price\":\"0.99\"}", "OppoShop");
		Payment.upgradeMonthCharge("{\"type\":\"oppo\",\"code\":\"vip\"}", "{\"type\":\"oppo\",\"code\":\"vip2\"}", "OppoUp");
		Payment.CheckMonthValidate("{\"type\":\"oppo\",\"code\":\"vip\",\"cId\":1}", "OppoCheck");
		// Unlike the other calls, the details request for a type with no backend still answers
		// OnSuccess() with nothing in it.
		Payment.GetChargesDetail("[{\"type\":\"oppo\",\"code\":\"coins_100\"}]", "OppoDetails");
		AppHost.settle();
		assertTrue(AppHost.events.toString(), AppHost.events.contains("UnitySendMessage OppoShop.OnFail({\"goodsId\":\"coins_100\",\"msg\":\"初始化失败\"})"));
		assertTrue(AppHost.events.contains("UnitySendMessage OppoUp.OnFail({\"goodsId\":\"vip2\",\"msg\":\"初始化失败\"})"));
		assertTrue(AppHost.events.contains("UnitySendMessage OppoCheck.OnFail()"));
		assertTrue(AppHost.events.contains("UnitySendMessage OppoDetails.OnSuccess()"));
	}

	/** The app builds no MiPay without the Mi keys; built here, it follows the Xiaomi stand-in's refusals. */
	@Test
	public void miPayIsRefused() throws Exception {
		AppHost.game();
		// payLogics is private, so getDeclaredField plus setAccessible is needed before get(null)
		// can read the static map.
		Field logics = Payment.class.getDeclaredField("payLogics");
		logics.setAccessible(true);
		((Map<String, PayBase>) logics.get(null)).put("mi", new MiPay());
		// This plain Buy on "mi" produces no message to MiShop at all, which is what the
		// assertFalse below checks.
		Payment.Buy("{\"type\":\"mi\",\"code\":\"gold\",\"price\":\"1\"}", "MiShop");
		Payment.Buy("{\"type\":\"mi\",\"code\":\"vip\"}", true, "MiVip");
		Payment.upgradeMonthCharge("{\"type\":\"mi\",\"code\":\"vip\"}", "{\"type\":\"mi\",\"code\":\"vip2\"}", "MiUp");
		// This month check has no cId, and it still answers an empty OnFail().
		Payment.CheckMonthValidate("{\"type\":\"mi\",\"code\":\"vip\"}", "MiCheck");
		AppHost.settle();
		assertFalse(AppHost.events.toString(), AppHost.events.toString().contains("MiShop."));
		assertTrue(AppHost.events.contains("UnitySendMessage MiVip.OnFail({\"goodsId\":\"vip\",\"msg\":\"no impl\"})"));
		assertTrue(AppHost.events.contains("UnitySendMessage MiUp.OnFail({\"goodsId\":\"vip2\",\"msg\":\"no impl\"})"));
		assertTrue(AppHost.events.contains("UnitySendMessage MiCheck.OnFail()"));
	}
}
