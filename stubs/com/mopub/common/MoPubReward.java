// Stand-in for the MoPub SDK's reward (com.mopub.common.MoPubReward), handed to the completion
// callback of a rewarded video.
package com.mopub.common;

public class MoPubReward {
}
