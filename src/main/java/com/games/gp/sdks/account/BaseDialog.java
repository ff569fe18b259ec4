package com.games.gp.sdks.account;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Base of the SDK's code-built dialogs. It records the screen size of the given context and a
 * scale factor, so that sizes designed for a large screen can be shrunk with getWidth.
 */
public class BaseDialog extends Dialog {

	/** Screen width in pixels. */
	protected int width = -1;

	/** Screen height in pixels. */
	protected int height = -1;

	/** Factor from design pixels to this screen. */
	protected float scale = 1f;

	/** Loader of the class-path images. */
	protected SDKDrawableUtil util = null;

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
		// Measured once here; a later rotation does not update width, height or scale.
		scale = getScale(width, height);
		util = SDKDrawableUtil.getInstance(context);
	}

	/**
	 * Same steps as AbsBaseAdapter.getScale: the short side of the screen picks the factor, and
	 * landscape gets smaller factors than portrait. For example, 1080x1920 gives 1.0 and 1920x1080
	 * gives 0.8.
	 */
	static float getScale(int width, int height) {
		float scale;
		// Portrait
		if (width < height) {
			if (width >= 1000) {
				scale = 1f;
			} else if (width >= 720) {
				scale = 0.6f;
			} else {
				scale = 0.4f;
			}
			// Landscape
		} else {
			// In landscape the height is the short side.
			if (height >= 1000) {
				scale = 0.8f;
			} else if (height >= 720) {
				scale = 0.5f;
			} else {
				scale = 0.3f;
			}
		}
		return scale;
	}

	/**
	 * Scales a size given in design pixels to this screen, truncating. For example, 40 at a
	 * scale of 0.5 gives 20.
	 */
	public int getWidth(int designPx) {
		// Truncation can reach 0 for small sizes; for example, 1 at 0.3 gives 0.
		return (int) (designPx * scale);
	}
}
