/*
 * Platform activity list. init fetches the list from the server and parses it into
 * jsonToBeanActivity. It also loads the locally viewed titles into searchDB before attaching
 * MyListAdpater, which reads both. Tapping a row records its title in the SQLite history through
 * addDB and opens ActivityDetailActivity with that row's url. Coming back triggers onRestart,
 * which reruns init, so the list is fetched again and the red "unseen" markers are recomputed from
 * the updated history.
 */
package com.veltania.sdk.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltania.sdk.base.BaseActivity;
import com.veltania.sdk.base.YW_AjaxParams;
import com.veltania.sdk.bean.PD_MainActivity;
import com.veltania.sdk.callback.NetCallback;
import com.veltania.sdk.util.ActivityDBOpenHelper;
import com.veltania.sdk.util.Infos;
import com.veltania.sdk.util.Json;
import com.veltania.sdk.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 平台活动（首页）
 */
public class HuodongPingtaiActivity extends BaseActivity implements XListView.IXListViewListener{
	/**
	 * Static, so the value is shared by every instance and survives this screen. It starts at 5
	 * and each load-more adds 5, so after two load-mores any new instance starts at 15.
	 */
	public static int num = 5;
	private XListView listview_huodong_pingtai;
	private PD_MainActivity jsonToBeanActivity;
	private MyListAdpater myListAdpater;
	/**
	 * Titles already opened on this device, refreshed from the database on every successful fetch
	 * and read by getView to decide the red marker.
	 */
	public List<String> searchDB;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//xml
		setContentView(getResLayout("activity_hongdong_pingtai"));
		// Created here because addDB and searchDB both open their database through this helper.
		helper = new ActivityDBOpenHelper(this);

	}
	@Override
	protected void init() {
		//header
		ywQuery.id(getResId("header_title")).text("平台活动");
		ywQuery.id(getResId("title_left_image")).clicked(new back());
		//listview
		listview_huodong_pingtai = (XListView) findViewById(getResId("listview_huodong_pingtai"));
		listview_huodong_pingtai.setPullLoadEnable(true);
		listview_huodong_pingtai.setXListViewListener(this);
		myListAdpater = new MyListAdpater(mContext);
		//点击listview条目事件
		listview_huodong_pingtai.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The click position is one higher than the result index: tapping position 3 reads
				// result.get(2), while getView uses position directly.
				String title = jsonToBeanActivity.result.get(position - 1).title;
				// The title is recorded before the detail screen opens. When the user comes back,
				// onRestart reloads searchDB and this row's red marker is hidden.
				addDB(title);
				Intent intent = new Intent(HuodongPingtaiActivity.this,ActivityDetailActivity.class);
				intent.putExtra("url", jsonToBeanActivity.result.get(position-1).url);//活动详问url
				startActivity(intent);
				overridePendingTransition(getResAnim("push_right_in"), getResAnim("push_left_out"));
			}});
		// The fetch runs on every init call, including the repeat call from onRestart.
		getDataActivity();
	}
	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// Pull-to-refresh only stops the indicator; no new request is made.
		listview_huodong_pingtai.stopRefresh();
	}
	/**
	 * 添加本地活动查看历史
	 */
	protected void addDB(String title) {
		// The title is stored in both actid and acttitle, and a row is added on every tap, so
		// repeated views leave duplicate rows; searchDB's list simply contains the title more than
		// once.
		SQLiteDatabase db = helper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("actid", title);
		values.put("acttitle", title);
		db.insert("info", null, values);
		db.close();
	}
	/**
	 * 查询本地历史活动数据
	 */
	public List<String> searchDB() {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Reads every row of the info table with no filter or order and collects only the acttitle
		// column.
		Cursor cursor = db.query("info", null, null, null, null, null, null);
		List<String> actInfos = new ArrayList<>();
		while (cursor.moveToNext()) {
			actInfos.add(cursor.getString(cursor.getColumnIndex("acttitle")));
		}
		cursor.close();
		db.close();
		return actInfos;
	}
	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// Grows the shared counter by 5 and asks the list to redraw, then closes the loading
		// indicators.
		num +=5;
		myListAdpater.notifyDataSetChanged();//告诉listView界面发生改变
		onLoad();
	}
	private void onLoad() {
		listview_huodong_pingtai.stopRefresh();
		listview_huodong_pingtai.stopLoadMore();
		listview_huodong_pingtai.setRefreshTime("刚刚");
	}
	/**
	 * 平台活动列表
	 */
	public void getDataActivity() {
		YW_AjaxParams params = new YW_AjaxParams(mContext);
		params.put("userkey", Infos.getInstance().getUser().getUserkey());
		params.put("sign", Infos.getInstance().getUser().getSign());
		// The request carries the current user's userkey and sign from Infos.
		String url = "https://api.sdk.example/welfare/active_info.json?";
		getData(url, params, new NetCallback(){

			@Override
			public void onStart() {
				showPd();
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				dismissPd();
				// When checkStatus rejects the response, nothing else changes: the progress dialog
				// is gone and the list keeps whatever adapter it had.
				if (Json.checkStatus(jsonObject, mContext)) {
					jsonToBeanActivity =  Json.json2Bean(jsonObject.toString(), PD_MainActivity.class);
					// An empty result shows the empty-state view and hides the list. The adapter
					// is still attached below and simply reports a count of 0.
					if (jsonToBeanActivity.result.size() == 0) {
						ywQuery.id(getResId("ll_game_bag_nothing")).visibility(View.VISIBLE);
						listview_huodong_pingtai.setVisibility(View.GONE);
					}
					// searchDB is filled before setAdapter because getView calls searchDB.contains
					// for every row.
					searchDB = searchDB();
					listview_huodong_pingtai.setAdapter(myListAdpater);
				}
			}

			@Override
			public void onFailure() {
				dismissPd();
				ywQuery.id(getResId("ll_game_bag_nothing")).visibility(View.VISIBLE);
				listview_huodong_pingtai.setVisibility(View.GONE);
			}});
	}
	/**
	 * listview适配
	 */
	class MyListAdpater extends BaseAdapter {
		public LayoutInflater mInflater;

		public MyListAdpater(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// A null result list counts as 0 rows, but jsonToBeanActivity itself must already be
			// set. That is why the adapter is attached only after a successful parse.
			return jsonToBeanActivity.result != null? jsonToBeanActivity.result.size() : 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder holder = null;
			if(convertView==null){
				convertView = View.inflate(HuodongPingtaiActivity.this, getResLayout("paitai_hongdong_list"), null);
				holder = new viewHolder();
				holder.iv_fuli_list_log = (ImageView) convertView.findViewById(getResId("iv_fuli_list_log"));
				holder.iv_fuli_list_red = (ImageView) convertView.findViewById(getResId("iv_fuli_list_red"));
				holder.textview_activity_describe = (TextView) convertView.findViewById(getResId("textview_activity_describe"));
				holder.textview_activity_time = (TextView) convertView.findViewById(getResId("textview_activity_time"));
				holder.textview_activity_detail = (TextView) convertView.findViewById(getResId("textview_activity_detail"));
				convertView.setTag(holder);
			}else{
				holder = (viewHolder) convertView.getTag();
			}
			holder.textview_activity_describe.setText(jsonToBeanActivity.result.get(position).title);
			holder.textview_activity_time.setText(jsonToBeanActivity.result.get(position).showTime);
			holder.textview_activity_detail.setText(jsonToBeanActivity.result.get(position).description);
			// The match is by title text, so two activities with the same title share one marker.
			// A title seen once hides the dot on every row showing it.
			if (searchDB.contains(jsonToBeanActivity.result.get(position).title)) {
				holder.iv_fuli_list_red.setVisibility(View.GONE);
			}else{
				holder.iv_fuli_list_red.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		public  class viewHolder{
			ImageView iv_fuli_list_log,iv_fuli_list_red;
			TextView textview_activity_describe,textview_activity_time,textview_activity_detail;
		}
	}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(getResAnim("push_left_in"),getResAnim("push_right_out"));
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reruns the whole setup: header, a new adapter, a new click listener and a fresh network
		// fetch. This is how the list reflects entries viewed on the detail screen.
		init();
	}
}
