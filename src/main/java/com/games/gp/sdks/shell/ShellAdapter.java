/*
 * Builds a screen of image links to other apps: a paging carousel of large images beside or above
 * a grid of small tiles, each leading to a web or store page. initView measures the display to
 * pick a side-by-side or stacked layout, then CreateBigShell fills the carousel and
 * CreateSmallShell the grid, both from lists that ShellManager filters. A click goes through
 * OnClick, which logs it on a background thread, opens the link, bumps the item's ignore count and
 * rebuilds the grid for small items. initView must run before OnInstall or Refresh, since it sets
 * act, smallViews and adapter.
 */
package com.games.gp.sdks.shell;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.account.SDKDrawableUtil;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.net.ADNet;

import java.util.ArrayList;
import java.util.List;

public class ShellAdapter {

    /**
     * Set by initView and used by every later method, so none of them work before initView has
     * run.
     */
    private Activity act;
    /**
     * Grid container created in initView; CreateSmallShell fills it and Refresh empties and
     * refills it.
     */
    private LinearLayout smallViews = null;
    /**
     * Carousel pages in display order; the pager adapter reads its size and entries, and OnInstall
     * removes pages from it.
     */
    private List<View> mListViews = new ArrayList<View>();
    /**
     * Assigned in CreateBigShell; OnInstall calls notifyDataSetChanged on it after removing a
     * page.
     */
    private PagerAdapter adapter = null;

