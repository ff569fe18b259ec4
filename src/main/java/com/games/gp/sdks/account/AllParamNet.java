/*
 * Builds and posts the getAllParam request, adding two counters computed from Global times and
 * local preferences: how many times the request was made on the current calendar day, and a bucket
 * for days since registration. Any exception yields an empty string.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.games.gp.sdks.ad.AdSDKApi;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class AllParamNet extends BaseNet {

	private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
	public String getAllParam(String sid) {
		try {
			JSONObject data = new JSONObject();
			data.put("token", sid);
			data.put("day_count", String.valueOf(getDayCount()));
			data.put("reg_count", String.valueOf(getRegCount()));
			return HttpClientUtil.postString("https://api.gamehost.example/game/getAllParam", "data", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	private int getDayCount() {
		SharedPreferences pf = AdSDKApi.GetContext().getSharedPreferences("day_count_file", Context.MODE_PRIVATE);
		// Global.curTime is in seconds, and the date is formatted in the default time zone.
		String dateSt = sf.format(new Date(Global.curTime * 1000L));
		String loginTime = pf.getString("login_time", "");
		boolean isToday = false;
		if (!"".equals(loginTime)) {
			if (dateSt.equals(loginTime)) {
				isToday = true;
			}
		}
		SharedPreferences.Editor editor = pf.edit();
		int dayCount = 1;
		// Each call on the same day writes back an incremented count, so the third call returns 3;
		// the first call on a new day stores the date and restarts at 1.
		if (isToday) {
			dayCount = pf.getInt("day_count", 0) + 1;
			editor.putInt("day_count", dayCount);
		} else {
			editor.putInt("day_count", dayCount);
			editor.putString("login_time", dateSt);
		}
		editor.commit();
		return dayCount;
	}
	private int getRegCount() {
		String dateReg = sf.format(new Date(Global.regTime * 1000L));
		String dateSt = sf.format(new Date(Global.curTime * 1000L));
		long days = 0;
		try {
			long curTime = sf.parse(dateSt).getTime();
			long regTime = sf.parse(dateReg).getTime();
			// Rounded, so a daylight-saving shift of an hour between the two midnights does not
			// lose a day.
			days = Math.round((curTime - regTime) / (1000 * 60 * 60 * 24.0));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Buckets the day gap: 0 or less (also when parsing fails) gives 0, 1 to 3 pass through, 4
		// to 7 give 4 and more give 5, so a gap of 10 days sends 5.
		if (days <= 0) {
			return 0;
		} else if (days == 1) {
			return 1;
		} else if (days == 2) {
			return 2;
		} else if (days == 3) {
			return 3;
		} else if (days > 3 && days <= 7) {
			return 4;
		}  else {
			return 5;
		}
		
	}
}
