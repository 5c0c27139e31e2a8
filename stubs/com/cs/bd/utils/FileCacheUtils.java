// Stand-in for the ad SDK's file cache (com.cs.bd.utils.FileCacheUtils): text files in
// <external storage>/adsdk/cache/.
package com.cs.bd.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileCacheUtils {

	/** The third flag's meaning is not known from the callers; it is not used here. */
	public static boolean saveCacheDataToSdcard(String fileName, String data, boolean flag) {
		File file = new File(Environment.getExternalStorageDirectory(), "adsdk/cache/" + fileName);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(data.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
