// Stand-in for the AdColony SDK's zone (com.adcolony.sdk.AdColonyZone), handed to a request that
// was not filled.
package com.adcolony.sdk;

public class AdColonyZone {
	AdColonyZone() {
	}
}
