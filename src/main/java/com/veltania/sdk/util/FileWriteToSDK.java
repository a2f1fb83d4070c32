/*
 * Appends one timestamped line to a .log file named by the caller inside FileUtils.FileTempDir,
 * creating that directory first; every failure is printed and swallowed, so logging never throws
 * to the caller.
 */
package com.veltania.sdk.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把日志追加写到下载目录下的 name.log,出错时忽略
 */
public class FileWriteToSDK {

	public static void fileWrite(String name, String content) {
		// Only a bare file name is accepted: null, empty, any path separator or '..' returns
		// without writing, so the file is always a direct child of the log directory.
		if (name == null || name.length() == 0 || name.contains("/") || name.contains("\\")
				|| name.contains("..")) {
			return;
		}
		Writer writer = null;
		try {
			File dir = new File(FileUtils.FileTempDir);
			dir.mkdirs();
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
			// The true argument opens in append mode, so each call adds a line; the writer is
			// closed in finally even when the write fails.
			writer = new OutputStreamWriter(new FileOutputStream(new File(dir, name + ".log"), true),
					StandardCharsets.UTF_8);
			writer.write(time + " " + content + "\n");
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}
}