    /**
     * Returns the root layout for setContentView; the carousel takes the first half and the grid
     * the second, split along the screen's longer side.
     */
    public View initView(Activity act) {
        this.act = act;
        WindowManager windowManager = (WindowManager) this.act.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        // Only a strictly wider screen counts as horizontal, e.g. 1920x1080 gives a side-by-side
        // layout while a square 1080x1080 stacks the halves.
        boolean isHorizontal = outMetrics.widthPixels > outMetrics.heightPixels ? true : false;

        RelativeLayout rl = new RelativeLayout(this.act);
        rl.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        LinearLayout bigSmallParent = new LinearLayout(this.act);
        bigSmallParent
                .setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));

        if (isHorizontal) {
            bigSmallParent.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            bigSmallParent.setOrientation(LinearLayout.VERTICAL);
        }
        rl.addView(bigSmallParent);

        // Built before smallViews exists; CreateBigShell uses only act and the shared mListViews
        // and adapter fields.
        RelativeLayout bigShell = CreateBigShell(isHorizontal);
        smallViews = new LinearLayout(this.act);
        LinearLayout.LayoutParams itemLayoutParam;
        // Zero length along the parent's orientation plus weight 1, matching CreateBigShell's
        // weight, makes the grid and carousel share the parent's length equally.
        if (isHorizontal) {
            itemLayoutParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            itemLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        }
        itemLayoutParam.weight = 1;
        // Vertical so the rows that CreateSmallShell adds stack on top of each other.
        smallViews.setOrientation(LinearLayout.VERTICAL);
        smallViews.setLayoutParams(itemLayoutParam);

        ImageButton ibtn = new ImageButton(this.act);
        // The close button leaves the shell: entryGame starts the game and finishes
        // ShellMainActivity.
        ibtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShellManager.entryGame(ShellAdapter.this.act);
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels, so the gap looks smaller on denser screens.
        params.setMargins(20, 20, 20, 20);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ibtn.setLayoutParams(params);
        String bg = "assets/ad/shell_close.png";
        ibtn.setBackgroundDrawable(SDKDrawableUtil.getInstance(act).getDrawable(bg));
        // Added after the ViewPager, so it is drawn on top of the carousel at its top-right
        // corner.
        bigShell.addView(ibtn);

        // Both branches add in the same order, which puts the carousel first: left when
        // horizontal, top when vertical.
        if (isHorizontal) {
            bigSmallParent.addView(bigShell);
            bigSmallParent.addView(smallViews);
        } else {
            bigSmallParent.addView(bigShell);
            bigSmallParent.addView(smallViews);
        }

        // Runs last, once smallViews exists and act is set.
        CreateSmallShell();

        return rl;
    }

    /**
     * Builds the carousel: a ViewPager with one ImageButton page per big item, a row of indicator
     * dots along the bottom, and a Handler that advances pages on a timer.
     */
    private RelativeLayout CreateBigShell(boolean isHorizontal) {

        RelativeLayout rl = new RelativeLayout(act);
        LinearLayout.LayoutParams params;
        if (isHorizontal) {
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        }
        params.weight = 1;
        rl.setLayoutParams(params);

        final ViewPager mViewPager = new ViewPager(act);
        // Fetched once here; GetAllBigShells already drops items without an image or whose app is
        // installed.
        final List<ShellItem> items = ShellManager.GetAllBigShells(act);
        mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        rl.addView(mViewPager);

        // One dot per page index; onPageSelected switches which one shows pointSelected.
        final List<ImageView> points = new ArrayList<ImageView>();
        LinearLayout llPoints = new LinearLayout(act);
        llPoints.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams pointParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        pointParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pointParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pointParam.setMargins(0, 0, 0, 30);
        llPoints.setLayoutParams(pointParam);
        rl.addView(llPoints);

        SDKDrawableUtil sdkUtil = SDKDrawableUtil.getInstance(act);
        final Drawable pointNormal = sdkUtil.getDrawable("assets/adImg/ad_heidian.png");
        final Drawable pointSelected = sdkUtil.getDrawable("assets/adImg/ad_baidian.png");

        // The adapter counts and hands out the pages of mListViews, so a page that OnInstall
        // removes from mListViews leaves the pager too.
        adapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key object, so identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public int getCount() {
                return mListViews.size();
            }

            @Override
            public int getItemPosition(Object object) {
                // A page no longer in mListViews reports POSITION_NONE, so after OnInstall's
                // notifyDataSetChanged the pager drops it, while remaining pages report their new
                // index.
                int position = mListViews.indexOf(object);
                return position >= 0 ? position : POSITION_NONE;
            }

            // Paired with instantiateItem: the view added there is removed here when the pager
            // releases that position.
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(mListViews.get(position), 0);
                return mListViews.get(position);
            }
        };

        // Moves to the next page every four seconds and wraps around. For example, with 3 pages it
        // goes 0 → 1 → 2 → 0. It stops once the activity finishes or no page is left.
        final Handler handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                if (msg.what == 1) {
                    if (mViewPager == null || act.isFinishing() || mListViews.size() == 0) {
                        return;
                    }
                    mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mListViews.size());
                }
            }

        };
        // Queues only the first tick; handleMessage never re-queues itself, so later ticks come
        // from onPageSelected restarting the timer. With a single page the target equals the
        // current page, no page change fires and no further tick is queued.
        handler.sendEmptyMessageDelayed(1, 4000);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Highlights the dot at position and shows the rest as normal, so manual swipes
                // and timed moves update the dots alike.
                for (int i = 0; i < points.size(); i++) {
                    if (i == position) {
                        points.get(i).setImageDrawable(pointSelected);
                    } else {
                        points.get(i).setImageDrawable(pointNormal);
                    }
                    // These two calls run inside the loop, so the four-second timer restarts only
                    // when points is non-empty.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 4000);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Each big item adds one page and one dot at the same index, so page i matches dot i as
        // built.
        for (int i = 0; i < items.size(); i++) {
            final ShellItem item = items.get(i);

            ImageButton ibtn = new ImageButton(act);
            ibtn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            Bitmap bitmap = ShellManager.GetDrawable(act, item);
            ibtn.setBackground(new BitmapDrawable(bitmap));
            ibtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // After handling the click the carousel moves on, using the page count at the
                    // time of the click.
                    OnClick(item);
                    mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mListViews.size());
                }
            });
            mListViews.add(ibtn);
            // OnInstall reads this tag back to find which item a page shows.
            ibtn.setTag(item);

            ImageView img = new ImageView(act);
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            dotParams.setMargins(5, 5, 5, 5);
            img.setLayoutParams(dotParams);
            // Every dot starts as pointNormal; only onPageSelected sets one to pointSelected.
            img.setImageDrawable(pointNormal);
            points.add(img);
            llPoints.addView(img);
        }
        // Set after mListViews is filled, so the adapter's first getCount already sees every page.
        mViewPager.setAdapter(adapter);

        return rl;
    }

    /**
     * Fills smallViews with two weighted rows of two tiles each. Tiles with an even index start a
     * new row. For example, tiles 0 and 1 form row one and tiles 2 and 3 form row two. An empty
     * item list leaves the grid empty.
     */
    private void CreateSmallShell() {
        // One params object, reused for every tile; weight 1 makes the two tiles of a row split
        // its width equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;

        // The list comes back sorted by ascending ignore count, so the least-ignored items take
        // the first tiles.
        List<ShellItem> items = ShellManager.GetAllSmallShells(act);
        if (items.size() == 0)
            return;

        LinearLayout row = null;
        for (int i = 0; i < 4; i++) { // always four tiles in two rows, cycling through the items
            // Items are reused when there are fewer than four, e.g. 3 items give tiles 0, 1, 2, 0
            // and a single item fills all four tiles.
            final ShellItem item = items.get(i % items.size());
            if (i % 2 == 0) {
                // Only even indices create a row; the following odd index adds its tile to that
                // same row.
                row = new LinearLayout(act);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                rowParams.weight = 1;
                row.setLayoutParams(rowParams);
                row.setOrientation(LinearLayout.HORIZONTAL);
                smallViews.addView(row);
            }

            ImageButton ibtn = new ImageButton(act);
            ibtn.setLayoutParams(params);

            row.addView(ibtn);

            if (i == 1) { // add scale animation to second(index at 1) image

                // Scales from 100% to 110% around the tile's centre, 280 ms each way, reversing
                // forever so the tile pulses.
                ScaleAnimation animation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setRepeatMode(Animation.REVERSE);
                animation.setRepeatCount(Animation.INFINITE);
                animation.setDuration(280);
                ibtn.setAnimation(animation);
            }
            Bitmap bitmap = ShellManager.GetDrawable(act, item);
            ibtn.setBackground(new BitmapDrawable(bitmap));
            // Unlike carousel pages, grid tiles don't move anything on click; OnClick alone
            // decides what happens.
            ibtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    OnClick(item);
                }
            });
        }
    }

    /**
     * Items with an empty pgName, or whose app is installed, go straight to the game. Any other
     * item gets its click logged, its link opened, its ignore count raised and, for small items,
     * the grid rebuilt.
     */
    private void OnClick(final ShellItem item) {
        if (item == null)
            return;
        String pg = item.getPgName();
        if (Tools.isInstall(act, item.getPgName()) || TextUtils.isEmpty(pg)) {
            ShellManager.entryGame(act);
        } else {
            // The click report runs on its own thread so the UI isn't held up; its result is only
            // written to the log.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    String packageName = item.getPgName();
                    // Everything from the first '&' on is dropped before reporting, e.g. "a.b&c"
                    // is reported as "a.b".
                    if (packageName.contains("&")) {
                        packageName = packageName.substring(0, packageName.indexOf("&"));
                    }

                    String result = ADNet.getInstance().SendAdResult(
                            "shell_click",
                            PushType.Null,
                            0,
                            packageName);
                    Logger.i("send shell_click log result : " + result);
                }
            }).start();
            if (pg.startsWith("http")) {
                Tools.callWebBrowser(Global.gameContext, pg);
            } else if (pg.startsWith("www")) {
                Tools.callWebBrowser(AdSDKApi.GetContext(), pg);
            } else {
                Uri marketUri = Uri.parse("market://details?id=" + pg);
                Tools.startIntent(Global.gameContext, marketUri, "com.android.vending");
            }
            // The ignore count is the sort key GetAllSmallShells orders by ascending.
            item.addIgnoreTime();
            // Big items are never refreshed here; the carousel keeps its pages until OnInstall
            // removes one.
            if (!item.isBigImg()) {
                Refresh();
            }
        }
    }

    /**
     * Rebuilds the grid from a fresh small-item list; when that list is empty the old tiles stay
     * instead of leaving a blank grid.
     */
    private void Refresh() {
        List<ShellItem> items = ShellManager.GetAllSmallShells(act);
        if (items.size() == 0)
            return;
        smallViews.removeAllViews();
        CreateSmallShell();

        smallViews.requestLayout();
    }

    /**
     * Refreshes the grid, then removes from the carousel the first page whose app is now
     * installed.
     */
    public void OnInstall() {
        Refresh();

        // Breaks after one removal, so each call drops at most one page, and the break also stops
        // the loop from skipping the entry that shifts into index i.
        for (int i = 0; i < mListViews.size(); i++) {
            ShellItem item = (ShellItem) mListViews.get(i).getTag();
            if (item != null && !TextUtils.isEmpty(item.getPgName())) {
                if (Tools.isInstall(act, item.getPgName())) {
                    mListViews.remove(i);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }
}
