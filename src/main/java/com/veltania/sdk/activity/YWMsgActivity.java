/*
 * Shows the user's messages as a paged list. getData() asks for one page at a time with the stored
 * userkey and sign and adds the results through Json.addMsg. The scroll listener asks for the next
 * page only while hasNext is true and no request is running. Tapping a message opens
 * YWMsgDetailActivity for a result, marks the message read in the list with status 4 and reports
 * it through read(). A result code of 1 from the detail screen removes that message from the list.
 */
package com.veltania.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltania.sdk.adapter.PDMsgAdapter;
import com.veltania.sdk.base.BaseActivity;
import com.veltania.sdk.base.YWQuery;
import com.veltania.sdk.base.YW_AjaxParams;
import com.veltania.sdk.bean.PD_Msg;
import com.veltania.sdk.util.Infos;
import com.veltania.sdk.util.Json;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 消息列表
 *
 */
public class YWMsgActivity extends BaseActivity {
	private ListView listView;
	private ArrayList<PD_Msg> msgs = new ArrayList<PD_Msg>();
	private PDMsgAdapter adapter;
	/**
	 * The last tapped message, kept so onActivityResult knows which entry to remove.
	 */
	private PD_Msg msg;
	/**
	 * pageno starts at 1 and goes up after each successful page; loading stays true while a
	 * request runs, so addmore() can't overlap requests.
	 */
	private Integer pageno = 1;
	private boolean hasNext = false;
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("pd_msg"));
	}

	@Override
	protected void init() {
		ywQuery.id(getResId("header_title")).text("消息中心");

		ywQuery.id(getResId("title_left_image")).clicked(new back());

		listView = (ListView) findViewById(getResId("list"));

		adapter = new PDMsgAdapter(mContext, msgs);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new msgDetail());
		listView.setOnScrollListener(new scroll() {
			@Override
			public void addmore() {
				if (hasNext && !loading) {
					getData();
				}
			}
		});
		getData();
	}

	private void getData() {
		YW_AjaxParams ajaxParams = new YW_AjaxParams(mContext);
		ajaxParams.put("userkey", Infos.getInstance().getUser().getUserkey());
		ajaxParams.put("sign", Infos.getInstance().getUser().getSign());
		ajaxParams.put("pageno", "" + pageno);
		loading = true;
		getData("https://api.example/user/message.json", ajaxParams,
				new baseCallback() {
					@Override
					public void onStart() {
						// The base onStart runs only while hasNext is false, as on the first page,
						// so later pages load without it.
						if (!hasNext) {
							super.onStart();
						}
					}

					@Override
					public void onSuccess(JSONObject t) {
						super.onSuccess(t);
						loading = false;
						pageno++;
						hasNext = Json.addMsg(msgs, t);
						// When nothing came back, the "list_null" text replaces the hidden list.
						if (msgs.size() == 0) {
							ywQuery.id(getResId("list_null")).text("暂无消息").visible();
							listView.setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure() {
						super.onFailure();
						loading = false;
					}
				});

	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode rather than requestCode, so any result of 1 removes the last
		// tapped message.
		switch (resultCode) {
		// 刪除消息
		case 1:
			msgs.remove(msg);
			adapter.notifyDataSetChanged();
			break;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(getResAnim("push_left_in"), getResAnim("push_right_out"));
	}
	
	class msgDetail implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 消息详情
			msg = msgs.get(position);
			Intent intent = new Intent(YWMsgActivity.this,
					YWMsgDetailActivity.class);
			intent.putExtra("msg", msg);
				startActivityForResult(intent, 1);
				overridePendingTransition(getResAnim("push_right_in"), getResAnim("push_left_out"));
			// 之前消息置为已读
			msg.setMessagestatus(4);
			adapter.notifyDataSetChanged();
			read(msg);
		}

	}

	// 已读消息
	private void read(PD_Msg message) {
		YW_AjaxParams ajaxParams = new YW_AjaxParams(mContext);
		ajaxParams.put("userkey", Infos.getInstance().getUser().getUserkey());
		ajaxParams.put("sign", Infos.getInstance().getUser().getSign());
		ajaxParams.put("messageid", message.getMessageid() + "");
		// Uses the same endpoint with a messageid added and no callback, so the result of marking
		// it read is ignored.
		getData("https://api.example/user/message.json", ajaxParams, null);
	}
}
