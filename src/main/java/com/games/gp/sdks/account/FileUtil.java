package com.games.gp.sdks.account;

import android.content.Context;

import com.games.gp.sdks.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers: whole-file reads, directories, download file names and zip extraction.
 */
public class FileUtil {

	/**
	 * Reads the stream to its end as UTF-8 text and closes it.
	 */
	public static String read(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decoding once the whole stream is read keeps a multi-byte character intact when it
			// is split across two buffers.
			return out.toString("UTF-8");
		} finally {
			is.close();
		}
	}

	public static String readFile(File file) throws IOException {
		// read closes the stream, also when reading fails.
		return read(new FileInputStream(file));
	}

	/**
	 * Declared because the hidden configuration (the assets cha.chg and adDefaultConfig) is read
	 * through it; the data is not decoded here, so it always fails.
	 */
	public static String readEncrypt(String data, int key) throws IOException {
		throw new IOException("readEncrypt: the hidden configuration is not decoded here");
	}

	public static void sureDirExists(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			// mkdirs also creates any missing parent folders.
			dir.mkdirs();
		}
	}

	/**
	 * The last path segment of the URL without query or fragment, e.g. "https://h/a/b.png?v=2"
	 * gives "b.png".
	 */
	public static String getFileNameFromDownloadUrl(String url) {
		String name = url;
		int index = name.indexOf('#');
		if (index >= 0) {
			name = name.substring(0, index);
		}
		index = name.indexOf('?');
		if (index >= 0) {
			name = name.substring(0, index);
		}
		// Backslashes count as separators too, so "a\b.png" gives "b.png".
		name = name.replace("\\", "/");
		// Without any '/', lastIndexOf gives -1 and the whole name is kept; a URL ending in '/'
		// gives "".
		return name.substring(name.lastIndexOf('/') + 1);
	}

	/**
	 * Extracts the zip file into destDir. Errors are logged.
	 */
	public static void Unzip(String zipPath, String destDir) {
		try {
			unzipStream(new FileInputStream(zipPath), destDir);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}

	/**
	 * Extracts the zip from the app's assets into destDir. Errors are logged.
	 */
	public static void unZip(Context context, String assetName, String destDir) {
		try {
			unzipStream(context.getAssets().open(assetName), destDir);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}

	private static void unzipStream(InputStream is, String destDir) throws IOException {
		ZipInputStream zis = new ZipInputStream(is);
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File target = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// A zip need not list directory entries, so each file creates its own parent
				// folders.
				File parent = target.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				// An existing file of the same name is overwritten.
				OutputStream out = new FileOutputStream(target);
				try {
					int len;
					// read returns -1 at the end of the current entry, not at the end of the whole
					// zip.
					while ((len = zis.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			zis.close();
		}
	}
}
