/*
 * Writes a bitmap as a quality-90 JPEG into a folder on external storage, making the folder first;
 * an IOException is only printed, so callers get no sign that the write failed.
 */
package com.raldenex.photo;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/raldenex/";

	/**
	 * Writes the bitmap as SDPATH + name + ".jpg".
	 */
	public static void saveBitmap(Bitmap bm, String name) {
		try {
			new File(SDPATH).mkdirs();
			FileOutputStream out = new FileOutputStream(new File(SDPATH, name + ".jpg"));
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
