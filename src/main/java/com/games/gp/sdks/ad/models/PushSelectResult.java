package com.games.gp.sdks.ad.models;

/**
 * Result of picking the next item of a pool: the item (null when none can play), whether the
 * pool has any item at all, and whether every item has used up today's plays.
 */
public class PushSelectResult {
	public PushItem mPushItem = null;
	public boolean hasData = false;
	/**
	 * isLimit may be true with hasData true and mPushItem null: items exist, but none may play
	 * today.
	 */
	public boolean isLimit = false;
}
