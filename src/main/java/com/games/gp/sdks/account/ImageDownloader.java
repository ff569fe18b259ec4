/*
 * Maps a download URL to a cached image file on external storage and returns it as a Bitmap,
 * fetching it synchronously with SynFileDownloader when needed. Most methods build the path the
 * same way: Sysgetter.getPath on one of three Constants directories (app icons, ad pictures,
 * config), FileUtil.sureDirExists to create that directory, then the directory string plus the
 * file name FileUtil derives from the URL. A cached file that exists but does not decode is
 * deleted and, in the fetching methods, downloaded again. Failures are logged and turned into
 * null, false or an empty string, except in delPic, which has no try.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Sysgetter;

import java.io.File;

/**
 * 图片的下载器，通过url地址到本地缓存路径中去寻找图片，
 * 如果本地没有该图片则到url地址中下载，然后再获取该图片并返回
 */
public class ImageDownloader {
	
	/**
	 * The context argument is not stored; instances hold no state.
	 */
	public ImageDownloader(Context context) {
	}

	/**
	 * Returns the cached icon only: a missing file gives null with no network access, while a file
	 * that exists but does not decode is deleted and fetched again on the calling thread before
	 * decoding.
	 */
	public Bitmap getPicWithoutDownload(String downloadUrl) {
		try {
			// A URL with no dot returns null; a null URL throws here and is caught below, which
			// also gives null.
			if(!downloadUrl.contains(".")){
				return null;
			}
			// http 地址统一替换为 https
			if(downloadUrl.startsWith("http:")){
				// String.replace swaps every occurrence of "http:", not only the prefix, and runs
				// before the file name is derived, so the cache name comes from the https form.
				downloadUrl = downloadUrl.replace("http:", "https:");
				}
			String sdcardPath = Sysgetter.getPath(Constants.getAppIconPath());
			FileUtil.sureDirExists(sdcardPath);
			String fileName = FileUtil.getFileNameFromDownloadUrl(downloadUrl);
			// The directory string is joined to the name with no separator added.
			String picPath = sdcardPath + fileName;
			File pic = new File(picPath);
			if (pic.exists()) {
				Bitmap bit = BitmapFactory.decodeFile(picPath);
				if (bit == null) {
					// Deleting first lets the downloader write a fresh file at the same path,
					// which the decode below then reads.
					pic.delete();
					SynFileDownloader synFileDownloader = new SynFileDownloader(fileName, downloadUrl, sdcardPath);
					synFileDownloader.download();
					return BitmapFactory.decodeFile(picPath);
				} else {
					return bit;
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return null;
		}
	}
	
	/**
	 * Same lookup as getPicWithoutDownload, but a missing file is also downloaded, so the call
	 * blocks until download() returns.
	 */
	public Bitmap getPic(String downloadUrl) {
		try {
			if(!downloadUrl.contains(".")){
				return null;
			}
			// http 地址统一替换为 https
			if(downloadUrl.startsWith("http:")){
				downloadUrl = downloadUrl.replace("http:", "https:");
				}
			String sdcardPath = Sysgetter.getPath(Constants.getAppIconPath());
			FileUtil.sureDirExists(sdcardPath);
			String fileName = FileUtil.getFileNameFromDownloadUrl(downloadUrl);
			String picPath = sdcardPath + fileName;
			File pic = new File(picPath);
			if (pic.exists()) {
				Bitmap bit = BitmapFactory.decodeFile(picPath);
				if (bit == null) {
					pic.delete();
					SynFileDownloader synFileDownloader = new SynFileDownloader(fileName, downloadUrl, sdcardPath);
					synFileDownloader.download();
					Logger.i("download " + fileName + " success");
					return BitmapFactory.decodeFile(picPath);
				} else {
					return bit;
				}
			} else {
				// Missing file: download, then decode; if no readable file was written, decodeFile
				// returns null.
				SynFileDownloader synFileDownloader = new SynFileDownloader(fileName, downloadUrl, sdcardPath);
				synFileDownloader.download();
				Logger.i("download " + fileName + " success");
				return BitmapFactory.decodeFile(picPath);
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return null;
		}
	}

	/**
	 * Only checks that the file exists in the icon directory; it does not decode, and the URL is
	 * used as given, without the dot check or the https rewrite.
	 */
	public boolean hasPic(String downloadUrl) {
		try {
			String sdcardPath = Sysgetter.getPath(Constants.getAppIconPath());
			FileUtil.sureDirExists(sdcardPath);
			String fileName = FileUtil.getFileNameFromDownloadUrl(downloadUrl);
			String picPath = sdcardPath + fileName;
			File pic = new File(picPath);
			if (pic.exists()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return false;
		}
	}

	/**
	 * Returns the full cached icon path, or an empty string when the file is absent or building
	 * the path throws.
	 */
	public String getPicPath(String downloadUrl) {
		try {
			String sdcardPath = Sysgetter.getPath(Constants.getAppIconPath());
			FileUtil.sureDirExists(sdcardPath);
			String fileName = FileUtil.getFileNameFromDownloadUrl(downloadUrl);
			String picPath = sdcardPath + fileName;
			File pic = new File(picPath);
			if (pic.exists()) {
				return picPath;
			} else {
				return "";
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return "";
		}
	}

	/**
	 * Same lookup as getPicPath, but in the ad picture directory.
	 */
	public String getAdPicPath(String downloadUrl) {
		try {
			String sdcardPath = Sysgetter.getPath(Constants.getAdPicPath());
			FileUtil.sureDirExists(sdcardPath);
			String fileName = FileUtil.getFileNameFromDownloadUrl(downloadUrl);
			String picPath = sdcardPath + fileName;
			File pic = new File(picPath);
			if (pic.exists()) {
				return picPath;
			} else {
				return "";
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return "";
		}
	}

	/**
	 * Ad-directory form of getPic without the dot check: a decodable cached file is returned;
	 * otherwise the file is deleted if present, and both cases fall through to one synchronous
	 * download and decode.
	 */
	public Bitmap getAdPic(String downloadUrl) {
		try {
			String path = Constants.getAdPicPath();
			// http 地址统一替换为 https
			if(downloadUrl.startsWith("http:")){
				downloadUrl = downloadUrl.replace("http:", "https:");
				}
			String sdcardPath = Sysgetter.getPath(path);
			FileUtil.sureDirExists(sdcardPath);
			String fileName = FileUtil.getFileNameFromDownloadUrl(downloadUrl);
			String picPath = sdcardPath + fileName;
			File pic = new File(picPath);
			if (pic.exists()) {
				Bitmap bit = BitmapFactory.decodeFile(picPath);
				if (bit == null) {
					pic.delete();
				} else {
					return bit;
				}
			}
			SynFileDownloader synFileDownloader = new SynFileDownloader(fileName, downloadUrl, sdcardPath);
			synFileDownloader.download();
			return BitmapFactory.decodeFile(picPath);
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return null;
		}
	}

	/**
	 * Takes a full file path rather than a URL. A file that does not decode is deleted and null is
	 * returned; nothing is downloaded.
	 */
	public Bitmap getLocalPic(String picName) {
		try {
			File pic = new File(picName);
			if (pic.exists()) {
				Bitmap bit = BitmapFactory.decodeFile(picName);
				if (bit == null) {
					pic.delete();
				} else {
					return bit;
				}
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
		return null;
	}

	/**
	 * Existence check like hasPic, but against the config directory that downloadFile(String)
	 * writes to.
	 */
	public boolean isHasFile(String downloadUrl) {
		try {
			String sdcardPath = Sysgetter.getPath(Constants.getConfigPath());
			FileUtil.sureDirExists(sdcardPath);
			String fileName = FileUtil.getFileNameFromDownloadUrl(downloadUrl);
			String filePath = sdcardPath + fileName;
			File file = new File(filePath);
			if (file.exists()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return false;
		}
	}
	
	/**
	 * Starts a new thread per call and returns at once with no completion signal. The try covers
	 * only creating and starting the thread, so exceptions thrown inside run are not caught here.
	 */
	public void downloadFile(final String downloadUrl) {
		try {
			Thread t = new Thread() {
				public void run() {
					String sdcardPath = Sysgetter.getPath(Constants.getConfigPath());
					FileUtil.sureDirExists(sdcardPath);
					String fileName = FileUtil.getFileNameFromDownloadUrl(downloadUrl);
					SynFileDownloader synFileDownloader = new SynFileDownloader(fileName, downloadUrl, sdcardPath);
					synFileDownloader.download();
				}
			};
			t.start();
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}

	/**
	 * Synchronous download into a directory the caller chooses; localPath is passed to the
	 * downloader as that directory.
	 */
	public void downloadFile(String localPath, String downloadUrl) {
		try {
			FileUtil.sureDirExists(localPath);
			String fileName = FileUtil.getFileNameFromDownloadUrl(downloadUrl);
			SynFileDownloader synFileDownloader = new SynFileDownloader(fileName, downloadUrl, localPath);
			synFileDownloader.download();
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}

	/**
	 * Deletes the cached ad picture for this URL if it is present. With no try, exceptions from
	 * building the path reach the caller.
	 */
	public void delPic(String downloadUrl) {
		String sdcardPath = Sysgetter.getPath(Constants.getAdPicPath());
		FileUtil.sureDirExists(sdcardPath);
		String fileName = FileUtil.getFileNameFromDownloadUrl(downloadUrl);
		String picPath = sdcardPath + fileName;
		File pic = new File(picPath);
		if (pic.exists()) {
			pic.delete();
		}
	}
}
