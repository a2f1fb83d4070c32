/*
 * Hosts a payment page in a WebView and, when the iscallback extra is set, turns closing into an
 * order check. finish is intercepted and queryOrder asks the server about orderid. report then
 * passes the outcome to the SDK's pay callback and calls finish again, which now really closes
 * because reported is set. Back presses walk the WebView history before closing, and links that
 * are not http or https are handed to the system. querying and reported together make the check
 * run only once per page.
 */
package com.veltania.sdk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.veltania.sdk.base.BaseActivity;
import com.veltania.sdk.base.YW_AjaxParams;
import com.veltania.sdk.callback.NetCallback;
import com.veltania.sdk.http.Urls;
import com.veltania.sdk.util.Json;
import com.veltania.sdk.util.Veltania;
import com.veltania.sdk.util.VeltaniaResultCallback;

import org.json.JSONObject;

/**
 * WAP网页支付：在 WebView 中打开支付页面。
 * 带 iscallback 关闭时，先向服务器查询订单（status 为1表示已支付），
 * 把结果交给支付回调（9 支付成功 / 10 支付失败），查询结束后才真正关闭。
 */
public class WebpayActivity extends BaseActivity {

	private static final int PAY_SCCESS_CODE = 9;
	private static final int PAY_FAILE_CODE = 10;

	private WebView webView;
	private boolean isCallback;
	private String orderId;
	/** 订单查询已发出 */
	private boolean querying;
	/** 结果已回调，之后的 finish 直接关闭 */
	private boolean reported;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("payweb"));
	}

	@Override
	protected void init() {
		Intent intent = getIntent();
		// The default is false, so without the extra, closing happens at once with no query and no
		// callback.
		isCallback = intent.getBooleanExtra("iscallback", false);
		orderId = intent.getStringExtra("orderid");
		String howmoney = intent.getStringExtra("howmoney");

		ywQuery.id(getResId("header_title")).text(
				TextUtils.isEmpty(howmoney) ? "支付" : "支付 " + howmoney + " 元");
		ywQuery.id(getResId("title_left_image")).clicked(new back());

		webView = (WebView) findViewById(getResId("webview"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load http and https pages itself.
				if (url.startsWith("http://") || url.startsWith("https://")) {
					return false; // 网页在本页内打开
				}
				// 其他协议（如支付客户端）交给系统
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					Toast.makeText(mContext, "未安装对应的支付客户端", Toast.LENGTH_SHORT).show();
				}
				// Other schemes return true on both branches, so the WebView never tries to load
				// them itself.
				return true;
			}
		});
		String url = intent.getStringExtra("url");
		// With no url extra the page stays blank.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		// Only at the first page does back go through finish, and so through the order check.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void finish() {
		// The first close with iscallback starts the query and returns. Further closes while it
		// runs also return. report sets reported and calls finish again, which then reaches the
		// real close below.
		if (isCallback && !reported) {
			// 查询进行中再次关闭则等待结果
			if (!querying) {
				querying = true;
				queryOrder();
			}
			return;
		}
		super.finish();
		// The exit animation is applied only on the real close, not on the intercepted calls.
		overridePendingTransition(getResAnim("push_left_in"), getResAnim("push_right_out"));
	}

	/** 查询订单状态并回调，之后关闭页面 */
	private void queryOrder() {
		YW_AjaxParams params = new YW_AjaxParams(mContext);
		params.put("orderid", orderId);
		// Both outcomes dismiss the progress dialog and reach report, so the page closes once the
		// query ends whatever its result.
		getData(Urls.getInstance().QUERY, params, new NetCallback() {
			@Override
			public void onStart() {
				showPd("正在查询订单...");
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				dismissPd();
				// A null response counts as not paid, just like a network failure.
				report(jsonObject != null && Json.getConfirmResult(jsonObject) == 1);
			}

			@Override
			public void onFailure() {
				dismissPd();
				report(false);
			}
		});
	}

	private void report(boolean paid) {
		reported = true;
		String msg = paid ? "支付成功" : "支付失败";
		// The callback is read from the Veltania singleton; when it is null, only the toast is
		// shown.
		VeltaniaResultCallback callback = Veltania.getInstance().veltaniaResultCallbackM;
		if (callback != null) {
			callback.onPayResult(paid ? PAY_SCCESS_CODE : PAY_FAILE_CODE, msg);
		}
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		// reported is already true, so this call closes the page instead of querying again.
		finish();
	}
}
