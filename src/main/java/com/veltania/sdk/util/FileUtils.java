/*
 * Computes FileTempDir once at class load: it uses external storage, or the JVM temp directory
 * when that lookup throws or returns null. It creates veltania/download beneath it and stores the
 * path with a trailing separator.
 */
package com.veltania.sdk.util;

import android.os.Environment;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 下载临时目录(外部存储下的 veltania/download/,以 "/" 结尾,类加载时创建)
	 */
	public static String FileTempDir = createTempDir();

	private static String createTempDir() {
		File base = null;
		try {
			base = Environment.getExternalStorageDirectory();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (base == null) {
			// The fallback lets the class load where external storage is unavailable, for example
			// on a plain JVM.
			base = new File(System.getProperty("java.io.tmpdir"));
		}
		File dir = new File(base, "veltania" + File.separator + "download");
		dir.mkdirs();
		// The trailing separator lets callers append a file name directly.
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * 外部存储(SD卡)是否可用
	 */
	public static boolean isSDCardMounted() {
		// Only MEDIA_MOUNTED counts, so storage mounted read-only reports false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
