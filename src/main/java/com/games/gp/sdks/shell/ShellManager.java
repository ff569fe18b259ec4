/*
 * Holds the shell's items in static state and supplies them to the screen. checkShellData rebuilds
 * ShellDatas from the JSON cached in DataCenter and reports whether at least one big and one small
 * item can be shown; GetAllBigShells and GetAllSmallShells filter that list for the adapter.
 * ParseNetData turns the JSON into ShellItem objects, saves the show settings and calls the image
 * downloader. LoadData fetches fresh JSON on a thread once per process, from the first entryGame,
 * and only caches it, so it takes effect the next time checkShellData runs.
 */
package com.games.gp.sdks.shell;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.ImageDownloader;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.ad.util.DataCenter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ShellManager {

    /**
     * Every parsed item, including those without an image or whose app is installed; only
     * checkShellData clears and refills it.
     */
    private static List<ShellItem> ShellDatas = new ArrayList<ShellItem>();

    /**
     * Static, so the server is asked at most once per process.
     */
    private static boolean hasRequestServer = false;

    public static void entryGame(final Activity activity) {
        Logger.i("ShellManageUtil entryGame : " + hasRequestServer);

        // The fetch runs on its own thread, so the game launch below doesn't wait for it.
        if (!hasRequestServer) {
            LoadData(activity);
        }

        try {
            Intent intent = new Intent();
            // The package restriction means only an activity of this app can answer the action.
            intent.setAction("com.games.gp.gameAct");
            intent.setPackage(activity.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            
            ShellMainActivity.exit();
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    
    public static boolean checkShellData(Activity activity){
        try {
            // Cleared first so items from an earlier call don't pile up.
            ShellDatas.clear();
            List<ShellItem> bigList = new ArrayList<ShellItem>();
            List<ShellItem> smallList = new ArrayList<ShellItem>();

            String shellData = DataCenter.GetStringFromSp("shellData", "");
            Logger.i("shellData is " + shellData);
            if (!TextUtils.isEmpty(shellData)) {
                List<ShellItem> tmpList = ParseNetData(activity, shellData, "1");
                if (tmpList != null) {
                    for (int i = 0; i < tmpList.size(); i++) {
                        ShellItem item = tmpList.get(i);
                        ShellDatas.add(item);
                        // ShellDatas keeps every item; the two local lists hold only showable ones
                        // and serve just for the count check below.
                        if (HasImage(activity, item) && !Tools.isInstall(activity, item.getPgName())) {
                            Logger.e(item.getIcon() + " add");
                            if (item.isBigImg())
                                bigList.add(item);
                            else
                                smallList.add(item);
                        } else {
                            Logger.e(item.getIcon() + " remove");
                        }
                    }
                }
            }

            Logger.e("bigList.size = " + bigList.size());
            Logger.e("smallList.size = " + smallList.size());
            // Both halves of the screen need content, so one list on its own isn't enough.
            if (bigList.size() > 0 && smallList.size() > 0) {
                return true;
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void LoadData(final Activity activity) {
        Logger.i("LoadData");
        // Set before the thread starts, so a second call made while the first fetch is running
        // doesn't start another.
        hasRequestServer = true;
        new Thread(new Runnable() {
            public void run() {
                try {
                    ShellNet sn = new ShellNet();
                    String shellConfig = sn.LoadShellConfig();
                    Logger.i(" Shell data : " + shellConfig);

                    if (!TextUtils.isEmpty(shellConfig)) {
                        // An empty response isn't cached, so the previous data stays in place.
                        DataCenter.SetStringToSp("shellData", shellConfig);
                    }
                    // The returned list is discarded; this call only saves the settings and
                    // triggers image downloads.
                    ParseNetData(activity, shellConfig, "2");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns null on any error, including a missing "data" object. The three settings are saved
     * before items are parsed, so they persist even when a later step fails.
     */
    private static List<ShellItem> ParseNetData(final Activity activity, String shellData, String from) {
        List<ShellItem> tmpList = null;
        try {
            JSONObject json = new JSONObject(shellData);
            JSONObject data = json.optJSONObject("data");

            DataCenter.SetIntToSp("isShow", data.optInt("show_type", 1));
            DataCenter.SetIntToSp("autoCloseTime", data.optInt("cd", 999));
            DataCenter.SetIntToSp("show_times", data.optInt("show_times", 999));

            JSONObject big = data.optJSONObject("big_images");
            JSONObject small = data.optJSONObject("small_images");

            tmpList = new ArrayList<ShellItem>();

            // a bundled default big image replaces the server's big images
            ShellItem defaultItem = new ShellItem();
            // An empty icon on a big item makes GetDrawable read shell/default_enter.jpg from the
            // assets, so hasDefault is true only when that file decodes.
            defaultItem.setPgName("");
            defaultItem.setIcon("");
            defaultItem.setBigImg(true);
            boolean hasDefault = HasImage(activity, defaultItem);
            if (hasDefault) {
                tmpList.add(defaultItem);
            }
            if (!hasDefault && big != null) {
                // Each key becomes the item's pgName and its value the icon passed to the
                // downloader.
                Iterator it = big.keys();
                while (it.hasNext()) {
                    String pgn = (String) it.next();
                    ShellItem item = new ShellItem();
                    item.setPgName(pgn);
                    item.setIcon(big.optString(pgn, ""));
                    Logger.e("pkg:" + pgn);
                    Logger.e("icon:" + item.getIcon());
                    tmpList.add(item);
                    item.setBigImg(true);
                    // The item is kept even without an image; checkShellData and the GetAll
                    // methods filter it out later through HasImage.
                    if (!HasImage(activity, item)) {
                        ImageDownloader downloader = new ImageDownloader(activity);
                        downloader.getPic(item.getIcon());
                    }
                }
            }

            if (small != null) {
                Iterator it = small.keys();
                while (it.hasNext()) {
                    ShellItem item = new ShellItem();
                    String key = (String) it.next();
                    item.setPgName(key);
                    item.setIcon(small.getString(item.getPgName()));
                    tmpList.add(item);
                    item.setBigImg(false);
                    if (!HasImage(activity, item)) {
                        ImageDownloader downloader = new ImageDownloader(activity);
                        downloader.getPic(item.getIcon());
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("Ex：" + e.getMessage());
            Logger.printStackTrace(e);
            tmpList = null;
            e.printStackTrace();
        }
        return tmpList;
    }

    /**
     * Returns null when the bundled asset can't be opened or decoded; the try-with-resources
     * closes the asset stream either way.
     */
    public static Bitmap GetDrawable(Activity activity, ShellItem item) {
        Bitmap bitmap = null;
        if (item.isBigImg() && TextUtils.isEmpty(item.getIcon())) {
            try (InputStream in = activity.getAssets().open("shell/default_enter.jpg")) {
            	bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				e.printStackTrace();
			} 
        } else {
            ImageDownloader downloader = new ImageDownloader(activity);
            bitmap = downloader.getPic(item.getIcon());
        }
        return bitmap;
    }

    /**
     * Decodes the whole image just to test for it, then recycles the bitmap, so every check costs
     * a full decode and keeps nothing.
     */
    public static boolean HasImage(Activity activity, ShellItem item) {
        Bitmap icon = GetDrawable(activity, item);
        boolean hasIcon = false;
        if (icon != null) {
            hasIcon = true;
        }
        if (icon != null) {
            icon.recycle();
        }
        Logger.e(item.getIcon() + " ==> " + hasIcon);
        return hasIcon;
    }

    /**
     * Sorted by ascending ignore count, e.g. counts 2, 0, 1 come back in the order 0, 1, 2.
     */
    public static List<ShellItem> GetAllSmallShells(Activity activity) {
        List<ShellItem> list = new ArrayList<ShellItem>();
        for (int i = 0; i < ShellDatas.size(); i++) {
            ShellItem item = ShellDatas.get(i);
            if (!item.isBigImg() && HasImage(activity, item) && !Tools.isInstall(activity, item.getPgName())) {
                list.add(item);
            }
        }
        Collections.sort(list, new Comparator<ShellItem>() {

            public int compare(ShellItem t1, ShellItem t2) {
                return t1.getIgnoreTime() - t2.getIgnoreTime();
            }
        });
        return list;
    }

    /**
     * Keeps the order of ShellDatas, which follows the key order of the parsed JSON.
     */
    public static List<ShellItem> GetAllBigShells(Activity activity) {
        List<ShellItem> list = new ArrayList<ShellItem>();
        for (int i = 0; i < ShellDatas.size(); i++) {
            ShellItem item = ShellDatas.get(i);
            if (item.isBigImg() && HasImage(activity, item) && !Tools.isInstall(activity, item.getPgName()))
                list.add(item);
        }
        return list;
    }

    /**
     * Returns true as soon as any item in ShellDatas matches pg, and false when none does or the
     * list is empty.
     */
    public static boolean isPackageInShell(String pg) {
        List<ShellItem> list = new ArrayList<ShellItem>();
        for (int i = 0; i < ShellDatas.size(); i++) {
            ShellItem item = ShellDatas.get(i);
            // The check compares the package name without its "&..." part.
            if (Tools.getRealPackageName(item.getPgName()).equals(pg))
                return true;
            list.add(item);
        }
        return false;
    }
}
