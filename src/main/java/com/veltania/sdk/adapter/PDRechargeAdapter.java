/*
 * ArrayAdapter that shows each PD_Recharge record as a row from pd_recharge_item, with its
 * creation time and a recharge sentence, resolving the layout and ids by name through the owning
 * BaseActivity.
 */
package com.veltania.sdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veltania.sdk.base.BaseActivity;
import com.veltania.sdk.bean.PD_Recharge;
import com.veltania.sdk.util.Infos;

import java.util.ArrayList;

public class PDRechargeAdapter extends ArrayAdapter<PD_Recharge> {

	private BaseActivity mContext;

	@SuppressWarnings("unchecked")
	public PDRechargeAdapter(BaseActivity context, ArrayList<PD_Recharge> pd_Recharges) {
		super(context, 0, pd_Recharges);
		mContext = context;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = mContext.getLayoutInflater();
		if (convertView == null) {
			convertView = inflater.inflate(mContext.getResLayout("pd_recharge_item"), null);
		}
		PD_Recharge pd_Recharge = getItem(position);
		TextView textView1 = (TextView) convertView.findViewById(mContext.getResId("textView1"));
		TextView textView2 = (TextView) convertView.findViewById(mContext.getResId("textView2"));
		textView1.setText(pd_Recharge.getCreatetime());
		// For a nickname abc and a money of 6 this reads "abc,您已成功充值6元."; the nickname comes from
		// the shared Infos user, not from the record.
		textView2.setText(Infos.getInstance().getUser().getNickname()+",您已成功充值"+pd_Recharge.getMoney()+"元.");
		return convertView;
		

	}
}
