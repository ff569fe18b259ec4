package com.games.gp.sdks;

/**
 * One-shot result callback. The result type depends on the call: null, a Boolean, a purchase, a
 * list, or a user.
 */
public interface _Callback {
	void OnResult(Object obj);
}
