/*
 * Builds its whole view in the constructor, so setMessage can be called any time after
 * construction, before or after show.
 */
package com.games.gp.sdks.account;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wait dialog: a spinner with a line of text, on a transparent window. The text defaults to the
 * localised "loading" string until setMessage changes it.
 */
public class SDKProgressBarDialog extends Dialog {

	private TextView tvMessage = null;

	public SDKProgressBarDialog(Context context) {
		super(context, android.R.style.Theme_Dialog);
		// Must be requested before setContentView adds content, or the dialog theme's title bar
		// would show.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Clears the theme's window frame so only the spinner and text show.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Outside taps do not close it; a Dialog stays cancelable by default, so the back key
		// still can.
		setCanceledOnTouchOutside(false);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(20, 20, 20, 20);

		ProgressBar pb = new ProgressBar(context);
		pb.setId(Res.id.shake_loading);
		pb.setIndeterminate(true);
		layout.addView(pb);

		tvMessage = new TextView(context);
		tvMessage.setTextColor(Res.color.progress_dialog_text);
		tvMessage.setTextSize(16f);
		tvMessage.setPadding(20, 0, 0, 0);
		tvMessage.setText(Res.getString(context, Res.string.loading));
		layout.addView(tvMessage);

		setContentView(layout);
	}

	public void setMessage(String message) {
		tvMessage.setText(message);
	}
}
