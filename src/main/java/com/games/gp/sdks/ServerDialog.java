/*
 * Full-screen translucent dialog that shows the privacy policy text from the gdpr/info.txt asset
 * in a scrolling panel under a title image, with Accept and Deny buttons. Each show() reads the
 * text and rebuilds the whole view tree in code, sized from the shorter screen side using width,
 * height, scale, util and getWidth from BaseDialog. Accept calls the listener's OnSuccess and Deny
 * its OnFailed, each with an empty string, then dismisses; the dialog cannot be cancelled, so one
 * of them must be pressed.
 */
package com.games.gp.sdks;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.games.gp.sdks.account.BaseDialog;
import com.games.gp.sdks.account.FileUtil;
import com.games.gp.sdks.account.Utils;

import java.io.IOException;

public class ServerDialog extends BaseDialog{
    private Context mContext = null;
    /**
     * Shorter of width and height, set in initView so the dialog keeps the same width in portrait
     * and landscape.
     */
    private int curWidth = 0;
    private OnShareResult listener = null;
    /**
     * Drawable paths carry the assets/ prefix and go through util.getDrawable, while the text file
     * is opened via AssetManager without it.
     */
    private static final String mTitlePic="assets/gdpr/gdpr_title.png";
    private static final String mBgPic = "assets/gdpr/gdpr_bg.png";
    private static final String mBtnPic = "assets/gdpr/gdpr_btn.png";

    /**
     * Stays empty if the asset read fails, giving a blank text area with working buttons.
     */
    private String showText = "";
    public ServerDialog(Context context, OnShareResult listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.mContext = context;
        this.listener = listener;
    }

