// Stand-in for the Google Mobile Ads reward (com.google.android.gms.ads.reward.RewardItem): the type
// handed to onRewarded.
package com.google.android.gms.ads.reward;

/**
 * Has no getType or getAmount, unlike the SDK's reward.
 */
public class RewardItem {
}
