// Stand-in for the Xiaomi game center SDK's payment order (com.xiaomi.gamecenter.sdk.entry).
package com.xiaomi.gamecenter.sdk.entry;

public class MiXsollaBuyInfo {
	private String productCode;
	private String displayName;
	private String feeValue;
	private String cpUserInfo;
	private String quantity;
	private String cpOrderId;

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setFeeValue(String feeValue) {
		this.feeValue = feeValue;
	}

	public void setCpUserInfo(String cpUserInfo) {
		this.cpUserInfo = cpUserInfo;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}
}
