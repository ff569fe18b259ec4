/*
 * Loads images by asset path through JarResLoader and wraps them as drawables sized for the screen
 * density. Loaded bitmaps and nine-patch drawables are cached in maps of weak references, so the
 * garbage collector may still reclaim them. One shared instance serves the process and keeps the
 * context it was first created with.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class SDKDrawableUtil {
	
	private Context mContext = null;
	
	private static SDKDrawableUtil instance = null;
	private final HashMap<String,WeakReference<Bitmap>> drawables = new HashMap<String,WeakReference<Bitmap>>();
	private final HashMap<String,WeakReference<Drawable>> draws = new HashMap<String,WeakReference<Drawable>>(); 
	
	private SDKDrawableUtil(Context _ctx) {
		super();
		
		mContext = _ctx;
	}
	
	/**
	 * Later calls ignore their context, since the first one fixes mContext for all lookups;
	 * creation is not synchronized.
	 */
	public static SDKDrawableUtil getInstance(Context _ctx) {
		if (null == instance) {
			instance = new SDKDrawableUtil(_ctx);
		}
		return instance;
	}
	
	public Drawable getDrawable(String _path) {
		WeakReference<Bitmap> s = null;
		// A hit needs both a map entry and a live referent; otherwise the bitmap is reloaded and
		// the entry replaced, and a failed load stores an empty reference and returns null.
		if (null != drawables.get(_path) && null != drawables.get(_path).get()) {
			s = drawables.get(_path);
		} else {
			Bitmap btm = JarResLoader.getBitmap(mContext, _path);
			s = new WeakReference<Bitmap>(btm);
			drawables.put(_path, s);
		}
		
		Bitmap b = s.get();
		if (null == b) 
			return null;
		
		BitmapDrawable d = new BitmapDrawable(b);
		d.setTargetDensity(SDKDrawableUtil.getTargetDensity(mContext));
		return d;
	}
	
	public Drawable getDrawable(String _path, float _scale) {
		WeakReference<Bitmap> s = null;
		if (null != drawables.get(_path) && null != drawables.get(_path).get()) {
			s = drawables.get(_path);
		} else {
			Bitmap btm = JarResLoader.getBitmap(mContext, _path);
			s = new WeakReference<Bitmap>(btm);
			drawables.put(_path, s);
		}
		
		Bitmap b = s.get();
		if (null == b) 
			return null;
		
		Matrix matrix = new Matrix();
		matrix.postScale(_scale, _scale);
		// The scaled copy is made on every call and is not cached; a scale of 0.5 turns a 200×100
		// bitmap into 100×50, with filtering on.
		Bitmap resizedBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
		
		BitmapDrawable d = new BitmapDrawable(resizedBitmap);
		d.setTargetDensity(SDKDrawableUtil.getTargetDensity(mContext));
		return d;
	}
	
	public Bitmap getBitmap(Bitmap b, float _scale){
		if (b == null) return b;
		Matrix matrix = new Matrix();
		matrix.postScale(_scale, _scale);
		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
	}
	
	public Drawable getNineDrawable(String _path) {
		WeakReference<Drawable> s = null;
		// Unlike getDrawable, this caches the Drawable itself, so callers get the same object
		// while it stays reachable.
		if (null != draws.get(_path) && null != draws.get(_path).get()) {
			s = draws.get(_path);
		} else {
			Bitmap btm = JarResLoader.getBitmap(mContext, _path);
			if (null == btm)
				return null;
			byte[] data = btm.getNinePatchChunk();
			Drawable d = new NinePatchDrawable(btm, data, new Rect(), null);
			s = new WeakReference<Drawable>(d);
			draws.put(_path, s);
		}
		
		return s.get();
	}
	
	public void fit(BitmapDrawable _d) {
		_d.setTargetDensity(SDKDrawableUtil.getTargetDensity(mContext));
	}
	
	private static int getTargetDensity(Context _ctx) {
		int density = SDKDrawableUtil.getCurrentDensity(_ctx);
		// Only a 160 dpi screen is remapped, to 120; every other density passes through unchanged.
		if (density == 160) {
			density = 120;
		}
		
		return density;
	}
	
	private static int getCurrentDensity(Context _ctx) {
		DisplayMetrics dm = new DisplayMetrics();
		dm = _ctx.getApplicationContext().getResources().getDisplayMetrics();
		return dm.densityDpi;
	}
}
