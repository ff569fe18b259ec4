package com.games.gp.sdks.pay;

/**
 * One charge requested by Unity, read from its JSON (type, code, name, price, cId, month), and
 * the callback that gets the result.
 */
public class BuyInfo {
	public String payType = "gp";//backend: gp, mi, oppo
	public String chargeId = "";//product id
	public String chargeName = "";
	/**
	 * Kept as text, "0" until set; chargeIndex stays -1 until one is given.
	 */
	public String chargePrice = "0";
	public int chargeIndex = -1;
	public boolean isMonth = false;//subscription
	public PayCallback callback = null;
}
