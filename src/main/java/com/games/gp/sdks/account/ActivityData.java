package com.games.gp.sdks.account;

/**
 * The activity data the game hands to the SDK through GetActivityNeedData. The SDK only passes it
 * on; the JSON form (GetActivityNeedDataJson) is the one that is read.
 */
public class ActivityData {
}
