package com.games.gp.sdks.account;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Message box with a "Notice" title and an OK button. The message may be a key of localize.xml
 * (the web pages pass keys): a key with a localised text shows that text, anything else is shown
 * as given.
 */
public class ShowInfoDialog extends BaseAlertDialog {

	public ShowInfoDialog(Context context, String msg) {
		super(context);

		tvTitle.setText(Res.getString(context, Res.string.lab_notice));

		// A null or empty lookup falls back to the message itself, so a key whose text is empty
		// shows the key.
		String text = Res.getString(context, msg);
		if (TextUtils.isEmpty(text)) {
			text = msg;
		}
		TextView tvMessage = new TextView(context);
		tvMessage.setTextColor(Color.BLACK);
		tvMessage.setTextSize(16f);
		tvMessage.setPadding(10, 20, 10, 20);
		tvMessage.setText(text);
		rlCenter.addView(tvMessage);

		Button btnOk = new Button(context);
		btnOk.setText(Res.getString(context, Res.string.lab_confirm));
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		rlBottom.addView(btnOk);
		// The bottom row is only placed below the message by the base class; the button is
		// centred under it.
		((RelativeLayout.LayoutParams) rlBottom.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);

		setContentView(rlContainer);
	}
}
