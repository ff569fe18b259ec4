/*
 * Keeps small key-value records under a named group in two stores at once: the Android
 * SharedPreferences file named by the group key, and a Java Properties file named after the key
 * with an ".rd" suffix in a record directory. Every public write, remove and clear goes to both
 * stores, preferences first. Reads consult the properties file first and fall back to preferences
 * only when it gives nothing usable, so the file wins whenever both hold a value. Exceptions from
 * the file side are logged and swallowed, while the preference side has no such guard.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Sysgetter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class RecordUtil {
	
	/**
	 * 写入纪录
	 * @param _ctx 上下文
	 * @param _key 纪录文件关键字
	 * @param _keyName 纪录key的名称
	 * @param _value 纪录value值
	 */
	public static void writeRecord(Context _ctx, String _key, String _keyName, String _value) {
		RecordUtil.writeSharedPreferences(_ctx, _key, _keyName, _value);
		RecordUtil.writeProperties(_ctx, _key, _keyName, _value);
	}
	
	/**
	 * 写入纪录
	 * @param _ctx 上下文
	 * @param _key 纪录文件关键字
	 * @param _keyName 纪录key的名称
	 * @param _value 纪录value值
	 */	
	public static void writeRecord(Context _ctx, String _key, String _keyName, long _value) {
		RecordUtil.writeSharedPreferences(_ctx, _key, _keyName, _value);
		RecordUtil.writeProperties(_ctx, _key, _keyName, _value);
	}	
	
	/**
	 * 删除纪录的值
	 * @param _ctx 上下文
	 * @param _key 纪录文件关键字
	 * @param _keyName 纪录key的名称
	 */
	public static void removeRecord(Context _ctx, String _key, String _keyName) {
		RecordUtil.removeSharedPreferences(_ctx, _key, _keyName);
		RecordUtil.removeProperties(_ctx, _key, _keyName);
	}
	
	/**
	 * 清除纪录
	 * @param _ctx 上下文
	 * @param _key 纪录文件的关键字
	 */
	public static void clearRecord(Context _ctx, String _key) {
		RecordUtil.clearSharedPreferences(_ctx, _key);
		RecordUtil.clearProperties(_ctx, _key);
	}
	
	/**
	 * 读取纪录
	 * @param _ctx 上下文
	 * @param _key 纪录文件关键字
	 * @param _keyName 纪录key的名称
	 * @return 返回纪录值
	 */
	public static String readRecord(Context _ctx, String _key, String _keyName) {
		// An empty string in the file counts as missing, so a value written as "" is read back
		// from preferences instead, where writeRecord also stored "".
		String content = RecordUtil.readProperties(_ctx, _key, _keyName);
		
		if (null == content || content.equals(""))
			content = RecordUtil.readSharedPreferences(_ctx, _key, _keyName);
		
		return content;
	}
	
	/**
	 * 读取纪录
	 * @param _ctx 上下文
	 * @param _key 纪录文件关键字
	 * @param _keyName 纪录key的名称
	 * @return 返回long型纪录值
	 */
	public static long readLong(Context _ctx, String _key, String _keyName) {
		// -1 is the "not found" marker in both stores, so a stored -1 cannot be told apart from an
		// absent key; a file entry coins=42 returns 42, while a missing entry yields -1 and then
		// the preference lookup.
		long content = RecordUtil.readPropertiesLong(_ctx, _key, _keyName);
		
		if (content == -1)
			content = RecordUtil.readSharedPreferencesLong(_ctx, _key, _keyName);
		
		return content;
	}
	
	/**
	 * 读取所有的纪录
	 * @param _ctx 上下文
	 * @param _key 纪录文件关键字
	 * @return 返回所有纪录表及值
	 */
	public static HashMap<String,String> readAllRecord(Context _ctx, String _key) {
		// The file map is null both when the file has no entries and when reading fails, and
		// either case switches entirely to the preferences map; the two sources are never merged.
		HashMap<String,String> map = RecordUtil.readAllProperties(_ctx, _key);
		
		if (null == map || map.size() <= 0)
			map = RecordUtil.readAllSharedPreferences(_ctx, _key);
		
		return map;
	}
	
	@SuppressWarnings("unchecked")
	private static HashMap<String,String> readAllSharedPreferences(Context _ctx, String _key) {
		try {
			SharedPreferences sp = _ctx.getSharedPreferences(_key, Context.MODE_PRIVATE);
			return (HashMap<String,String>) sp.getAll();
		} catch (Exception ex) {
			Logger.printStackTrace(ex);
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	private static HashMap<String,String> readAllProperties(Context _ctx, String _key) {
		try {
			File sf = getRecordFile(_ctx, _key);
			Properties p = getPropertiesFormFile(sf);
			
			Iterator<Map.Entry<Object,Object>> it = p.entrySet().iterator();
			// A map is returned only when at least one entry exists; an empty file falls through
			// to null, which readAllRecord takes as the cue to read preferences.
			if (it.hasNext()) {
				HashMap<String,String> hs = new HashMap<String,String>();
				while (it.hasNext()) {
					Map.Entry<Object,Object> entry = it.next();
					hs.put((String)entry.getKey(), (String)entry.getValue());
				}
				return hs;
			}
		} catch (Exception ex) {
			Logger.printStackTrace(ex);
		}
		return null;
	}
	
	private static void clearSharedPreferences(Context _ctx, String _key) {
		SharedPreferences sp = _ctx.getSharedPreferences(_key, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		// commit writes synchronously, so the group is empty before the method returns.
		e.clear();
		e.commit();
	}
	
	private static void clearProperties(Context _ctx, String _key) {
		try {
			File sf = getRecordFile(_ctx, _key);
			// Deleting is enough, because the next access through getRecordFile recreates an empty
			// file.
			sf.delete();
		} catch (Exception ex) {
			Logger.printStackTrace(ex);
		}		
	}
	
	private static String readSharedPreferences(Context _ctx, String _key, String _keyName) {
		SharedPreferences sp = _ctx.getSharedPreferences(_key, Context.MODE_PRIVATE);
		// The null default matches the not-found check in readRecord.
		return sp.getString(_keyName, null);
	}
	
	private static long readSharedPreferencesLong(Context _ctx, String _key, String _keyName) {
		SharedPreferences sp = _ctx.getSharedPreferences(_key, Context.MODE_PRIVATE);
		// The -1 default matches the not-found marker readLong tests for.
		return sp.getLong(_keyName, -1);
	}	
	
	private static void removeSharedPreferences(Context _ctx, String _key, String _keyName) {
		SharedPreferences sp = _ctx.getSharedPreferences(_key, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.remove(_keyName);
		e.commit();
	}
	
	private static void writeSharedPreferences(Context _ctx, String _key, String _keyName, String _value) {
		SharedPreferences sp = _ctx.getSharedPreferences(_key, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString(_keyName, _value);
		e.commit();
	}
	
	private static void writeSharedPreferences(Context _ctx, String _key, String _keyName, long _value) {
		SharedPreferences sp = _ctx.getSharedPreferences(_key, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putLong(_keyName, _value);
		e.commit();
	}

	private static void writeProperties(Context _ctx, String _key, String _keyName, String _value) {
		try {
			File sf = getRecordFile(_ctx, _key);
			// getRecordFile creates the file when missing, so this check fails only when creation
			// failed and null came back.
			if (sf != null && sf.exists()) {
				Properties p = getPropertiesFormFile(sf);
				// The whole file is loaded, one key changed in memory, and the whole file
				// rewritten by savePropertiesToFile.
				p.setProperty(_keyName, _value);
				savePropertiesToFile(p, sf);
			}
		} catch (Exception ex) {
			Logger.printStackTrace(ex);
		}
	}
	
	private static void writeProperties(Context _ctx, String _key, String _keyName, long _value) {
		try {
			File sf = getRecordFile(_ctx, _key);
			if (sf != null && sf.exists()) {
				Properties p = getPropertiesFormFile(sf);
				// Longs are stored as decimal text, which readPropertiesLong parses back with
				// Long.valueOf.
				p.setProperty(_keyName, String.valueOf(_value));
				savePropertiesToFile(p, sf);
			}
		} catch (Exception ex) {
			Logger.printStackTrace(ex);
		}
	}
	
	private static Properties getPropertiesFormFile(File _file) {
		try {
			// A null result makes the caller's next call on the Properties throw, which the
			// caller's own catch logs.
			if (_file != null && _file.exists()) {
				try (FileInputStream fis = new FileInputStream(_file)) {
					Properties p = new Properties();
					p.load(fis);
					return p;
				}
			}
		} catch (Exception ex) {
			Logger.printStackTrace(ex);
		}
		return null;
	}
	
	private static void savePropertiesToFile(Properties _p, File _file) {
		try {
			// Opening the output stream truncates the file before store writes every property
			// back.
			try (FileOutputStream fos = new FileOutputStream(_file)) {
				_p.store(fos, null);
			}
		} catch (Exception ex) {
			Logger.printStackTrace(ex);
		}
	}
	
	private static String readProperties(Context _ctx, String _key, String _keyName) {
		try {
			String result = null;
			File sf = getRecordFile(_ctx, _key);
			if (sf != null && sf.exists()) {
				Properties p = getPropertiesFormFile(sf);
				result = p.getProperty(_keyName);
			}
			
			return result;
		} catch (Exception ex) {
			Logger.printStackTrace(ex);
		}
		return null;
	}
	
	private static long readPropertiesLong(Context _ctx, String _key, String _keyName) {
		try {
			long result = -1;
			File sf = getRecordFile(_ctx, _key);
			if (sf != null && sf.exists()) {
				Properties p = getPropertiesFormFile(sf);
				String value = p.getProperty(_keyName);
				// A missing key gives null here, and Long.valueOf then throws
				// NumberFormatException, which the catch turns into -1; non-numeric text ends the
				// same way.
				result = Long.valueOf(value);
			}
			
			return result;
		} catch (Exception ex) {
			Logger.printStackTrace(ex);
		}
		return -1;
	}	
	
	private static void removeProperties(Context _ctx, String _key, String _keyName) {
		try {
			File sf = getRecordFile(_ctx, _key);
			if (sf != null && sf.exists()) {
				Properties p = getPropertiesFormFile(sf);
				p.remove(_keyName);
				savePropertiesToFile(p, sf);
			}
		} catch (Exception ex) {
			Logger.printStackTrace(ex);
		}
	}	
	
	private static File getRecordFile(Context _ctx, String _key) {
		try {
			String record_path = Sysgetter.getPath(Constants.getRecordPath());
			// No separator is inserted between the directory string and the name, so the file
			// lands inside that directory only if the string ends with one; key "user" gives
			// record_path + "user.rd".
			String fullpath = record_path + _key + ".rd";
			File f = new File(record_path);
			// The mkdirs result is not checked, so a failure shows up only when createNewFile
			// throws and null is returned.
			if (!f.exists()) 
				f.mkdirs();
			
			File sf = new File(fullpath);
			if (!sf.exists()) 
				sf.createNewFile();
			
			return sf;
		} catch (Exception ex) {
			Logger.printStackTrace(ex);
		}
		return null;
	}
}
