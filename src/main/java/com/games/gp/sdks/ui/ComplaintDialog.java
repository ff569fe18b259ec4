/*
 * Builds a feedback dialog entirely in code. The constructor keeps the activity, drops the title
 * bar and calls initView, which stacks a centered heading, a four-line text field and a row
 * holding Send and Close into a white vertical layout. Send runs send(), which reads the field
 * kept in etContent, opens an email draft and closes the dialog; Close only dismisses it.
 */
package com.games.gp.sdks.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.Res;
import com.games.gp.sdks.account.Utils;

/**
 * Complaint / feedback box: a text field with Send and Close. The SDK's servers take no
 * feedback, so Send hands the text to the player's mail app (subject "<app name> feedback") and
 * closes the box; an empty text sends nothing.
 */
public class ComplaintDialog extends Dialog {

	private Activity mActivity = null;
	private EditText etContent = null;

	public ComplaintDialog(Activity activity) {
		super(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
		mActivity = activity;
		// Must run before initView calls setContentView, because Android rejects window feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initView();
	}

	private void initView() {
		LinearLayout root = new LinearLayout(mActivity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(30, 30, 30, 30);
		root.setBackgroundColor(Color.WHITE);

		TextView tvTitle = new TextView(mActivity);
		tvTitle.setText(Res.getString(mActivity, "lab_complaint"));
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setTextSize(20f);
		tvTitle.setGravity(Gravity.CENTER);
		root.addView(tvTitle);

		etContent = new EditText(mActivity);
		etContent.setHint(Res.getString(mActivity, "lab_complaint_hint"));
		etContent.setMinLines(4);
		etContent.setGravity(Gravity.TOP | Gravity.LEFT);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentParams.setMargins(0, 20, 0, 20);
		etContent.setLayoutParams(contentParams);
		root.addView(etContent);

		LinearLayout buttons = new LinearLayout(mActivity);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.CENTER);

		Button btnSend = new Button(mActivity);
		btnSend.setText(Res.getString(mActivity, "lab_send"));
		Utils.setViewColorDrawable(btnSend, Color.argb(0xFF, 59, 130, 218));
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		buttons.addView(btnSend);

		Button btnClose = new Button(mActivity);
		btnClose.setText(Res.getString(mActivity, Res.string.lab_Close));
		Utils.setViewColorDrawable(btnClose, Color.argb(0xFF, 148, 148, 148));
		LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Keeps Close 30 px away from Send; Send has no margin of its own, and the row is only
		// centered.
		closeParams.setMargins(30, 0, 0, 0);
		btnClose.setLayoutParams(closeParams);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		buttons.addView(btnClose);
		root.addView(buttons);

		setContentView(root);
	}

	private void send() {
		// Trimming makes text of only spaces or newlines count as empty. In that case the method
		// returns and the dialog stays open with nothing sent.
		String content = etContent.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			return;
		}
		// The app's display label forms the subject, so an app labelled Runner produces the
		// subject Runner feedback.
		String appName = mActivity.getApplicationInfo().loadLabel(mActivity.getPackageManager()).toString();
		// ACTION_SENDTO with a bare mailto: URI lets only email apps answer, and leaves the
		// recipient for the player to fill in.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, appName + " feedback");
		intent.putExtra(Intent.EXTRA_TEXT, content);
		// Without an email app, startActivity throws ActivityNotFoundException; catching it here
		// still lets the dialog close below.
		try {
			mActivity.startActivity(intent);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		dismiss();
	}
}
