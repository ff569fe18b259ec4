/*
 * Central constant tables for the SDK's resources: classpath paths for images and the localization
 * XML, integer view identifiers, string keys and ARGB colors, grouped in nested classes laid out
 * like Android's generated R class. Only getString does work: it looks a key up through
 * LocalizeUtil, loading the localization file from the classpath when no instance exists yet.
 * isLanguageKey compares a locale with the device default.
 */
package com.games.gp.sdks.account;

import android.content.Context;

import com.games.gp.sdks.Logger;

import java.io.InputStream;
import java.util.Locale;

public class Res {
	
	/**
	 * Paths are resolved through the class loader, as getString shows, so this prefix is part of a
	 * classpath resource name.
	 */
	private static final String PATH_XML = "assets/";
	// 本地drawable根路径
	private static final String PATH_RES = "assets/";
	// 图片路径
	public static final String PATH_DRAWABLE = PATH_RES + "pic/";
	/**
	 * Image folders for ad and mail art; the drawable table joins file names onto these.
	 */
	public static final String PATH_DRAWABLE_AD = PATH_RES + "adImg/";
	public static final String PATH_DRAWABLE_MAIL = PATH_RES + "mail/";
	// 邮件图片路径
	public static final String PATH_MAIL = "mail/";
	// 广告图片路径
	public static final String PATH_ADIMG = "adImg/";

	/**
	 * Ids are fixed by hand, and all ten values differ, so views given them do not clash with each
	 * other.
	 */
	public final class id {
		
		public static final int tab_title = 12320;
		public static final int item_content = 12307;
		
		public static final int listview = 4107;
		
		public static final int lay_top = 4108;
		public static final int lay_center = 4111;
		public static final int lay_bottom = 4114;
		public static final int rl_top = 4119;
		public static final int rl_bottom = 1033;		
		public static final int rl_center = 16396;
		public static final int shake_loading = 20496;
	}

	/**
	 * Each entry is a full path under the asset root; some file names differ from their constant
	 * names, e.g. draw_ad_close points to chacha.png and draw_btn_background_bg to
	 * draw_btn_ck_bg.png.
	 */
	public final class drawable {
		public static final String draw_browser_bg = PATH_DRAWABLE_AD + "draw_browser_bg.png";
		public static final String draw_translate = PATH_DRAWABLE_AD + "translate.png";
		
		public static final String draw_ad_baidian = PATH_DRAWABLE_AD + "ad_baidian.png";
		public static final String draw_ad_loading = PATH_DRAWABLE_AD + "ad_loading.png";
		public static final String draw_ad_title_landscape = PATH_DRAWABLE_AD + "ad_title_landscape.png";
		public static final String draw_ad_content_landscape = PATH_DRAWABLE_AD + "ad_content_landscape.png";		
		public static final String draw_ad_close_landscape = PATH_DRAWABLE_AD + "ad_close_landscape.png";
		public static final String draw_ad_title = PATH_DRAWABLE_AD + "ad_title.png";
		public static final String draw_ad_heidian = PATH_DRAWABLE_AD + "ad_heidian.png";
		public static final String draw_ad_close = PATH_DRAWABLE_AD + "chacha.png";
		public static final String draw_ad_bg = PATH_DRAWABLE_AD + "ad_new_bg.png";
		/**
		 * The ".9.png" suffix marks a nine-patch image, which SDKDrawableUtil.getNineDrawable
		 * builds into a stretchable drawable from the bitmap's chunk.
		 */
		public static final String draw_ad_top_9 = PATH_DRAWABLE_AD + "ad_top.9.png";
		
