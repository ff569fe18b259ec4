// Stand-in for the IronSource SDK's placement (com.ironsource.mediationsdk.model.Placement). The real
// id is a number from the dashboard; here the placement is known only by the name it was shown with.
package com.ironsource.mediationsdk.model;

public class Placement {
	private final String mPlacementName;

	public Placement(String placementName) {
		mPlacementName = placementName;
	}

	public String getPlacementId() {
		return mPlacementName;
	}
}