    @Override
    public void show(){
        super.show();
        try {
            showText = FileUtil.read(mContext.getAssets().open("gdpr/info.txt"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        initView();
        // The back key and outside touches no longer dismiss the dialog, leaving the two buttons
        // as the only way out.
        this.setCancelable(false);
    }

    private void initView(){
        // Example: a 1920 by 1080 screen gives curWidth 1080, so the title, panel and wrapper are
        // each 1080*7/8 = 945 pixels wide.
        if(width>height){
            curWidth = height;
        }else{
            curWidth = width;
        }

        RelativeLayout mainLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainLayout.setLayoutParams(mainParams);

        RelativeLayout titleLayout = new RelativeLayout(mContext);
        // Fixed id referenced by the BELOW rule on downLayout, which places the panel under the
        // title.
        titleLayout.setId(4119);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(curWidth*7/8, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        titleLayout.setLayoutParams(titleParams);

        titleLayout.setBackgroundDrawable(util.getDrawable(mTitlePic,scale));

        TextView textView = new TextView(mContext);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The title bar wraps its content, so these margins plus the text set its height.
        textParams.setMargins(0,getWidth(20),0,getWidth(20));
        textView.setLayoutParams(textParams);
        textView.setText("User Information Privacy Policy Terms");
        textView.setTextSize(16);
        textView.getPaint().setFakeBoldText(true);
        textView.setTextColor(Color.BLACK);

        RelativeLayout downLayout = new RelativeLayout(mContext);
        // Panel height comes from the full height, not curWidth; a 1080-pixel-high screen gives
        // 810.
        RelativeLayout.LayoutParams downParams = new RelativeLayout.LayoutParams(curWidth*7/8, height*3/4);
        downParams.addRule(RelativeLayout.BELOW,titleLayout.getId());
        downLayout.setLayoutParams(downParams);

        downLayout.setBackgroundDrawable(util.getDrawable(mBgPic,scale));

        ScrollView scrollView = new ScrollView(mContext);
        scrollView.setPadding(getWidth(50),getWidth(15),getWidth(50),getWidth(15));

        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        // Refers to id 2, assigned to btnLayout below; RelativeLayout resolves it at layout time
        // among downLayout's children, keeping the text above the button row.
        scrollParams.addRule(RelativeLayout.ABOVE, 2);
        scrollView.setId(1);
        scrollParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scrollView.setLayoutParams(scrollParams);

        TextView scrollText = new TextView(mContext);
        RelativeLayout.LayoutParams scrollTextParams = new RelativeLayout.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        scrollText.setTextSize(12);
        scrollText.getPaint().setFakeBoldText(true);
        scrollText.setTextColor(Color.BLACK);
        scrollText.setLayoutParams(scrollTextParams);
        SpannableString spannableString = new SpannableString(showText);
        String heading ="Privacy Policy of the Developer Services";
        // A heading at index 0 or missing (-1) is left unscaled; found at index 120, its 40
        // characters get a 1.3x span over 120 to 160.
        int headingIndex = showText.indexOf(heading);
        if(headingIndex>0){
            RelativeSizeSpan headingSpan = new RelativeSizeSpan(1.3f);
            spannableString.setSpan(headingSpan,headingIndex,headingIndex+heading.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        scrollText.setText(spannableString);

        titleLayout.addView(textView);
        mainLayout.addView(titleLayout);

        LinearLayout btnLayout = new LinearLayout(mContext);
        btnLayout.setId(2);
        // Weights add up to 9: three empty TextView spacers of 1 around two buttons of 3 each,
        // setting the spacing between the buttons.
        btnLayout.setWeightSum(9);
        btnLayout.setGravity(Gravity.CENTER_VERTICAL);
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Raw 5-pixel margins, not scaled through getWidth like the other spacing.
        btnParams.setMargins(0,5,0,5);
        btnLayout.setLayoutParams(btnParams);

        TextView textView1 = new TextView(mContext);
        LinearLayout.LayoutParams textParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams1.weight = 1;
        textView1.setLayoutParams(textParams1);

        TextView textView2 = new TextView(mContext);
        LinearLayout.LayoutParams textParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams2.weight = 1;
        textView2.setLayoutParams(textParams2);

        TextView textView3 = new TextView(mContext);
        LinearLayout.LayoutParams textParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams3.weight = 1;
        textView3.setLayoutParams(textParams3);

        Button acceptBtn = new Button(mContext);
        acceptBtn.setText("Accept");
        acceptBtn.setAllCaps(false);
        Utils.setViewColorDrawable(acceptBtn, Color.argb(0xFF, 59, 130, 218));
        LinearLayout.LayoutParams acceptBtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        acceptBtnParams.weight = 3;
        acceptBtn.setLayoutParams(acceptBtnParams);
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is not null-checked, so the constructor must receive a non-null
                // one.
                listener.OnSuccess("");
                dismiss();
            }
        });

        Button denyBtn = new Button(mContext);
        denyBtn.setText("Deny");
        denyBtn.setAllCaps(false);
        Utils.setViewColorDrawable(denyBtn, Color.argb(0xFF, 148, 148, 148));
        LinearLayout.LayoutParams denyBtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        denyBtnParams.weight = 3;
        denyBtn.setLayoutParams(denyBtnParams);
        denyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnFailed("");
                dismiss();
            }
        });

        // Insertion order fixes the left-to-right order: spacer, Accept, spacer, Deny, spacer.
        btnLayout.addView(textView1);
        btnLayout.addView(acceptBtn);
        btnLayout.addView(textView2);
        btnLayout.addView(denyBtn);
        btnLayout.addView(textView3);

        downLayout.addView(btnLayout);

        // btnLayout is added before the scroll view, but placement depends only on the
        // ALIGN_PARENT_BOTTOM and ABOVE rules.
        scrollView.addView(scrollText);
        downLayout.addView(scrollView);
        mainLayout.addView(downLayout);


        // Outer wrapper centres mainLayout in the full-screen window at the same 7/8 width.
        RelativeLayout resultLayout = new RelativeLayout(mContext);
        resultLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams resultParams = new RelativeLayout.LayoutParams(curWidth*7/8, ViewGroup.LayoutParams.WRAP_CONTENT);
        resultParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        resultLayout.setLayoutParams(resultParams);

        resultLayout.addView(mainLayout);
        this.setContentView(resultLayout);
    }
}