		public static final String draw_mail_title = PATH_DRAWABLE_MAIL + "draw_mail_title.png";
		public static final String draw_mail_bottom_bg = PATH_DRAWABLE_MAIL + "draw_mail_bottom_bg.png";
		public static final String draw_mail_item_read_bg_landscape = PATH_DRAWABLE_MAIL + "draw_mail_item_read_bg_landscape.png";		
		public static final String draw_mail_item_bg_landscape = PATH_DRAWABLE_MAIL + "draw_mail_item_bg_landscape.png";
		public static final String draw_mail_bottom_bg_landscape = PATH_DRAWABLE_MAIL + "draw_mail_bottom_bg_landscape.png";
		public static final String draw_mail_bg_landscape = PATH_DRAWABLE_MAIL + "draw_mail_bg_landscape.png";
		public static final String draw_mail_detail_chakan_btn = PATH_DRAWABLE_MAIL + "draw_mail_detail_chakan_btn.png";
		public static final String draw_mail_detail_canyu_btn = PATH_DRAWABLE_MAIL + "draw_mail_detail_canyu_btn.png";
		public static final String draw_mail_detail_lingqu_btn = PATH_DRAWABLE_MAIL + "draw_mail_detail_lingqu_btn.png";		
		public static final String draw_mail_detail_content_bg = PATH_DRAWABLE_MAIL + "draw_mail_detail_content_bg.png";
		public static final String draw_mail_detail_bg = PATH_DRAWABLE_MAIL + "draw_mail_detail_bg.png";
		public static final String draw_mail_detail_goumai_btn = PATH_DRAWABLE_MAIL + "draw_mail_detail_goumai_btn.png";
		public static final String draw_mail_detail_xiangqing_btn = PATH_DRAWABLE_MAIL + "draw_mail_detail_xiangqing_btn.png";
		public static final String draw_mail_detail_close = PATH_DRAWABLE_MAIL + "draw_mail_detail_close.png";
		public static final String draw_mail_detail_close_btn = PATH_DRAWABLE_MAIL + "draw_mail_detail_close_btn.png";		
		
		public static final String draw_mail_bg = PATH_DRAWABLE_MAIL + "draw_mail_bg.png";
		public static final String draw_mail_close_btn = PATH_DRAWABLE_MAIL + "draw_mail_close_btn.png";		
		public static final String draw_mail_clear_btn = PATH_DRAWABLE_MAIL + "draw_mail_clear_btn.png";
		
		/**
		 * Unlike the other ad images, this one sits in an "ad/" folder, not "adImg/".
		 */
		public static final String draw_shell_close = PATH_RES + "ad/shell_close.png";
		public static final String draw_toast_top = PATH_DRAWABLE + "toast_top.png";
		public static final String draw_toast_center_v = PATH_DRAWABLE + "toast_center_v.png";
		public static final String draw_toast_bottom = PATH_DRAWABLE + "toast_bottom.png";
		
		public static final String draw_top_bg = PATH_DRAWABLE + "draw_top_bg.png";
		public static final String draw_btn_background_bg = PATH_DRAWABLE + "draw_btn_ck_bg.png";
		public static final String draw_btn_yellow_ck = PATH_DRAWABLE + "draw_btn_yellow_ck.png";
		public static final String draw_btn_yellow = PATH_DRAWABLE + "draw_btn_yellow.png";
		public static final String draw_btn_confirm_cancel = PATH_DRAWABLE + "draw_btn_confirm_cancel.png";
		public static final String draw_pb_bg = PATH_DRAWABLE + "draw_pb_bg.png";
		
	}

	/**
	 * Each value equals its constant name exactly, case included (lab_Close keeps its capital C);
	 * these are lookup keys for getString, not display text.
	 */
	public final class string {
		/******** Others ********/

		public final static String loading = "loading";
		
		public final static String lab_confirm = "lab_confirm";

		public final static String lab_cancel = "lab_cancel";
		
		public final static String notice_wifi = "notice_wifi";

		public final static String lab_update_notice = "lab_update_notice";

		public final static String lab_update_tips = "lab_update_tips";

		public final static String lab_update_content = "lab_update_content";
		
		public final static String lab_update_content_gp = "lab_update_content_gp";

