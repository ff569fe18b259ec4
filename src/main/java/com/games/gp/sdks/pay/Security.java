package com.games.gp.sdks.pay;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase was signed by Google Play with the app's license key.
 */
public final class Security {
	private static final String KEY_FACTORY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	private Security() {
	}

	/**
	 * True when signature is the signature of signedData under the Base64 X.509 RSA public key.
	 * Any empty argument gives false; a key that cannot be decoded throws.
	 */
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws Exception {
		// Checked before decoding, so an empty key gives false instead of throwing.
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			return false;
		}
		// Malformed Base64 throws IllegalArgumentException out of this method.
		byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
		// A key that is not X.509-encoded RSA throws InvalidKeySpecException to the caller.
		PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(keyBytes));
		Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
		verifier.initVerify(key);
		// getBytes uses the platform charset, UTF-8 on Android; the signature must cover exactly
		// those bytes.
		verifier.update(signedData.getBytes());
		return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
	}
}
