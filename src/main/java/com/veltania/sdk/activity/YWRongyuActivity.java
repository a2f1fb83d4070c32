/*
 * Shows a wall of achievements. On init it posts the user's key and sign to an achievement
 * endpoint, fills three header texts from the parsed PD_Chengjiu, and then downloads every icon on
 * a worker thread, greying out entries whose status is not "true". Only after that does it attach
 * the grid adapter on the UI thread. The adapter reads jsonBean.result and bitmapList at the same
 * position, so both must be filled before setAdapter. Tapping a cell opens a detail dialog built
 * from the same result entry, and configImageLoader must run before any icon download because it
 * initialises the shared ImageLoader.
 */
package com.veltania.sdk.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltania.sdk.base.BaseActivity;
import com.veltania.sdk.base.YW_AjaxParams;
import com.veltania.sdk.bean.PD_Chengjiu;
import com.veltania.sdk.callback.NetCallback;
import com.veltania.sdk.util.Infos;
import com.veltania.sdk.util.Json;
import com.veltania.sdk.util.MyBitmapUtil;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 荣誉
 * 
 */

public class YWRongyuActivity extends BaseActivity {
	private GridView gridview;
	private GridViewAdapter gridViewAdapter;
	/**
	 * Parsed response of the last successful request, which stays null until onSuccess, so the
	 * adapter and the dialog may only run after it is set.
	 */
	private PD_Chengjiu jsonBean;
	/**
	 * One bitmap per result entry in the same order, either in colour or greyed by status; the
	 * adapter indexes it by grid position.
	 */
	public List<Bitmap> bitmapList = new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("activity_ywrongyu"));
		// Runs in onCreate so the global ImageLoader is configured before getImage calls
		// loadImageSync.
		configImageLoader();
		// bitmapUtils is not declared in this class; it loads the detail dialog's icon.
		bitmapUtils = new BitmapUtils(this);
	}

	@Override
	protected void init() {
		ywQuery.id(getResId("header_title")).text("荣誉墙");
		ywQuery.id(getResId("title_left_image")).clicked(new back());

		gridview = (GridView) findViewById(getResId("gridview"));
		// Created now but set on the grid only after getImage finishes, because getCount reads
		// jsonBean, which is null until the response arrives.
		gridViewAdapter = new GridViewAdapter(this, 0);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position doubles as the index into jsonBean.result inside the dialog.
				showDetailDialog(mContext, "哈哈", position);
			}
		});
		getData();
	}

	// 网络请求
	public void getData() {
		YW_AjaxParams ajaxParams = new YW_AjaxParams(mContext);
		// The request carries only the stored user's key and signature from Infos.
		ajaxParams.put("userkey", Infos.getInstance().getUser().getUserkey());
		ajaxParams.put("sign", Infos.getInstance().getUser().getSign());
		getData("https://sdkif.example//achieve/info.json?", ajaxParams, new NetCallback() {
			@Override
			public void onStart() {
				showPd();
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				dismissPd();
				// On a failed status nothing is parsed, so the grid and the header texts stay
				// unfilled.
				if (Json.checkStatus(jsonObject, mContext)) {
					jsonBean = Json.json2Bean(jsonObject.toString(),
							PD_Chengjiu.class);
					ywQuery.id(getResId("tv_nowchengwei"))
							.text(jsonBean.title);
					ywQuery.id(getResId("tv_rongyu_all"))
							.text("荣誉点数：    " + jsonBean.point);
					ywQuery.id(getResId("tv_rongyu_finish"))
							.text("荣誉完成度：" + jsonBean.completion);

					// Icons are fetched only once jsonBean is set, since the worker loop walks its
					// result list.
					getImage();
				}
			}

			@Override
			public void onFailure() {

				dismissPd();
			}
		});
	}

	// 下载成就图标
	protected void getImage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Cleared first so that a repeated call rebuilds the list instead of appending,
				// which keeps its indexes aligned with result.
				bitmapList.clear();
				for (int i = 0; i < jsonBean.result.size(); i++) {
					ImageLoader imageLoader = ImageLoader.getInstance();
					// loadImageSync blocks this worker for each icon in turn, so ten achievements
					// mean ten sequential downloads, and the list keeps result order.
					Bitmap bitmap = imageLoader.loadImageSync("http://statics.example/imgs/ahicon/"
							+ jsonBean.result.get(i).icon);

					// An entry counts as earned only when status is exactly the string "true"; any
					// other entry is stored as the grayscale copy made by MyBitmapUtil.
					if (jsonBean.result.get(i).status.equals("true")) {
						bitmapList.add(bitmap);
					} else {
						bitmapList.add(MyBitmapUtil.toGrayscale(bitmap,7));
					}
				}
				// The adapter is attached on the UI thread only after every bitmap has been added,
				// so getView finds an entry at each position.
				runOnUiThread(new Runnable() {
					public void run() {
						gridview.setAdapter(gridViewAdapter);
					}
				});
			}
		}).start();
	}

	@Override
	public void finish() {
		super.finish();
		// Every close of this screen plays the slide-out pair of animations.
		overridePendingTransition(getResAnim("push_left_in"),
				getResAnim("push_right_out"));
	}

	/**
	 * 显示成就详情对话框
	 * 
	 * @param context
	 * @param title
	 * @param position
	 */
	public void showDetailDialog(Context context, String title, int position) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		window.setGravity(Gravity.CENTER);
		window.setAttributes(lp);
		// Setting the content after show() replaces the stock AlertDialog layout, and the views
		// below are looked up in that window.
		window.setContentView(getResLayout("rongyu_gridview_show"));
		ImageView iv_rongyu_gridview_close = (ImageView) window
				.findViewById(getResId("iv_rongyu_gridview_close"));
		ImageView iv_icon = (ImageView) window.findViewById(getResId("iv_icon"));
		TextView tv_item_dec = (TextView) window.findViewById(getResId("tv_item_dec"));
		TextView tv_title = (TextView) window.findViewById(getResId("tv_title"));
		TextView textviwe_gridview_num = (TextView) window
				.findViewById(getResId("textviwe_gridview_num"));

		// The texts come from the result entry at the tapped position, and the icon is fetched
		// again through bitmapUtils instead of being taken from bitmapList.
		tv_item_dec.setText(jsonBean.result.get(position).description);
		tv_title.setText(jsonBean.result.get(position).name);
		textviwe_gridview_num.setText(jsonBean.result.get(position).maxNum);
		bitmapUtils.display(iv_icon, "http://statics.example/imgs/ahicon/"
				+ jsonBean.result.get(position).icon);
		iv_rongyu_gridview_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	/**
	 * The same drawable serves as placeholder, empty-URI and failure image; images are cached in
	 * memory and on disk, one size per URI in memory, with MD5-named disk files, and queued tasks
	 * run newest first.
	 */
	private void configImageLoader() {

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(getResDrawable("gridview_rongyu_icon_true"))
				// 设置图片下载期间显示的图片
				.showImageForEmptyUri(getResDrawable("gridview_rongyu_icon_true"))
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(getResDrawable("gridview_rongyu_icon_true"))
				// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)
				// 设置下载的图片是否缓存在SD卡中
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		// The configuration is applied to the global ImageLoader instance that getImage later
		// uses.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 九宫格适配器
	 */
	public class GridViewAdapter extends BaseAdapter {
		public int item;
		private LayoutInflater mInflater;

		public GridViewAdapter(Context context, int item) {
			this.item = item;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// The count comes from jsonBean, which is why the adapter is attached only after the
			// response has been parsed.
			return jsonBean.result.size();
		}

		public Object getItem(int position) {

			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			GridViewViewHolder gridviewviewHolder;
			// View-holder recycling: on first use the two child views are inflated and cached in
			// the tag, and later calls reuse them from there.
			if (convertView == null) {
				convertView = mInflater.inflate(getResLayout("gridview_rongyu"), null);
				gridviewviewHolder = new GridViewViewHolder();
				gridviewviewHolder.iv_tv_text = (TextView) convertView
						.findViewById(getResId("iv_tv_text"));
				gridviewviewHolder.iv_gridview_icon = (ImageView) convertView
						.findViewById(getResId("iv_gridview_icon"));
				convertView.setTag(gridviewviewHolder);
			} else {
				gridviewviewHolder = (GridViewViewHolder) convertView.getTag();
			}
			gridviewviewHolder.iv_tv_text
					.setText(jsonBean.result.get(position).description);

			// Reads the bitmap at the same position as result, relying on getImage having added
			// exactly one bitmap per entry.
			gridviewviewHolder.iv_gridview_icon.setImageBitmap(bitmapList
					.get(position));
			// Both branches set a background, so a recycled cell never keeps the earned or
			// unearned look of its previous position.
			if (jsonBean.result.get(position).status.equals("true")) {
				gridviewviewHolder.iv_tv_text.setBackgroundResource(getResDrawable("grivview_rongyu_tv_true"));
			} else {
				gridviewviewHolder.iv_tv_text.setBackgroundResource(getResDrawable("grivview_rongyu_tv_false"));
			}
			return convertView;
		}

		public class GridViewViewHolder {
			ImageView iv_gridview_icon;
			TextView iv_tv_text;
		}
	}
}
