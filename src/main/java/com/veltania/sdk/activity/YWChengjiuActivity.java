/*
 * Shows the user's achievement progress. init finds the list and calls getData, which posts the
 * user's key and sign to the honor endpoint. A response that passes checkStatus is parsed into
 * jsonBean, and the completion, point and title texts are set from it. getImage then loads every
 * achievement icon on a background thread into bitmapList in result order, greying out unfinished
 * ones. The adapter is attached on the UI thread only after that list is filled; MyListAdpater
 * reads jsonBean.result and bitmapList by the same position, so both must hold the same number of
 * entries.
 */
package com.veltania.sdk.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

public class YWChengjiuActivity extends BaseActivity {

	private PD_Chengjiu jsonBean;
	public List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	public ListView listview;
	private MyListAdpater myListAdpater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("activity_ywchengjiu"));
		bitmapUtils = new BitmapUtils(YWChengjiuActivity.this);
		// ImageLoader's singleton must be initialised before getImage calls loadImageSync on it.
		configImageLoader();
	}

	@Override
	protected void init() {
		ywQuery.id(getResId("header_title")).text("成就中心");
		listview = (ListView) findViewById(getResId("listview"));
		ywQuery.id(getResId("title_left_image")).clicked(new back());
		// The adapter is built here but attached only in getImage, because getCount reads
		// jsonBean, which stays null until a response is parsed.
		myListAdpater = new MyListAdpater(mContext);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
		getData();
	}

	public void getData() {
		YW_AjaxParams params = new YW_AjaxParams(mContext);
		params.put("userkey", Infos.getInstance().getUser().getUserkey());
		params.put("sign", Infos.getInstance().getUser().getSign());
		getData("https://api.example//honor/info.json?",
				params, new NetCallback() {

					@Override
					public void onStart() {
						showPd();
					}

					@Override
					public void onSuccess(JSONObject info) {
						dismissPd();
						if (Json.checkStatus(info, mContext)) {
							// The whole response text is parsed into the bean whose completion,
							// point, title and result fields are read below and by the adapter.
							jsonBean = Json.json2Bean(info.toString(),
									PD_Chengjiu.class);
							ywQuery.id(getResId("tv_chengjiu_finish")).text(
									"成就完成度：" + jsonBean.completion);
							ywQuery.id(getResId("tv_chengjiu_all")).text(
									"成就点数：    " + jsonBean.point);
							ywQuery.id(getResId("tv_nowchengjiu")).text(
									jsonBean.title);
							YWChengjiuActivity.this.getImage();

						}
					}

					@Override
					public void onFailure() {
						dismissPd();
					}

				});
	}

	protected void getImage() {
		// loadImageSync blocks on each download, so the loop runs off the UI thread; the list is
		// cleared first so that a repeated load does not append after the old icons.
		new Thread(new Runnable() {

			@Override
			public void run() {
				bitmapList.clear();
				for (int i = 0; i < jsonBean.result.size(); i++) {
					Bitmap bitmap = ImageLoader.getInstance().loadImageSync("http://cdn.example/imgs/ahicon/"
							+ jsonBean.result.get(i).icon);
					// unfinished achievements are shown with a grayscale icon
					if (jsonBean.result.get(i).status.equals("true")) {
						bitmapList.add(bitmap);
					} else {
						bitmapList.add(MyBitmapUtil.toGrayscale(bitmap, 10));
					}
				}
				// Views may only be touched on the UI thread, so the adapter is attached from here
				// once every icon is in bitmapList.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						listview.setAdapter(myListAdpater);
					}
				});
			}
		}).start();
	}

	class MyListAdpater extends BaseAdapter {
		public LayoutInflater mInflater;

		public MyListAdpater(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The row count follows the parsed results, and bitmapList.get in getView relies on
			// getImage having added one bitmap per result.
			return jsonBean.result.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			viewHolder holder = null;
			// A recycled row keeps its holder in the tag, so the findViewById lookups run only
			// when a row is first inflated.
			if (convertView == null) {
				convertView = View.inflate(YWChengjiuActivity.this, getResLayout("chengjiu_list"), null);
				holder = new viewHolder();
				holder.rl_bg = (RelativeLayout) convertView.findViewById(getResId("rl_bg"));
				holder.iv_chengjiu_icon = (ImageView) convertView.findViewById(getResId("iv_chengjiu_icon"));
				holder.textview_dec = (TextView) convertView.findViewById(getResId("textview_dec"));
				holder.textview_get = (TextView) convertView.findViewById(getResId("textview_get"));
				holder.tv_status = (TextView) convertView.findViewById(getResId("tv_status"));
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			holder.textview_dec.setText(jsonBean.result.get(position).description);
			holder.textview_get.setText("奖励：" + jsonBean.result.get(position).num + "点成就");
			holder.tv_status.setText(jsonBean.result.get(position).status.equals("true") ? "已完成" : "");
			holder.rl_bg.setBackgroundResource((jsonBean.result.get(position).status.equals("true") ? getResDrawable("chengjiu_list_bg_true") : getResDrawable("chengjiu_list_bg_false1")));
			holder.iv_chengjiu_icon.setImageBitmap(bitmapList.get(position));
			return convertView;
		}

		public class viewHolder {
			RelativeLayout rl_bg;
			ImageView iv_chengjiu_icon;
			TextView textview_dec;
			TextView textview_get;
			TextView tv_status;
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(getResAnim("push_left_in"),
				getResAnim("push_right_out"));
	}
	
	/**
	 * Pending, empty and failed loads all fall back to the same drawable. Images are cached in
	 * memory and on disc under MD5-hashed file names, only one decoded size per image is kept in
	 * memory, and the newest queued task runs first.
	 */
	private void configImageLoader() {
		// 初始化ImageLoader
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(
				getResDrawable("gridview_rongyu_icon_true"))
				.showImageForEmptyUri(getResDrawable("gridview_rongyu_icon_true"))
				.showImageOnFail(getResDrawable("gridview_rongyu_icon_true"))
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}
}
