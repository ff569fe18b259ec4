/*
 * Base for platform adapters: its defaults do nothing on initialize, take the country from the
 * default locale, and return false from exitGame.
 */
package com.games.gp.sdks.plat;

import android.app.Activity;

import java.util.Locale;

/**
 * Description:所有平台的统一接口类，添加新平台时继承该类，并根据平台实现方法即可
 */
public abstract class IPlat {

    ///初始化用到的
    public void initialize(Activity act) {
    }

    //获取平台所在国家
    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    ///为了处理一些平台在结束游戏时的特殊情况
    public boolean exitGame(Activity act){return false;}

}