		public final static String lab_update_msg = "lab_update_msg";

		public final static String lab_download_start = "lab_download_start";

		public final static String lab_download_cancel = "lab_download_cancel";

		public final static String lab_download_finish = "lab_download_finish";

		public final static String lab_download_process = "lab_download_process";

		public final static String lab_download_speed = "lab_download_speed";

		public final static String lab_download_failed = "lab_download_failed";
		
		public final static String lab_download_continue = "lab_download_continue";

		public final static String lab_not_install_app = "lab_not_install_app";
		
		public final static String lab_package_null = "lab_package_null";
		
		public final static String lab_package_error = "lab_package_error";
		
		public final static String lab_ad_view_limit = "lab_ad_view_limit";
		
		public final static String lab_page_null = "lab_page_null";
		
		public final static String lab_Close = "lab_Close";

		public final static String load_image_fail = "load_image_fail";
		
		public final static String lab_readied = "lab_readied";
		
		public final static String lab_wait = "lab_wait";
		
		public final static String lab_notice = "lab_notice";
		
		public final static String lab_notice_info = "lab_notice_info";	
		
		public final static String lab_free_get = "lab_free_get";	
		
		public final static String lab_email = "lab_email";	
		
		public final static String lab_no_email = "lab_no_email";	
		
		public final static String lab_has_get_reward = "lab_has_get_reward";
		
		public final static String game_ad_activity = "game_ad_activity";
		
		public final static String game_ad_notice = "game_ad_notice";
		
		public final static String exit_game_market_failed = "exit_game_market_failed";
		
		public final static String exit_game_download_failed = "exit_game_download_failed";
	}

	/**
	 * Colors are packed ARGB ints with alpha FF, so all four are fully opaque; 0xFFFFFFFF is
	 * white, and toast_content is the text color SDKGameboxToast applies.
	 */
	public final class color {
		
		public final static int toast_content = 0xFFDCF4FE;
		
		public final static int tab_bg = 0xFFF7F3E7;

		public final static int title = 0xFFFFFFFF;
		
		public final static int progress_dialog_text = 0xFFFFFFFF;
	}

	/**
	 * dimen and Constants hold no members.
	 */
	public static final class dimen {	
	}
	
	public static final class Constants {
	}
	
	public static final class xml {
		
		/**
		 * Private, yet readable from getString because an enclosing class may access private
		 * members of its nested classes; the full path is "assets/localize.xml".
		 */
		private static final String localize = PATH_XML + "localize.xml";
	}
	
	/**
	 * _ctx is not used; the match is by string, so a default of en_US matches new
	 * Locale("en","US"), whose toString is "en_US", while a language-only locale like "en" never
	 * matches, since the built key always contains an underscore.
	 */
	public static final boolean isLanguageKey(Context _ctx, Locale _locale) {
		String key = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
		if (_locale.toString().equals(key))
			return true;
		
		return false;
	}
	
	/**
	 * 获得资源中的语言
	 * @param _ctx 安卓上下文
	 * @param _key 资源键值
	 * @return 返回对应语言资源项的内容
	 */
	public static final String getString(Context _ctx, String _key) {
		try {
			LocalizeUtil lu = LocalizeUtil.getInstance(_ctx);
			// A null instance triggers one load: the XML stream is handed to the two-argument
			// getInstance, then closed, and the lookup below asks the one-argument form again.
			if (null == lu) {
				InputStream is = Res.class.getClassLoader().getResourceAsStream(Res.xml.localize);
				LocalizeUtil.getInstance(_ctx, is);
				// The stream is closed straight after the handoff, so the two-argument call must
				// read everything it needs before returning.
				is.close();
			}
			
			// Any exception on the way is logged and turns into a null result.
			return LocalizeUtil.getInstance(_ctx).getValueByKey(_key);
		} catch (Exception ex) {
			Logger.printStackTrace(ex);
		}
		
		return null;
	}
}
