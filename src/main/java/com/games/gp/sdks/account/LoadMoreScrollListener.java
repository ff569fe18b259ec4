package com.games.gp.sdks.account;

import android.widget.AbsListView;

/**
 * Scroll listener for the SDK's lists. It remembers how many items are scrolled off above the
 * first visible row, so that an adapter can map a visible child back to its item
 * (AbsBaseAdapter.getView(long)).
 */
public class LoadMoreScrollListener implements AbsListView.OnScrollListener {

	/** Items scrolled off above the first visible row. */
	private int hideCount = 0;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Until the first scroll callback this stays 0, which fits a list shown from its top.
		hideCount = firstVisibleItem;
	}

	/**
	 * The number of items above the first visible child; child i of the list is item
	 * getHideCount() + i.
	 */
	public int getHideCount() {
		return hideCount;
	}
}
