/*
 * Base for SDK screens: setContentView wires preferences, an AQuery wrapper and the subclass
 * init(), requests report to a NetCallback, a progress dialog is shown and hidden, and the
 * pull-to-refresh header is driven by the PullRefreshLayout callbacks. Each request calls onStart,
 * follows a reported redirect by reissuing itself with the same callback, and otherwise hands the
 * status and JSON to NetworkUtils.checkStatus. Subclasses must call setContentView(int) before any
 * request or initPull, because ywQuery is created there.
 */
package com.veltania.sdk.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.veltania.sdk.callback.NetCallback;
import com.veltania.sdk.util.ActivityDBOpenHelper;
import com.veltania.sdk.util.Animations;
import com.veltania.sdk.util.DialogUtil;
import com.veltania.sdk.util.FileWriteToSDK;
import com.veltania.sdk.util.ApkTools;
import com.veltania.sdk.util.Json;
import com.veltania.sdk.util.NetworkUtils;
import com.veltania.sdk.view.PullRefreshLayout;
import com.lidroid.xutils.BitmapUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.json.JSONObject;

public abstract class BaseActivity extends Activity implements
		PullRefreshLayout.OnPullListener, PullRefreshLayout.OnPullStateListener {

	/**
	 * Set to this in onCreate; getData uses it for default params and baseCallback for checks and
	 * toasts.
	 */
	protected BaseActivity mContext;
	protected PullRefreshLayout mPullLayout;
	protected View mActionImage;
	protected YWQuery ywQuery;
	private ProgressDialog pd;
	/**
	 * While true, onPullOut and onPullIn leave the header text and arrow alone.
	 */
	protected boolean mInLoading = false;

	public SharedPreferences prefer;
	public SharedPreferences.Editor editor;

	// 图片加载
	public BitmapUtils bitmapUtils;
	public ActivityDBOpenHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);
		mContext = this;
	}

	@Override
	public void setContentView(int resid) {
		super.setContentView(resid);
		// Only this int overload sets up prefer, editor and ywQuery; init() runs last so
		// subclasses can find views in the new layout and use ywQuery.
		prefer = getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = prefer.edit();
		ywQuery = new YWQuery(this);
		init();

	}
	
	protected abstract void init();

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {

		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
		// Only when the task's root activity is destroyed is the AQuery cache trimmed: once it
		// passes 3,000,000 bytes it is cut back to 2,000,000 in the background.
		if (this.isTaskRoot()) {
			long triggerSize = 3000000L;
			long targetSize = 2000000L;
			AQUtility.cleanCacheAsync(this, triggerSize, targetSize);
		}

	}

	protected void getData(String url,
			NetCallback callBack) {

		getData(url, new YW_AjaxParams(mContext), callBack);
	}

	public void getData(final String baseUrl, final YW_AjaxParams ajaxParams,
			final NetCallback callBack) {
		if (callBack != null) {
			callBack.onStart();
		}
		final String url = NetworkUtils.getUrlWithQueryString(baseUrl,
				ajaxParams);
		AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				String redirect = status.getRedirect();
				// The callback's url parameter shadows the outer one; a redirect target that
				// differs from it gets the same request again with this callback.
				if (!redirect.equals(url)) {
					BaseActivity.this.ywQuery.ajax(redirect, JSONObject.class, this);
				} else {
					NetworkUtils.checkStatus(status, callBack, json);
				}
			}
		};
		ywQuery.ajax(url, JSONObject.class, ajaxCallback);

	}

	/**
	 * Same flow as getData, but with YWMY_AjaxParams, which carry no sign or userkey.
	 */
	public void getDataMy(final String baseUrl, final YWMY_AjaxParams ajaxParams,
			final NetCallback callBack) {
		if (callBack != null) {
			callBack.onStart();
		}
		final String url = NetworkUtils.getUrlWithQueryString(baseUrl,
				ajaxParams);
		AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				String redirect = status.getRedirect();
				if (!redirect.equals(url)) {
					BaseActivity.this.ywQuery.ajax(redirect, JSONObject.class, this);
				} else {
					NetworkUtils.checkStatus(status, callBack, json);
				}
			}
		};
		ywQuery.ajax(url, JSONObject.class, ajaxCallback);

	}

	/*
	 * post参数放在body中
	 */
	protected void postData(String url, final YW_AjaxParams ajaxParams,
			final NetCallback callBack) {
		if (callBack != null) {
			callBack.onStart();
		}
		final Map<String, Object> params = new HashMap<String, Object>();
		try {

			// Parameters are form-encoded as UTF-8 and stored under %entity, which AQuery sends as
			// the raw body, making this a POST. If encoding throws, params stays empty and the
			// request still goes out.
			HttpEntity entity = new UrlEncodedFormEntity(
					ajaxParams.getParamsList(), "UTF-8");
			params.put("%entity", entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 只记录地址，参数中含有sign、userkey等敏感信息
		FileWriteToSDK.fileWrite("ZFBsend", url);
		
		final AjaxCallback<JSONObject> ajaxCallback = new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				String redirect = status.getRedirect();
				if (!redirect.equals(url)) {
					// The redirect is reposted with the same params map, so the body goes with it.
					BaseActivity.this.ywQuery.ajax(redirect, params, JSONObject.class, this);

				} else {
					NetworkUtils.checkStatus(status, callBack, json);

				}

			}
		};
		ywQuery.ajax(url, params, JSONObject.class, ajaxCallback);
	}

	public void showPd(String note) {
		// Shown only with a network connection and while not finishing; a dialog already showing
		// is kept and its message is not changed.
		if (ApkTools.CheckNetwork(this)) {
			if (!isFinishing()) {
				if (pd == null || !pd.isShowing()) {
					pd = new ProgressDialog(this);
					pd.setCancelable(false);
					if (!pd.isShowing()) {
						pd.setMessage(note);
						pd.show();
					}
				}
			}
		}
	}

	public void dismissPd() {
		// Skipped while finishing; onDestroy dismisses a showing dialog regardless.
		if (pd != null && pd.isShowing() && !isFinishing()) {
			pd.dismiss();
		}
	}

	public void showPd() {
		showPd("请稍候...");
	}

	protected void initPull() {
		// Needs a layout holding pull_container, refresh_arrow, pull_note, ll_pullimage and
		// pullimage; ends with dataLoaded so the header starts idle.
		mPullLayout = (PullRefreshLayout) findViewById(getResId("pull_container"));
		mActionImage = findViewById(getResId("refresh_arrow"));
		ywQuery.id(getResId("pull_note")).text(getResString("note_not_update"));
		mPullLayout.setOnActionPullListener(this);
		mPullLayout.setOnPullStateChangeListener(this);
		dataLoaded();
	}

	@Override
	public void onShow() {

	}

	@Override
	public void onHide() {

	}

	protected void dataLoaded() {

		// Returns the header to idle: the action view is hidden and may no longer hold, the
		// spinner is hidden and stopped, and the arrow is shown. If still pulled out, the arrow is
		// turned up; otherwise the idle note returns.
		mPullLayout.setEnableStopInActionView(false);
		mPullLayout.hideActionView();

		ywQuery.id(mActionImage).visible();

		// 修改footView状态
		ywQuery.id(getResId("ll_pullimage")).gone();
		findViewById(getResId("pullimage")).clearAnimation();
		// 根据下拉状态设置刷新箭头动画
		if (mPullLayout.isPullOut()) {
			mActionImage.clearAnimation();
			ywQuery.id(mActionImage).animate(getResAnim("rotate_up"));
		} else {
			ywQuery.id(getResId("pull_note")).text(getResString("note_not_update"));

		}
	}

	@Override
	public void onPullOut() {
		// 动画进行过程中禁止刷新文本和图片
		if (!mInLoading) {
			ywQuery.id(getResId("pull_note")).text(getResString("note_not_update"));
			// 清除箭头动画
			mActionImage.clearAnimation();
			// 翻转箭头，原本朝下现在朝上
			ywQuery.id(getResId("refresh_arrow")).animate(getResAnim("rotate_up"));
		}
	}

	@Override
	public void onPullIn() {
		// 动画进行过程中禁止刷新文本和图片
		if (!mInLoading) {
			ywQuery.id(getResId("pull_note")).text(getResString("note_not_update"));
			// 清除箭头动画
			mActionImage.clearAnimation();
			// 翻转箭头，原本朝上现在朝下
			ywQuery.id(getResId("refresh_arrow")).animate(getResAnim("rotate_down"));
		}
	}

	@Override
	public void onSnapToTop() {
		// Enters the loading state: the header may stay open, the arrow gives way to the rotating
		// pullimage and the note shows the loading text; dataLoaded reverses these steps.
		mPullLayout.setEnableStopInActionView(true);
		// 修改footView状态
		findViewById(getResId("refresh_arrow")).clearAnimation();
		ywQuery.id(getResId("refresh_arrow")).gone();
		ywQuery.id(getResId("ll_pullimage")).visible();

		findViewById(getResId("pullimage")).clearAnimation();
		ywQuery.id(getResId("pullimage")).animate(Animations.getRotateAnimation());

		ywQuery.id(getResId("pull_note")).text(getResString("note_pull_loading"));

	}
	
	/**
	 * Default NetCallback: a progress dialog from start until success or failure; failure adds a
	 * network-error toast, and a success that Json.checkStatus rejects is logged.
	 */
	public class baseCallback implements NetCallback {

		@Override
		public void onStart() {
			showPd("加载中,请稍后");

		}

		@Override
		public void onSuccess(JSONObject jsonObject) {
			dismissPd();
			if (!Json.checkStatus(jsonObject, mContext)) {
				Log.v("json注册", jsonObject.toString());
			}

		}

		@Override
		public void onFailure() {
			dismissPd();
			DialogUtil.shortToast(mContext, "网络异常,请检查您的网络");

		}
	}

	public class back implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}

	}

	// *********************系统生成资源ID方法********************/
	public int getResLayout(String name) {
		// Each lookup returns 0 when the app package has no resource of that name and type.
		return getResources().getIdentifier(name, "layout", getPackageName());
	}

	public int getResId(String name) {
		return getResources().getIdentifier(name, "id", getPackageName());
	}

	public int getResAnim(String name) {
		return getResources().getIdentifier(name, "anim", getPackageName());
	}

	public int getResDrawable(String name) {
		return getResources()
				.getIdentifier(name, "drawable", getPackageName());
	}

	public int getResColor(String name) {
		return getResources().getIdentifier(name, "color", getPackageName());
	}

	public int getResString(String name) {
		return getResources().getIdentifier(name, "string", getPackageName());
	}

	/**
	 * Scroll listener whose only behaviour is the end-of-list trigger below; subclasses supply
	 * addmore().
	 */
	public  abstract class scroll implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// addmore() fires each time scrolling stops with the last item visible. For an empty
			// list both sides are -1, so it fires then too.
			if (scrollState == SCROLL_STATE_IDLE
					&& view.getLastVisiblePosition() == view.getCount() - 1) {
				addmore();
			}

		}

		public abstract void addmore();

	}

}
