/*
 * Shows a list of welfare activities loaded from the server, plus a popup picker for choosing
 * which game's activities to show. init sends three independent requests: getDataNew groups the
 * game list by type into arrayListGame and listGame, getDataActivity fills the main list, and
 * getName sets the header game name. Tapping a row saves its title in the local SQLite table
 * "info", and rows whose title is already stored hide their iv_smallrea badge; onRestart reloads
 * those titles. In the popup, picking a game reloads the list for that game's appid, and the
 * picker only has entries once getDataNew has succeeded.
 */
package com.veltania.sdk.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veltania.sdk.adapter.ChildAdapter;
import com.veltania.sdk.adapter.GroupAdapter;
import com.veltania.sdk.base.BaseActivity;
import com.veltania.sdk.base.YWMY_AjaxParams;
import com.veltania.sdk.base.YW_AjaxParams;
import com.veltania.sdk.bean.PD_GameAll;
import com.veltania.sdk.bean.PD_MainActivity;
import com.veltania.sdk.callback.NetCallback;
import com.veltania.sdk.util.ActivityDBOpenHelper;
import com.veltania.sdk.util.DensityUtil;
import com.veltania.sdk.util.Infos;
import com.veltania.sdk.util.Json;
import com.veltania.sdk.view.PullRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class YWFuliActivity extends BaseActivity implements PullRefreshLayout.OnPullStateListener{
 
	/**
	 * Last parsed game list; the popup's child click uses it to look up an appid from a game name,
	 * and it stays null until getDataNew succeeds.
	 */
	private PD_GameAll jsonToBeanGame;
	/**
	 * Activity list currently shown. getDataActivity and getDataActivityItem replace it, and the
	 * adapter and row clicks index its result by list position.
	 */
	private PD_MainActivity jsonToBeanActivity;
	/**
	 * Static, so these values are shared by every instance and are written on each onCreate.
	 */
	public static int num = 5;
	public static int screen_width = 0;
	public static int screen_height = 0;
	private LinearLayout searchLayout, areaLayout, classLayout, wageLayout;
	private ImageView areaImg, classImg, WageImg;
	private TextView areaText, classText, wageText;
	private LinearLayout action_view;
	private ListView listview_fuli;
	private MyListAdpater myListAdpater;
	/**
	 * Titles read from the "info" table; a row hides its iv_smallrea badge when its title is in
	 * this list.
	 */
	private List<String> searchDB;
	protected PullRefreshLayout mPullLayout;
	TranslateAnimation animation;
	public int ll_game_tyep_isvisibily = 0;
	private TextView textview_gamename;
	/**
	 * One inner list per type, at the same index as that type in arrayListGame, holding the names
	 * of the games of that type.
	 */
	ArrayList<ArrayList> listGame = new ArrayList<ArrayList>();
	/**
	 * Only index 0 is ever toggled, by the change-game button.
	 */
	private boolean tabStateArr[] = new boolean[4];
	PopupWindow mPopupWindow = null;
	View showPupWindow = null;
	ListView groupListView = null;
	ListView childListView = null;
	GroupAdapter groupAdapter = null;
	ChildAdapter childAdapter = null;
	/**
	 * Index of the group last clicked in the popup. It starts at 0 to match the default selection,
	 * and the child click uses it to choose the inner list of listGame.
	 */
	public int positionList = 0;
	/**
	 * Used as a set of distinct game types, with each key mapped to itself.
	 */
	public HashMap<String,String> gameMap = new HashMap<String, String>();
	/**
	 * Distinct types in HashMap iteration order. GroupAdapter is built on this same list object,
	 * so clearing and refilling it in getDataNew changes what the group list shows.
	 */
	public ArrayList<String> arrayListGame = new ArrayList<String>();
	@SuppressLint("HandlerLeak") 
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20:
			    
				// 设置二级item的值
				if(listGame.size()!=0){
					// arg1 is a group index taken from arrayListGame, which lines up with listGame
					// because both are rebuilt together in getDataNew.
					childAdapter.setChildData(listGame.get(msg.arg1));
				}
				childAdapter.notifyDataSetChanged();
				groupAdapter.notifyDataSetChanged();
				
				break;
	
			default:
				break;
			}
		}; 
	};
	public int notify = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("activity_ywfuli"));
		DisplayMetrics dm = new DisplayMetrics();
		// 获取屏幕密度（方法1）
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		 screen_width = dm.widthPixels;
		 screen_height = dm.heightPixels;
		helper = new ActivityDBOpenHelper(this);
	}
	@Override
	protected void init() {
		ywQuery.id(getResId("header_title")).text("福利中心");
		ywQuery.id(getResId("title_left_image")).clicked(new back());
		listview_fuli = (ListView) findViewById(getResId("listview_fuli"));
		action_view = (LinearLayout) findViewById(getResId("action_view"));
		textview_gamename = (TextView) findViewById(getResId("textview_gamename"));
		areaLayout = (LinearLayout) findViewById(getResId("ll_gamename"));
		myListAdpater = new MyListAdpater(mContext);
		//初始化动画
		int[] location = new int[2];
		// The animation runs from 700 px above down to the layout's on-screen y, read at the
		// moment init runs.
		areaLayout.getLocationOnScreen(location);
		animation = new TranslateAnimation(0, 0, -700, location[1]);
		animation.setDuration(500);
		
		listview_fuli.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The clicked position indexes jsonToBeanActivity.result directly, which is the
				// same order getView uses.
				String title = jsonToBeanActivity.result.get(position).title;
				// 插入数据库 以基对比
				addDB(title);
				Intent intent = new Intent(YWFuliActivity.this,ActivityDetailActivity.class);
				intent.putExtra("url", jsonToBeanActivity.result.get(position).url);
				startActivity(intent);
				overridePendingTransition(getResAnim("push_right_in"), getResAnim("push_left_out"));
			}
		});

              ywQuery.id(getResId("textview_change_game")).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opening the popup switches the button to the "true" drawable; the popup's
					// dismiss listener switches it back.
					tabStateArr[0] = !tabStateArr[0];
					setTabState(areaImg, areaText, tabStateArr[0]);
					showPupupWindow();
					ywQuery.id(getResId("textview_change_game")).background(getResDrawable("show_game_true1"));
				}
			});
			ywQuery.id(getResId("textview_tap1")).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, YWGameBagActivity.class);
					startActivity(intent);
					overridePendingTransition(getResAnim("push_right_in"), getResAnim("push_left_out"));
				}
			});
			ywQuery.id(getResId("textview_tap2")).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, HuodongPingtaiActivity.class);
					startActivity(intent);
					overridePendingTransition(getResAnim("push_right_in"), getResAnim("push_left_out"));
				}
			});
			ywQuery.id(getResId("textview_tap3")).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			ywQuery.id(getResId("textview_tap4")).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
		
		// The three requests are sent without waiting on each other, so their callbacks can arrive
		// in any order. Each one shows the progress dialog when it starts and dismisses it when it
		// finishes or fails.
		getDataNew();
		getDataActivity();
		getName();
	}
	/**
	 * 插入数据库
	 * @param title
	 */
	protected void addDB(String title) {
		// The title is written to both actid and acttitle, and a new row is added on every click,
		// even for a title already stored.
		SQLiteDatabase db = helper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("actid", title);
		values.put("acttitle", title);
		db.insert("info", null, values);
		db.close();
	}
	/**
	 * Returns every stored acttitle in query order, duplicates included; callers only test whether
	 * a title is in the list.
	 */
	public List<String> searchDB(){
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("info", null, null, null, null, null, null);
		List<String> actInfos = new ArrayList<String>();
		while (cursor.moveToNext()) {
			actInfos.add(cursor.getString(cursor.getColumnIndex("acttitle")));
		}
		cursor.close();
		db.close();
		return actInfos;
	}
	/**
	 * 游戏列表
	 */
	public void getDataNew() {
		YW_AjaxParams ajaxParams = new YW_AjaxParams(mContext);
		ajaxParams.put("userkey", Infos.getInstance().getUser().getUserkey());
		ajaxParams.put("sign", Infos.getInstance().getUser().getSign());

		getData("https://api.example//welfare/app_info.json?", ajaxParams,
				new NetCallback() {

					@Override
					public void onSuccess(JSONObject jsonObject) {
						dismissPd();
						if (Json.checkStatus(jsonObject, mContext)) {
						    // Clearing first keeps types from an earlier response out of the new
						    // grouping.
						    gameMap.clear();
							jsonToBeanGame = Json.json2Bean(jsonObject.toString(), PD_GameAll.class);
							for (int i=0;i<jsonToBeanGame.result.size();i++) {
								String type = jsonToBeanGame.result.get(i).type;
								gameMap.put(type, type);
						}
							
			                Set<String> keys = gameMap.keySet();
			                if(keys != null){
			                		arrayListGame.clear();
				                    // Copies the distinct types into the list the group adapter
				                    // shows, in whatever order the HashMap iterates.
				                    for(Iterator it=keys.iterator();it.hasNext();){
				                        String key = (String)it.next();
				                        String value = gameMap.get(key);
				                        arrayListGame.add(value);
				                    }
				            }
			            // Groups names by type with a scan of all games for each type. Example:
			            // games A (type x), B (type y) and C (type x) with arrayListGame [x, y]
			            // give listGame [[A, C], [B]].
			            listGame.clear();
						for (int i=0;i<arrayListGame.size();i++) {
							String type = arrayListGame.get(i);
							ArrayList<String> arrayList = new ArrayList<String>();
							for (int j=0;j<jsonToBeanGame.result.size();j++) {
								String type1 = jsonToBeanGame.result.get(j).type;
					    		if (type.equals(type1)) {
					    			arrayList.add(jsonToBeanGame.result.get(j).name);
								}
					    		
							}
							listGame.add(arrayList);
						}
						
						}
						
					}

					@Override
					public void onStart() {
						showPd();
					}

					@Override
					public void onFailure() {
						dismissPd();
					}
				});
	}
	/**
	 * 默认显示第一个游戏的活动
	 */
	public void getDataActivity() {
		YW_AjaxParams ajaxParams = new YW_AjaxParams(mContext);
		ajaxParams.put("userkey", Infos.getInstance().getUser().getUserkey());
		ajaxParams.put("sign", Infos.getInstance().getUser().getSign());

		getData("https://api.example//welfare/info.json?", ajaxParams,
				new NetCallback() {

					@Override
					public void onSuccess(JSONObject jsonObject) {
						dismissPd();
						if (Json.checkStatus(jsonObject, mContext)) {
							// searchDB is loaded before the adapter is attached because getView
							// reads it for every row.
							jsonToBeanActivity = Json.json2Bean(jsonObject.toString(), PD_MainActivity.class);
							searchDB = searchDB();
							// Setting the adapter again makes the list rebuild from the new bean,
							// and it also attaches the adapter the first time a list arrives.
							listview_fuli.setAdapter(myListAdpater);
						}
					}

					@Override
					public void onStart() {
						showPd();
					}

					@Override
					public void onFailure() {
						dismissPd();
					}
				});
	}
	public void getName() {
		YW_AjaxParams ajaxParams = new YW_AjaxParams(mContext);
		ajaxParams.put("userkey", Infos.getInstance().getUser().getUserkey());
		ajaxParams.put("sign", Infos.getInstance().getUser().getSign());

		getData("https://api.example//welfare/name.json?", ajaxParams,
				new NetCallback() {

					@Override
					public void onSuccess(JSONObject jsonObject) {
						dismissPd();
						if (Json.checkStatus(jsonObject, mContext)) {
							try {
								// If the response has no "name", the error is printed and the
								// header text stays as it was.
								textview_gamename.setText(jsonObject.getString("name"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onStart() {
						showPd();
					}

					@Override
					public void onFailure() {
						dismissPd();
					}
				});
	}
	/**
	 * Plays the reverse of the slide animation used when this activity opens other screens.
	 */
	public void finish() {
		super.finish();
		// 设置activity推出的动画
		overridePendingTransition(getResAnim("push_left_in"), getResAnim("push_right_out"));
	}
	/**
	 * Reads jsonToBeanActivity and searchDB from the activity each time it is called, so it is
	 * attached only after both have been set.
	 */
	class MyListAdpater extends BaseAdapter {
		public LayoutInflater mInflater;
		public MyListAdpater(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// A null result counts as an empty list.
			return jsonToBeanActivity.result!=null ? jsonToBeanActivity.result.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			// Returns null; row data is always read by position from jsonToBeanActivity instead.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			viewHolder holder;
			// Inflates a row only when there is no recycled view, and caches its child views in a
			// tag so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = View.inflate(YWFuliActivity.this,getResLayout("activity_fuli_list"), null);
				holder = new viewHolder();
				holder.iv_fuli_list_log = (ImageView) convertView.findViewById(getResId("iv_fuli_list_log"));
				holder.iv_smallrea = (ImageView) convertView.findViewById(getResId("iv_smallrea"));
				holder.textview_list_time = (TextView) convertView.findViewById(getResId("textview_list_time"));
				holder.textview_list_describe = (TextView) convertView.findViewById(getResId("textview_list_describe"));
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
	        holder.textview_list_describe.setText(jsonToBeanActivity.result.get(position).title);
	        holder.textview_list_time.setText(jsonToBeanActivity.result.get(position).showTime);
	        // The visibility is set in both branches, so a recycled row never keeps the state of
	        // the row it showed before.
	        if (searchDB.contains(jsonToBeanActivity.result.get(position).title)) {
				holder.iv_smallrea.setVisibility(View.GONE);
			}else {
				holder.iv_smallrea.setVisibility(View.VISIBLE);
			}
			holder.iv_fuli_list_log.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			return convertView;
		}
		public class viewHolder {
			ImageView iv_fuli_list_log;
			ImageView iv_smallrea;
			TextView textview_list_describe;
			TextView textview_list_time;
		}
	}
	/**
	 * Changes nothing when the view's layout params do not hold margins.
	 */
	public static void setMargins(View v, int l, int t, int r, int b) {   
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {   
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();   
                p.setMargins(l, t, r, b);   
                v.requestLayout();   
        }   
}  
	/**
	 * 设置顶部tab按钮的显示状态,tabFlag为是否选中	
	 */
	private void setTabState(ImageView img, TextView textView, boolean state) {
		
	}
	/**
	 * The first call builds the popup and its adapters, selects group 0, and posts message 20 to
	 * fill the children of group 0. Later calls reuse the popup with the last selection, but they
	 * reassign the click and dismiss listeners.
	 */
	private void showPupupWindow(){
    	
		//创建子view 并设置
		if(mPopupWindow == null){
			showPupWindow = LayoutInflater.from(this).inflate(getResLayout("bottom_layout"), null);
			initPopuWindow(showPupWindow);
			groupListView = (ListView)showPupWindow.findViewById(getResId("listView1"));
			childListView = (ListView)showPupWindow.findViewById(getResId("listView2"));
			groupAdapter = new GroupAdapter(this, arrayListGame);
			groupListView.setAdapter(groupAdapter);
			// 设置默认第一组被选中
			groupAdapter.setSelectedPosition(0);
			if(childAdapter == null){
				childAdapter = new ChildAdapter(this);
				childListView.setAdapter(childAdapter);
			}
			Message msg = new Message();
			msg.what = 20;
			msg.arg1 = 0;
			// The message is handled on a later pass of the main looper, so the child list fills
			// after the popup is built.
			handler.sendMessage(msg);
		}
		//设置一级条目、二级条目点击事件
		groupListView.setOnItemClickListener(new MyItemClick());
		childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the inner list of the group in positionList, the same list
				// message 20 loaded into the child adapter.
				textview_gamename.setText(listGame.get(positionList).get(position).toString());
				// 判断点击的是那个游戏
	        	  for (int i=0;i<jsonToBeanGame.result.size();i++) {
	        		
	        		// For each game whose name equals the chosen entry, the popup is dismissed and
	        		// the activity list is requested with that game's appid.
	        		if (jsonToBeanGame.result.get(i).name.equals(listGame.get(positionList).get(position).toString())) {
						String appid = jsonToBeanGame.result.get(i).appid;
						
						mPopupWindow.dismiss();
						getDataActivityItem(appid);
					}
				}
			}
		});
		
		//设置选项框显示的位置
		mPopupWindow.showAsDropDown(areaLayout,DensityUtil.dip2px(mContext,100), 0);
		// 添加pop窗口关闭事件,使类型按钮消失
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				ywQuery.id(getResId("textview_change_game")).background(getResDrawable("show_game_false1"));
			}
		});
	}
	public void getDataActivityItem(String appid) {
		// Same flow as getDataActivity, except the request goes through YWMY_AjaxParams with the
		// chosen appid and is sent by getDataMy.
		YWMY_AjaxParams ajaxParams = new YWMY_AjaxParams(mContext,appid);
		ajaxParams.put("userkey", Infos.getInstance().getUser().getUserkey());
		ajaxParams.put("sign", Infos.getInstance().getUser().getSign());

		getDataMy("https://api.example//welfare/info.json?", ajaxParams,
				new NetCallback() {

					@Override
					public void onSuccess(JSONObject jsonObject) {
						dismissPd();
						if (Json.checkStatus(jsonObject, mContext)) {
							jsonToBeanActivity = Json.json2Bean(jsonObject.toString(), PD_MainActivity.class);
							searchDB = searchDB();
							listview_fuli.setAdapter(myListAdpater);
						}
					}

					@Override
					public void onStart() {
						showPd();
					}

					@Override
					public void onFailure() {
						dismissPd();
					}
				});
		
	}
	 /**初始化弹出选择框的样式
     * @param view
     */
    public void initPopuWindow(View view){
    	// The popup has a fixed size of 176 by 165 dp, whatever the lists contain.
    	mPopupWindow = new PopupWindow(view,DensityUtil.dip2px(mContext, 176),
				DensityUtil.dip2px(mContext,165));
		// 需要设置一下此参数，点击外边可消失
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击窗口外边窗口消失
		mPopupWindow.setOutsideTouchable(true);
		// 设置此参数获得焦点，否则无法点击
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		// Focusable lets the popup's lists take touches and lets the back key dismiss it.
		mPopupWindow.setFocusable(true);
		//给view设置焦点
		view.setFocusableInTouchMode(true);
    }
    @Override
	protected void onRestart() {
		super.onRestart();
		searchDB = searchDB();
		myListAdpater.notifyDataSetChanged();
	}
    /**
     * listview()一级条目添加点击事件
     */
    class MyItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 设置一级item的选中效果
			groupAdapter.setSelectedPosition(position);
			positionList = position;
			if(childAdapter == null){
				childAdapter = new ChildAdapter(YWFuliActivity.this);
				childListView.setAdapter(childAdapter);
			}
			/*设置二级item的值，采用异步消息处理机制*/
			Message msg = new Message();
			msg.what = 20;
			msg.arg1 = position;//传递被选中的item位置
			handler.sendMessage(msg);
		} 	
	}

}
