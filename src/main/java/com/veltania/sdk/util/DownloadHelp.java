/*
 * Downloads url into file on a background thread, then returns to the main looper to clear
 * Constants.downTag, show the result and hand .apk files to ApkTools.installAPK. begin first
 * requires the target file to sit directly in FileUtils.FileTempDir, and it also clears downTag
 * when it rejects a download. A failed download deletes whatever was written.
 */
package com.veltania.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网页中的下载:在后台线程把 url 下载到 FileUtils.FileTempDir 下的 file,完成后安装 apk;
 * 结束时 Constants.downTag 复位
 */
public class DownloadHelp {

	private final Context context;
	private final File file;
	private final URL url;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public DownloadHelp(Context context, File file, URL url) {
		this.context = context;
		this.file = file;
		this.url = url;
	}

	public void begin() {
		// 地址无效或文件不在下载目录内(如名字含 .. 或 /)时拒绝
		if (url == null || file == null || !inTempDir(file)) {
			// downTag is cleared on this early exit as well as after the background download.
			Constants.downTag = false;
			Toast.makeText(context, "下载地址不可用", Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(context, "开始下载" + file.getName(), Toast.LENGTH_SHORT).show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean ok = download();
				if (!ok) {
					// The partial file is deleted on the worker thread before the result is
					// posted.
					file.delete(); // 删除不完整的文件
				}
				// Toasts and installing run on the main thread, so the result is posted back
				// through handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						Constants.downTag = false;
						if (ok) {
							Toast.makeText(context, file.getName() + "下载完成", Toast.LENGTH_SHORT).show();
							// The check ignores case, so a name ending in .APK is installed too.
							if (file.getName().toLowerCase().endsWith(".apk")) {
								ApkTools.installAPK(context, file.getPath());
							}
						} else {
							Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	private static boolean inTempDir(File f) {
		try {
			// Canonical paths resolve .. and symbolic links. The file's parent must equal the temp
			// directory exactly, so files in subfolders are rejected. The trailing separator of
			// FileTempDir does not appear in the canonical form.
			String base = new File(FileUtils.FileTempDir).getCanonicalPath();
			return base.equals(f.getCanonicalFile().getParent());
		} catch (IOException e) {
			return false;
		}
	}

	private boolean download() {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			// If the directory cannot be made, FileOutputStream throws and the download returns
			// false.
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) url.openConnection();
			// Connecting may take up to 10 s, and each blocking read up to 30 s.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			// Any status other than 200 counts as failure before anything is written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// disconnect is outside the inner try, so it still runs when closing a stream throws.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
