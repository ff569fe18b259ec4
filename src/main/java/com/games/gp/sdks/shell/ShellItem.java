package com.games.gp.sdks.shell;

/**
 * One game shown on the shell page: its package name or link, its image, whether it is a big
 * carousel image or a small tile, and how often it was tapped.
 */
public class ShellItem {
	private String pgName = "";//package name or link, may carry &referrer
	private String icon = "";//image URL; empty means the bundled default
	/**
	 * False by default, so an item is a small tile unless marked big.
	 */
	private boolean bigImg = false;
	private int ignoreTime = 0;//taps; small tiles are sorted by it

	public String getPgName() {
		return pgName;
	}

	public void setPgName(String pgName) {
		this.pgName = pgName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public boolean isBigImg() {
		return bigImg;
	}

	public void setBigImg(boolean bigImg) {
		this.bigImg = bigImg;
	}

	public int getIgnoreTime() {
		return ignoreTime;
	}

	/**
	 * Counts upward only; this class has no reset, so the tile order reflects every tap so far.
	 */
	public void addIgnoreTime() {
		ignoreTime++;
	}
}
