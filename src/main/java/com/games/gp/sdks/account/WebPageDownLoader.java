/*
 * Resolves the web page directory from Constants through Sysgetter. It unpacks a zip named after a
 * download URL when that zip is already in the directory, then deletes the zip.
 */
package com.games.gp.sdks.account;

import android.content.Context;

import com.games.gp.sdks.Sysgetter;

import java.io.File;

public class WebPageDownLoader
{

	/**
	 * Returns true only when the zip is already present; nothing is downloaded here, and the zip
	 * is unpacked into the same directory before delZip removes it.
	 */
	public static boolean getWebPage(Context context, String url)
	{
		String webpagePath = getWebPagePath(context);
		FileUtil.sureDirExists(webpagePath);
		String targetName = webpagePath + FileUtil.getFileNameFromDownloadUrl(url);
		File file = new File(targetName);
		if (file.exists())
		{
			FileUtil.Unzip(targetName, webpagePath);
			delZip(context, url);
			return true;
		}
		return false;
	}

	public static String getWebPagePath(Context context)
	{
		return Sysgetter.getPath(Constants.getWebPagePath());
	}

	private static void delZip(Context context, String url)
	{
		String webpagePath = getWebPagePath(context);
		FileUtil.sureDirExists(webpagePath);
		String targetName = webpagePath + FileUtil.getFileNameFromDownloadUrl(url);
		File file = new File(targetName);
		if (file.exists())
		{
			file.delete();
		}
	}
}
