/*
 * Builds every view once, in the constructor, from a copy of MailBiz's mails taken when the dialog
 * is made, so mails fetched later only appear in a new dialog. Read state is not copied: each row
 * asks MailBiz when it is drawn, which is how a taken reward becomes a disabled label after
 * notifyDataSetChanged. Every dismiss, including the close button, runs the overridden dismiss,
 * which tells the listener.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The mail box: a list of the mails kept by MailBiz. Listing a mail without a reward marks it
 * read; a mail with a reward shows a "get" button that hands the reward to the game
 * (SDKCallbacks.giveUserReward) and marks it read. MailBiz reports each change of the unread
 * count to the game. Closing the box tells the listener given to GPSDK.showMailDialog.
 */
public class MailDialog extends BaseDialog {

	private Context mContext = null;
	/**
	 * Fixed snapshot for this dialog; the adapter indexes it by position.
	 */
	private ArrayList<JSONObject> mails = null;
	/**
	 * Stays null when there are no mails and only the empty text is shown.
	 */
	private MailAdapter adapter = null;

	public MailDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mContext = context;
		mails = MailBiz.getInstance().getMails();
		// Mails with nothing to take count as read as soon as they are listed; setRead stores each
		// new id, reports the count, and skips ids already read.
		for (JSONObject mail : mails) {
			if ("".equals(MailBiz.getReward(mail))) {
				MailBiz.getInstance().setRead(mail);
			}
		}
		initView();
	}

	private void initView() {
		boolean isLandscape = width > height;
		// The panel takes 9/10 of the shorter screen side across and 8/10 of the height.
		int panelWidth = Math.min(width, height) * 9 / 10;

		RelativeLayout root = new RelativeLayout(mContext);
		// Translucent black backdrop that dims the game behind the centred panel.
		root.setBackgroundColor(0x99000000);

		RelativeLayout panel = new RelativeLayout(mContext);
		// For a 1920 by 1080 screen this gives 1080 * 9 / 10 = 972 across and 1080 * 8 / 10 = 864
		// high; multiplying first matters, since 9 / 10 alone is 0 in integers.
		RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(panelWidth, height * 8 / 10);
		panelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		panel.setLayoutParams(panelParams);
		panel.setBackgroundDrawable(util.getDrawable(isLandscape ? Res.drawable.draw_mail_bg_landscape : Res.drawable.draw_mail_bg));
		root.addView(panel);

		// Title bar
		RelativeLayout titleLayout = new RelativeLayout(mContext);
		// The content is placed with RelativeLayout.BELOW this id, so without it the list or empty
		// text would cover the title bar.
		titleLayout.setId(Res.id.rl_top);
		titleLayout.setBackgroundDrawable(util.getDrawable(Res.drawable.draw_mail_title));
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleLayout.setLayoutParams(titleParams);
		panel.addView(titleLayout);

		TextView tvTitle = new TextView(mContext);
		tvTitle.setId(Res.id.tab_title);
		tvTitle.setText(Res.getString(mContext, Res.string.lab_email));
		tvTitle.setTextColor(Res.color.title);
		tvTitle.setTextSize(20f);
		tvTitle.setPadding(0, 12, 0, 12);
		RelativeLayout.LayoutParams tvTitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tvTitleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		tvTitle.setLayoutParams(tvTitleParams);
		titleLayout.addView(tvTitle);

		ImageView btnClose = new ImageView(mContext);
		btnClose.setImageDrawable(util.getDrawable(Res.drawable.draw_mail_close_btn));
		btnClose.setContentDescription(Res.getString(mContext, Res.string.lab_Close));
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		closeParams.setMargins(0, 0, 8, 0);
		btnClose.setLayoutParams(closeParams);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		titleLayout.addView(btnClose);

		// Shared by whichever content view is added, the empty text or the list.
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		contentParams.addRule(RelativeLayout.BELOW, Res.id.rl_top);
		contentParams.setMargins(12, 12, 12, 12);
		if (mails.isEmpty()) {
			TextView tvEmpty = new TextView(mContext);
			tvEmpty.setText(Res.getString(mContext, Res.string.lab_no_email));
			tvEmpty.setTextColor(Color.BLACK);
			tvEmpty.setTextSize(16f);
			tvEmpty.setGravity(Gravity.CENTER);
			tvEmpty.setLayoutParams(contentParams);
			panel.addView(tvEmpty);
		} else {
			ListView listView = new ListView(mContext);
			listView.setId(Res.id.listview);
			listView.setLayoutParams(contentParams);
			// setDivider(null) resets the divider height to 0, so the 8 pixel gap between rows
			// must be set after it; no line is drawn in the gap.
			listView.setDivider(null);
			listView.setDividerHeight(8);
			listView.setCacheColorHint(Color.TRANSPARENT);
			LoadMoreScrollListener scrollListener = new LoadMoreScrollListener();
			listView.setOnScrollListener(scrollListener);
			adapter = new MailAdapter(mContext);
			// Hands over the scroll listener whose getHideCount gives the number of rows scrolled
			// off above the first visible child.
			adapter.setListView(listView, scrollListener);
			listView.setAdapter(adapter);
			panel.addView(listView);
		}

		setContentView(root);
	}

	@Override
	public void dismiss() {
		// The base dismiss runs first; the static listener is then told on every dismiss, and
		// nothing happens if none was set.
		super.dismiss();
		if (SDKCallbacks.mMailListener != null) {
			SDKCallbacks.mMailListener.onMailClose();
		}
	}

	/**
	 * Takes the mail's reward: the game gets it and the mail becomes read.
	 */
	private void getReward(JSONObject mail) {
		// Stops a second payout when the button is tapped again before the list redraws it as
		// taken.
		if (MailBiz.getInstance().isRead(mail)) {
			return;
		}
		SDKCallbacks.giveUserReward(MailBiz.getReward(mail));
		MailBiz.getInstance().setRead(mail);
		// Only list rows call getReward, so adapter is set here; the redraw shows this row with
		// the read background and the disabled taken label.
		adapter.notifyDataSetChanged();
	}

	private class MailAdapter extends AbsBaseAdapter {

		public MailAdapter(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			return mails.size();
		}

		@Override
		public Object getItem(int position) {
			return mails.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final JSONObject mail = mails.get(position);
			// Asked on every draw, so a reward taken since the last draw shows on the next redraw.
			boolean isRead = MailBiz.getInstance().isRead(mail);

			LinearLayout item = new LinearLayout(mContext);
			item.setId(Res.id.item_content);
			item.setOrientation(LinearLayout.HORIZONTAL);
			item.setGravity(Gravity.CENTER_VERTICAL);
			item.setPadding(16, 10, 16, 10);
			item.setBackgroundDrawable(util.getDrawable(isRead ? Res.drawable.draw_mail_item_read_bg_landscape
					: Res.drawable.draw_mail_item_bg_landscape));

			LinearLayout texts = new LinearLayout(mContext);
			texts.setOrientation(LinearLayout.VERTICAL);
			// Zero width with weight 1 lets the texts take all the space left beside the reward
			// button.
			texts.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			TextView tvMailTitle = new TextView(mContext);
			tvMailTitle.setText(mail.optString("title", ""));
			tvMailTitle.setTextColor(Color.BLACK);
			tvMailTitle.setTextSize(16f);
			tvMailTitle.getPaint().setFakeBoldText(!isRead);
			texts.addView(tvMailTitle);
			TextView tvContent = new TextView(mContext);
			tvContent.setText(mail.optString("content", ""));
			tvContent.setTextColor(Color.DKGRAY);
			tvContent.setTextSize(14f);
			texts.addView(tvContent);
			item.addView(texts);

			// Only mails with a reward get a button; the others were marked read in the
			// constructor.
			if (!"".equals(MailBiz.getReward(mail))) {
				Button btnGet = new Button(mContext);
				btnGet.setTextColor(Color.WHITE);
				if (isRead) {
					btnGet.setText(Res.getString(mContext, Res.string.lab_has_get_reward));
					// A taken reward keeps a disabled button so the row still shows it was
					// claimed.
					btnGet.setEnabled(false);
					btnGet.setBackgroundDrawable(util.getDrawable(Res.drawable.draw_btn_confirm_cancel));
				} else {
					btnGet.setText(Res.getString(mContext, Res.string.lab_free_get));
					btnGet.setBackgroundDrawable(util.getDrawable(Res.drawable.draw_mail_detail_lingqu_btn));
					btnGet.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getReward(mail);
						}
					});
				}
				item.addView(btnGet);
			}
			return item;
		}
	}
}
