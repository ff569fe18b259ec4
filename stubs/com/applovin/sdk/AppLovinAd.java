// Stand-in for an AppLovin ad (com.applovin.sdk.AppLovinAd): the type only.
package com.applovin.sdk;

public interface AppLovinAd {
}
