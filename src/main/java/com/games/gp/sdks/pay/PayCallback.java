package com.games.gp.sdks.pay;

/**
 * Result of a purchase, an upgrade or a subscription check.
 */
public interface PayCallback {
	void OnSuccess(String goodsId);

	/**
	 * goodsId is passed on failure too, so the caller can tell which product failed.
	 */
	void OnFail(String goodsId, String msg);
}
