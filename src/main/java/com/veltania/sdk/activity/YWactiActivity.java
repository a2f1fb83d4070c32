/*
 * Shows the activity center: a paged list of events plus an optional banner, fetched for the
 * current user key. init finds the views, attaches an empty ActiviyAdapter and requests page 1.
 * The list's pull-to-refresh and load-more callbacks reset or advance pageno and request again.
 * Page 1 replaces the adapter's rows, later pages append, and a failed load-more steps pageno
 * back. Tapping a row or the banner button opens its address in YWWebActivity.
 */
package com.veltania.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltania.sdk.adapter.ActiviyAdapter;
import com.veltania.sdk.base.BaseActivity;
import com.veltania.sdk.base.YW_AjaxParams;
import com.veltania.sdk.bean.PD_allbean;
import com.veltania.sdk.bean.PD_hdlist;
import com.veltania.sdk.util.Constants;
import com.veltania.sdk.util.Infos;
import com.veltania.sdk.util.Json;
import com.veltania.sdk.view.XListView;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class YWactiActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
	private TextView title_text;
	private TextView banner_info;
	private TextView banner_title;
	private TextView banner_xz;
	private LinearLayout gg_lay;
	
	private ImageButton back_image;
	
	private ImageView banner_icon;
	private XListView hd_list;
	
	private ActiviyAdapter adapter;
	private List<PD_hdlist> listpd = new ArrayList<PD_hdlist>();
	
	private PD_allbean mPd_allbean;
	
	/**
	 * Page sent with each request: it starts at 1, onRefresh resets it to 1, and onLoadMore
	 * increments it before fetching.
	 */
	private int pageno = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(this.getResLayout("activityview"));

	}

	@Override
	protected void init() {
		title_text = (TextView) this.findViewById(getResId("title_text"));
		banner_info = (TextView) this.findViewById(getResId("banner_info"));
		banner_title = (TextView) this.findViewById(getResId("banner_title"));
		banner_xz = (TextView) this.findViewById(getResId("banner_xz"));
		gg_lay = (LinearLayout) this.findViewById(getResId("gg_lay"));
		
		back_image = (ImageButton) this.findViewById(getResId("back_image"));
		banner_icon = (ImageView) this.findViewById(getResId("banner_icon"));
		
		hd_list = (XListView) this.findViewById(getResId("hd_list"));
		hd_list.setPullLoadEnable(true);
		hd_list.setXListViewListener(this);
		
		
		back_image.setOnClickListener(this);
		
		// The adapter starts with no data until the first response is handled.
		adapter = new ActiviyAdapter(mContext, null);
		hd_list.setAdapter(adapter);
		
		title_text.setText("活动中心");
		
		this.getData();
		
		hd_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are shifted by one because list row 0 is not an adapter item, so the
				// first event sits at position 1. Only addresses containing http are opened;
				// others show a toast.
				if (adapter.getItem(position-1).getUrl().indexOf("http")!=-1) {
	                Intent intent = new Intent();
	                intent.putExtra(Constants.URL, adapter.getItem(position-1).getUrl());
	                intent.setClass(mContext, YWWebActivity.class);
	                startActivity(intent);
	            } else {
	                Toast.makeText(mContext, "连接不可用,无法为您跳转", Toast.LENGTH_LONG).show();
	            }
				
			}
		});
		
	}
	
	 @Override
	    public void finish() {
	        super.finish();
	        overridePendingTransition(getResAnim("push_left_in"),
	                getResAnim("push_right_out"));
	    }
	 
	 
	 private void getData() {
		 YW_AjaxParams params = new YW_AjaxParams(mContext);
		 params.put("userkey", Infos.getInstance().getUser().getUserkey());
		 params.put("pageno", pageno + "");
		 
		 getData("https://sdkapi.example//user/getActivity.json?", params, new baseCallback() {
			 @Override
			 public void onStart() {
				 super.onStart();
			 }
			
			 @Override
			 public void onSuccess(JSONObject jo) {
				 super.onSuccess(jo);
				 // Both loading indicators are stopped on every response, since the same request
				 // serves refresh and load-more.
				 hd_list.stopRefresh();
				 hd_list.stopLoadMore();
				 
				 try {
					 mPd_allbean = Json.json2Bean(jo.toString(), PD_allbean.class);
					 // listpd holds only this response's page; the rows accumulate inside the
					 // adapter through addData.
					 listpd = mPd_allbean.list;
					 
					 // The banner is shown only when the response carries one with a non-null url,
					 // and no shown code hides it again.
					 if (mPd_allbean.bannerVo != null && mPd_allbean.bannerVo.getUrl() != null) {
						 gg_lay.setVisibility(View.VISIBLE);
						 setViewdata(mPd_allbean.bannerVo);
					 }
					 
					// Page 1 (first load or refresh) replaces the rows, and any later page is
					// appended; a parse exception leaves the list unchanged.
					if (pageno == 1) {
						adapter.updateData(listpd);
					} else {
						adapter.addData(listpd);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			 }

			 @Override
			 public void onFailure() {
				 super.onFailure();
				 hd_list.stopRefresh();
				 hd_list.stopLoadMore();
				 // Undoes onLoadMore's increment so the same page is asked for next time. For
				 // example, a failed load from 2 to 3 returns pageno to 2, and page 1 never goes
				 // below 1.
				 if (pageno > 1) {
					 pageno--;
				 }
			 }
		 });
		 
	 }
	 
	 /**
	  * Fills the banner's title, info and picture, loading the picture through xUtils BitmapUtils.
	  * banner_xz gets a new listener on each call, opening the banner url in YWWebActivity.
	  */
	 public void setViewdata(PD_allbean.Banner bannerVo) {
		 banner_title.setText(bannerVo.getTitle());
		 banner_info.setText(bannerVo.getInfo());
		 BitmapUtils bitmapUtils = new BitmapUtils(mContext);  
		 bitmapUtils.display(banner_icon, bannerVo.getPic());
		 banner_xz.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 Intent intent = new Intent();
                intent.putExtra(Constants.URL, bannerVo.getUrl());
                intent.setClass(mContext, YWWebActivity.class);
                startActivity(intent);
			 }
		 });
	 }

	@Override
	public void onClick(View v) {
		if (v.getId() == getResId("back_image")) {
			this.finish();
		}
		
	}

	@Override
	public void onRefresh() {
		// A refresh restarts from page 1, so the response replaces the rows instead of appending
		// them.
		pageno = 1;
		this.getData();
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request; onFailure steps it back if the request fails.
		pageno++;
		this.getData();
	}
}
