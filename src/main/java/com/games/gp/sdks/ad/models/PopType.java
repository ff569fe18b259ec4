package com.games.gp.sdks.ad.models;

/**
 * Pop mode: how the next item of a pool is picked. The server sends pop_type 0 for 概率 and any
 * other value for 顺序.
 */
public enum PopType {
	概率,//weighted random
	/**
	 * Any pop_type other than 0 lands here, negative and unknown values included.
	 */
	顺序//by priority, in loops
}
