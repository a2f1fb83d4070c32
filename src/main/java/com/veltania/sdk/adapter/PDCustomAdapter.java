/*
 * ArrayAdapter that shows each PD_Custom record as a row from pd_custom_item, with its creation
 * time and a spending sentence, resolving the layout and ids by name through the owning
 * BaseActivity.
 */
package com.veltania.sdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veltania.sdk.base.BaseActivity;
import com.veltania.sdk.bean.PD_Custom;
import com.veltania.sdk.util.Infos;

import java.util.ArrayList;

public class PDCustomAdapter extends ArrayAdapter<PD_Custom> {

	private BaseActivity mContext;

	@SuppressWarnings("unchecked")
	public PDCustomAdapter(BaseActivity context, ArrayList<PD_Custom> customs) {
		super(context, 0, customs);
		mContext = context;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = mContext.getLayoutInflater();
		if (convertView == null) {
			convertView = inflater.inflate(mContext.getResLayout("pd_custom_item"), null);
		}
		PD_Custom pd_Custom = getItem(position);
		TextView textView1 = (TextView) convertView.findViewById(mContext.getResId("textView1"));
		TextView textView2 = (TextView) convertView.findViewById(mContext.getResId("textView2"));
		textView1.setText(pd_Custom.getCreattime());
		// For a nickname abc and a vc of 20 this reads "abc,您已成功消费20鱼丸."; the nickname comes from
		// the shared Infos user, not from the record.
		textView2.setText(Infos.getInstance().getUser().getNickname()+",您已成功消费"+pd_Custom.getVc()+"鱼丸.");
		return convertView;
		

	}
}
