/*
 * Shows the current user's game gift packs in a list and lets the user claim a pack or view the
 * serial number of a pack already claimed. init sets up the header and the list, then calls
 * getDataNew, whose callback fills the shared arrayList and tells the adapter to redraw. The
 * adapter reads each row's status string to choose the button's look and what a tap does. Status
 * "1" calls getGameBag, which shows the returned serial in copyGameCard and then reloads the list.
 * Status "2" opens copyGameCard directly with the stored serial.
 */
package com.veltania.sdk.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltania.sdk.base.BaseActivity;
import com.veltania.sdk.base.YWQuery;
import com.veltania.sdk.base.YW_AjaxParams;
import com.veltania.sdk.callback.NetCallback;
import com.veltania.sdk.util.Infos;
import com.veltania.sdk.util.Json;
import com.veltania.sdk.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deprecation warnings are suppressed for the whole class, which covers the text-based clipboard
 * calls in copyGameCard.
 */
@SuppressWarnings("deprecation")
public class YWGameBagActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView listview_game_bag;
	private MyListAdpater myListAdpater;

	/**
	 * Static, so the value outlives any single instance of this activity; each onLoadMore adds 5,
	 * giving 15, 20, 25 and so on.
	 */
	public static int num = 15;

	/**
	 * Holds one map per pack with keys id, name, description, num, status and serial_no, all as
	 * strings; the adapter reads this list directly.
	 */
	private List<Map<String, String>> arrayList = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layouts, ids, drawables and animations are looked up by resource name through the base
		// class helpers, not through generated constants.
		setContentView(getResLayout("activity_game_bag"));
	}

	@Override
	protected void init() {
		ywQuery.id(getResId("header_title")).text("游戏礼包");
		ywQuery.id(getResId("title_left_image")).clicked(new back());
		listview_game_bag = (XListView) findViewById(getResId("listview_game_bag"));
		listview_game_bag.setXListViewListener(this);
		// Load-more is switched off, so the list shows only what one getDataNew call returns.
		listview_game_bag.setPullLoadEnable(false);
		myListAdpater = new MyListAdpater(mContext);
		listview_game_bag.setAdapter(myListAdpater);

		// Row taps do nothing; each row's own button handles the actions.
		listview_game_bag.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		getDataNew();
	}

	/**
	 * Sends the user key to the pack-info endpoint; onStart shows the progress dialog, and both
	 * onSuccess and onFailure dismiss it.
	 */
	public void getDataNew() {
		YW_AjaxParams ajaxParams = new YW_AjaxParams(mContext);
		ajaxParams.put("userkey", Infos.getInstance().getUser().getUserkey());
		getData("https://api.example//welfare/packs_info.json?", ajaxParams, new NetCallback() {

			@Override
			public void onSuccess(JSONObject t) {
				dismissPd();
				if (Json.checkStatus(t, mContext)) {
					// The list is cleared only after the status check passes, so a rejected
					// response leaves the old rows in place.
					arrayList.clear();
					try {
						JSONObject myJsonObj = new JSONObject(t.toString());

						JSONArray result = myJsonObj.getJSONArray("result");

						// An empty result array hides the list and shows the empty-state layout
						// instead.
						if (result.length() > 0) {
							for (int i = 0; i < result.length(); i++) {

								HashMap<String, String> hashmap = new HashMap<String, String>();
								// Integers are turned into strings by appending "", so a status of
								// 1 becomes "1", matching the adapter's equals checks. A missing
								// or non-numeric field throws JSONException and sends the load to
								// the catch branch.
								hashmap.put("id", result.getJSONObject(i).getInt("id") + "");
								hashmap.put("name", result.getJSONObject(i).getString("name"));
								hashmap.put("description", result.getJSONObject(i).getString("description"));
								hashmap.put("num", result.getJSONObject(i).getInt("num") + "");
								hashmap.put("status", result.getJSONObject(i).getInt("status") + "");
								hashmap.put("serial_no", result.getJSONObject(i).getString("serial_no") + "");
								arrayList.add(hashmap);
							}
							myListAdpater.notifyDataSetChanged();
						} else {
							ywQuery.id(getResId("ll_game_bag_nothing")).visibility(View.VISIBLE);
							listview_game_bag.setVisibility(View.GONE);
						}

					} catch (JSONException e) {

						e.printStackTrace();
						// A parse failure shows the same empty state as an empty result.
						ywQuery.id(getResId("ll_game_bag_nothing")).visibility(View.VISIBLE);
						listview_game_bag.setVisibility(View.GONE);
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
				ywQuery.id(getResId("ll_game_bag_nothing")).visibility(View.VISIBLE);
				listview_game_bag.setVisibility(View.GONE);
			}

		});
	}

	/**
	 * Claims the pack with this id. On success it shows the returned serial and reloads the list
	 * so the row shows the server's current status.
	 */
	public void getGameBag(String id) {
		YW_AjaxParams ajaxParams = new YW_AjaxParams(mContext);
		ajaxParams.put("userkey", Infos.getInstance().getUser().getUserkey());
		ajaxParams.put("id", id);
		getData("https://api.example/welfare/packs_receive.json?", ajaxParams, new NetCallback() {

			@Override
			public void onStart() {
				showPd();
			}

			@Override
			public void onSuccess(JSONObject object) {
				dismissPd();
				if (Json.checkStatus(object, mContext)) {
					try {
						JSONObject myJsonObj = new JSONObject(object.toString());
						JSONObject result = myJsonObj.getJSONObject("result");
						String serial_no = result.getString("serial_no");
						copyGameCard(mContext, serial_no);
						// The reload runs after the dialog opens, so the user sees the serial
						// while the list refreshes underneath.
						getDataNew();
					} catch (JSONException e) {

						// Parse errors here are only logged, and the list is left unchanged.
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure() {
				dismissPd();
				// A failed claim shows a network-error toast but keeps the current list instead of
				// switching to the empty state.
				Toast.makeText(mContext, "网络异常,请检查您的网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onRefresh() {
		listview_game_bag.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// Raises the static count and redraws, but getCount still returns arrayList.size(), so the
		// number of rows stays the same.
		num += 5;
		myListAdpater.notifyDataSetChanged();
		onLoad();
	}

	/**
	 * Resets both the refresh and load-more indicators and sets the last-refresh label.
	 */
	private void onLoad() {
		listview_game_bag.stopRefresh();
		listview_game_bag.stopLoadMore();
		listview_game_bag.setRefreshTime("刚刚");
	}

	class MyListAdpater extends BaseAdapter {

		public LayoutInflater mInflater;

		public MyListAdpater(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return arrayList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			viewHolder holder;
			// View-holder pattern: a row is inflated once, its child views are cached in the tag,
			// and recycled rows reuse them.
			if (convertView == null) {
				convertView = View.inflate(YWGameBagActivity.this, getResLayout("game_bag_list"), null);
				holder = new viewHolder();
				holder.button_list = (Button) convertView.findViewById(getResId("button_list"));
				holder.game_name = (TextView) convertView.findViewById(getResId("game_name"));
				holder.textview_get_num = (TextView) convertView.findViewById(getResId("textview_get_num"));
				holder.text_descripition = (TextView) convertView.findViewById(getResId("text_descripition"));
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			// A status other than "0", "1" or "2" sets nothing, so a recycled row keeps the
			// previous row's button look.
			if (arrayList.get(position).get("status").equals("0")) {
				holder.button_list.setBackgroundResource(getResDrawable("list_game_bag_finish"));
				holder.button_list.setText("已结束");
				holder.button_list.setTextColor(Color.parseColor("#626262"));
			} else if (arrayList.get(position).get("status").equals("2")) {
				holder.button_list.setBackgroundResource(getResDrawable("button_game_bag_show_list"));
				holder.button_list.setText("查看记录");
				holder.button_list.setTextColor(Color.parseColor("#ffffff"));
			} else if (arrayList.get(position).get("status").equals("1")) {
				holder.button_list.setBackgroundResource(getResDrawable("button_game_bag_get_list"));
				holder.button_list.setText("领取");
				holder.button_list.setTextColor(Color.parseColor("#ffffff"));
			}
			holder.textview_get_num.setText(arrayList.get(position).get("num"));
			holder.game_name.setText(arrayList.get(position).get("name"));
			holder.text_descripition.setText(arrayList.get(position).get("description"));
			// A new listener is set on every bind so that it captures this row's position and
			// replaces the listener left by any earlier row.
			holder.button_list.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					String gameId = arrayList.get(position).get("id");
					// Status "0" means the pack has ended, so a tap does nothing.
					if (arrayList.get(position).get("status").equals("0")) {

					} else if (arrayList.get(position).get("status").equals("2")) {
						copyGameCard(YWGameBagActivity.this, arrayList.get(position).get("serial_no"));
					} else if (arrayList.get(position).get("status").equals("1")) {
						getGameBag(gameId);
					}
				}
			});
			return convertView;
		}

		public class viewHolder {
			TextView text_descripition;
			TextView game_name;
			Button button_list;
			TextView textview_get_num;
		}
	}

	public void copyGameCard(Context context, String serial_no) {
		// The dialog is shown before its content is set, so the custom layout applied later
		// replaces the default AlertDialog content.
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		// Clearing this flag lets the dialog window interact with the soft keyboard.
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics();
		// The width is 80% of the screen, so a 1080 px wide display gives 864 px.
		lp.width = (int) (d.widthPixels * 0.8);
		window.setAttributes(lp);
		window.setContentView(getResLayout("copy_game_card"));
		ImageView iv_copy = (ImageView) window.findViewById(getResId("iv_copy"));
		ImageView iv_dialog_dismiss = (ImageView) window.findViewById(getResId("iv_dialog_dismiss"));
		final EditText edittext_tanchu = (EditText) window.findViewById(getResId("edittext_tanchu"));
		// The serial is stored as the hint of a disabled, unfocusable field, so it cannot be
		// edited; the copy handler reads it back from the hint.
		edittext_tanchu.setHint(serial_no);
		edittext_tanchu.setFocusable(false);
		edittext_tanchu.setEnabled(false);
		iv_copy.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The clipboard is taken from this activity, not from the context passed in, and
				// the toast echoes what was copied.
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(edittext_tanchu.getHint());
				Toast.makeText(mContext, cmb.getText(), 1000).show();
			}
		});

		iv_dialog_dismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// Plays the slide animations on every exit from this activity.
		overridePendingTransition(getResAnim("push_left_in"), getResAnim("push_right_out"));
	}
}
