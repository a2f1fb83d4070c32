/*
 * A paged list of the user's recharge records. init binds an adapter to the shared recharges list
 * and loads page one. After that, the scroll listener's addmore asks for the next page only when
 * the last response reported more pages and no request is in flight. Each successful response adds
 * its rows through Json.addRecharge, moves pageno forward, and sets hasNext from the value it
 * returns.
 */
package com.veltania.sdk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.veltania.sdk.adapter.PDRechargeAdapter;
import com.veltania.sdk.base.BaseActivity;
import com.veltania.sdk.base.YW_AjaxParams;
import com.veltania.sdk.bean.PD_Recharge;
import com.veltania.sdk.util.Infos;
import com.veltania.sdk.util.Json;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 充值记录
 */
public class YWRechargeActivity extends BaseActivity {

	private ArrayList<PD_Recharge> recharges = new ArrayList<>();
	private PDRechargeAdapter adapter;
	private ListView listView;

	/**
	 * This is the next page to request. It starts at 1 and moves forward only on success, so a
	 * failed page is requested again on the next scroll.
	 */
	private Integer pageno = 1;
	private boolean hasNext = false;
	/**
	 * Set before each request and cleared on both success and failure, so overlapping page
	 * requests never start.
	 */
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResLayout("pd_msg"));
	}

	@Override
	protected void init() {

		ywQuery.id(getResId("header_title")).text("充值记录");
		ywQuery.id(getResId("title_left_image")).clicked(new back());
		listView = (ListView) findViewById(getResId("list"));
		adapter = new PDRechargeAdapter(mContext, recharges);
		listView.setAdapter(adapter);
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

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(getResAnim("push_left_in"), getResAnim("push_right_out"));
	}

	private void getData() {
		YW_AjaxParams ajaxParams = new YW_AjaxParams(mContext);
		ajaxParams.put("userkey", Infos.getInstance().getUser().getUserkey());
		ajaxParams.put("sign", Infos.getInstance().getUser().getSign());
		ajaxParams.put("pageno", pageno + "");
		loading = true;
		getData("https://sdkapi.example/balance/recharge/list.json", ajaxParams, new baseCallback() {

			@Override
			public void onStart() {
				// Because addmore fires only when hasNext is true, the base start handling runs
				// for the first load only.
				if (!hasNext) {
					super.onStart();
				}
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				super.onSuccess(jsonObject);
				loading = false;
				pageno++;
				hasNext = Json.addRecharge(recharges, jsonObject);
				// An empty result on the first page hides the list and shows the empty-state text
				// instead.
				if (recharges.size() == 0) {
					ywQuery.id(getResId("list_null")).text("暂无充值记录").visible();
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

}
