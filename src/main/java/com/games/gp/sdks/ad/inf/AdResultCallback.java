package com.games.gp.sdks.ad.inf;

/**
 * Result of one show request, reported to the caller of AdSDKApi. Each method gets the value of
 * the requested PushType.
 */
public interface AdResultCallback {
	void OnSuccess(int pType);

	void OnVIPSkip(int pType);

	void OnFail(int pType);

	void OnSkip(int pType);

	void OnNoData(int pType);

	void OnPlaying(int pType);

	void OnLimit(int pType);

	/**
	 * The ad is still cooling down; sec is the time left in seconds.
	 */
	void OnCD(float sec, int pType);

	/**
	 * The only method without pType; it carries the amount the GMG wall granted.
	 */
	void OnGMGWallReward(float rewardNum);
}
