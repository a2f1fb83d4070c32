/*
 * ArrayAdapter that shows each PD_Msg as a row holding its creation time and content, resolving
 * layouts and ids by name through the owning BaseActivity.
 */
package com.veltania.sdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veltania.sdk.base.BaseActivity;
import com.veltania.sdk.bean.PD_Msg;

import java.util.ArrayList;

public class PDMsgAdapter extends ArrayAdapter<PD_Msg> {

	private BaseActivity mContext;

	@SuppressWarnings("unchecked")
	public PDMsgAdapter(BaseActivity context, ArrayList<PD_Msg> msgs) {
		super(context, 0, msgs);
		mContext = context;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = mContext.getLayoutInflater();

		PD_Msg pd_Msg = getItem(position);
		// convertView is not reused; each call inflates a new row because the layout depends on
		// the item: messagestatus 1 picks pd_msg_item_color, any other value pd_msg_item.
		View inflate;
		if (pd_Msg.getMessagestatus() == 1) {
			inflate = inflater.inflate(mContext.getResLayout("pd_msg_item_color"), null);
		} else {
			inflate = inflater.inflate(mContext.getResLayout("pd_msg_item"), null);
		}

		TextView textView1 = (TextView) inflate.findViewById(mContext.getResId("textView1"));
		TextView textView2 = (TextView) inflate.findViewById(mContext.getResId("textView2"));
		textView1.setText(pd_Msg.getCreatetime());
		textView2.setText(pd_Msg.getContent());
		return inflate;
		

	}
}
