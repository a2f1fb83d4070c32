/*
 * Shows a web page in a WebView, with the title and address taken from the launching Intent extras
 * Constants.TITILE and Constants.URL. A WebViewClient shows a cancelable progress dialog while a
 * page loads and dismisses it when loading ends. A download listener saves files offered by pages
 * into FileUtils.FileTempDir through DownloadHelp. initWebview reads wv, which only init assigns,
 * so init must already have run when onCreate calls it.
 */
package com.veltania.sdk.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.veltania.sdk.base.BaseActivity;
import com.veltania.sdk.util.Constants;
import com.veltania.sdk.util.DownloadHelp;
import com.veltania.sdk.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Web适配显示
 */
public class YWWebActivity extends BaseActivity {
	
	/** web显示 */
	private WebView wv;
	/** 加载地址 */
	private String url;
	/** 加载 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("web"));
		initWebview();
	}

	@Override
	protected void init() {
		ywQuery.id(getResId("header_title")).text(getIntent().getStringExtra(Constants.TITILE));
		url = getIntent().getStringExtra(Constants.URL);
		wv = (WebView) findViewById(getResId("wv"));
		wv.getSettings().setJavaScriptEnabled(true);
		wv.loadUrl(url);

		ywQuery.id(getResId("title_left_image")).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors onKeyDown: it steps back through page history while there is any, and
                // only then closes the screen.
                if (wv.canGoBack()) {
                    wv.goBack();
                }else {
                	finish();
				}

            }
        });
	}

	/** webview下载监听 */
	private void initWebview() {
		wv.setDownloadListener(new MyWebViewDownLoadListener());
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// Dismisses on page finish. Because onPageStarted opens a dialog only when none is
				// showing, a chain of loads shares one dialog.
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				super.onPageFinished(view, url);
				// When the finished page is exactly this fixed address, the view steps back to the
				// previous page instead of staying on it.
				if ("itms-services://?action=download-manifest&url=http://www.portal.example/app.plist"
						.equals(url)) {
					if (wv.canGoBack()) {
						wv.goBack();
					}
				}
			}

			@Override
			public void onLoadResource(WebView view, String resourceUrl) {
				super.onLoadResource(view, resourceUrl);
			}

			@Override
			public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
				super.onPageStarted(view, pageUrl, favicon);
				if (progressDialog == null || !progressDialog.isShowing()) {
					progressDialog = ProgressDialog.show(YWWebActivity.this, null,"加载中，请稍后…");
					progressDialog.setCancelable(true);
				}
			}
		});
	}

	/** 下载监听 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String downloadurl, String userAgent, String contentDisposition, String mimetype, long contentLength) {

			String sdcardState = Environment.getExternalStorageState();
			// Saving needs mounted external storage; otherwise a toast asks the user to check the
			// SD card and nothing is downloaded.
			if (!sdcardState.equals(Environment.MEDIA_MOUNTED)) {
				Toast toast = Toast.makeText(mContext, "请检查SD卡。", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
				return;
			}
			// The file name is the text after the last slash of the download address; for example,
			// .../files/game.apk becomes FileTempDir/game.apk.
			String saveFileName = downloadurl.substring(downloadurl.lastIndexOf("/") + 1);
			saveFileName = FileUtils.FileTempDir + "/" + saveFileName;
			File file = new File(saveFileName);
			try {
				String baseDir = new File(FileUtils.FileTempDir).getCanonicalPath();
				// The canonical parent must equal FileTempDir itself. A name that resolves
				// elsewhere, such as .., makes them differ and drops the download, and a path
				// error drops it too.
				if (!baseDir.equals(file.getCanonicalFile().getParent())) {
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			URL mUrl = null;
			try {
				mUrl = new URL(downloadurl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			// Constants.downTag is shared across the program. It is set to true before begin, so
			// further download clicks are ignored while it stays true.
			if (!Constants.downTag) {// 没开启下载开始下载
				DownloadHelp downloadHelp = new DownloadHelp(mContext, file, mUrl);
				Constants.downTag = true;
				downloadHelp.begin();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key steps back through page history first; only when there is none does the
			// default handling close the screen.
			if (wv.canGoBack()) {
				wv.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(getResAnim("push_left_in"), getResAnim("push_right_out"));
	}

	@Override
	protected void onDestroy() {
		// Dismisses a dialog still showing before the window goes away, since onPageFinished may
		// never have run.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

}
