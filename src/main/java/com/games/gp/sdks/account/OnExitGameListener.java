package com.games.gp.sdks.account;

/**
 * Listener kept by GPSDK's exit flow (showExitGame). That flow is not reachable in this code, so
 * nothing is ever called on it and it declares no callback.
 */
public interface OnExitGameListener {
}
