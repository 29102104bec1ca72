/*
 * Keeps a named cache file inside a "cache" directory and hands Cache streams that GDFileSystem
 * opens. The constructor creates the directory and an empty file when they are missing and logs
 * the outcome. Both stream methods build the same relative path, the directory name plus "/" plus
 * cachePath, so reads find what writes stored.
 */
package com.hp.eprint.ppl.client.util;

import android.content.Context;

import com.solmetro.gd.file.File;
import com.solmetro.gd.file.GDFileSystem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GoodCache extends Cache {

	public GoodCache(String cacheName) {
		super(new File(GoodCache.getCacheDir(), cacheName));
		
		java.io.File file = getFile();
		Log.v(Constants.LOG_TAG,"[GoodCache] GoodCache IN");
		try {
			// createNewFile returns false when the file already exists; the constructor only logs
			// that case and logs an IOException as well, so it never fails.
			if(file.createNewFile()) {
				Log.v(Constants.LOG_TAG,"[GoodCache] GoodCache - created empty (" + file.getAbsolutePath() + ") " + GDFileSystem.getAbsoluteEncryptedPath(cacheName));
			} else {
				Log.v(Constants.LOG_TAG,"[GoodCache] GoodCache - (" + file.getAbsolutePath() + ") " + GDFileSystem.getAbsoluteEncryptedPath(cacheName) + " already existed");
			}
		} catch (IOException e) {
			Log.v(Constants.LOG_TAG,"[GoodCache] GoodCache" + e.getMessage());
		}		
		Log.v(Constants.LOG_TAG,"[GoodCache] GoodCache OUT");
	}

	@Override
	protected OutputStream createOutputStream(String cachePath) throws  FileNotFoundException {
		// MODE_PRIVATE makes the write replace the file's contents rather than append to them.
		return GDFileSystem.openFileOutput(GoodCache.getCacheDir().getName() + "/" + cachePath, Context.MODE_PRIVATE);
	}

	@Override
	protected InputStream createInputStream(String cachePath) throws FileNotFoundException {
		return GDFileSystem.openFileInput(GoodCache.getCacheDir().getName() + "/" + cachePath);
	}
	
	private static File getCacheDir() {

		Log.v(Constants.LOG_TAG,"[GoodCache] getCacheDir IN");
		
		// Relative path "cache"; mkdir runs only when it is missing, and its result is not
		// checked.
		File lFile = new File("cache");
		if(!lFile.exists()) {
			Log.v(Constants.LOG_TAG,"[GoodCache] getCacheDir created at"+lFile.getAbsolutePath());
			Log.v(Constants.LOG_TAG,"[GoodCache] getCacheDir created at"+GDFileSystem.getAbsoluteEncryptedPath(lFile.getName()));
			lFile.mkdir();
		}
		Log.v(Constants.LOG_TAG,"[GoodCache] getCacheDir OUT");
		
		return lFile;
	}
}
