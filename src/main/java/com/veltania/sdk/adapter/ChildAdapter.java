package com.veltania.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换游戏弹窗的二级列表：所选类型下的游戏名。
 */
public class ChildAdapter extends BaseAdapter {

	private Context context;
	private List<String> children = new ArrayList<String>();

	public ChildAdapter(Context context) {
		this.context = context;
	}

	/** 换成另一类型的游戏，调用方随后 notifyDataSetChanged */
	public void setChildData(List<String> data) {
		children = data == null ? new ArrayList<String>() : data;
	}

	@Override
	public int getCount() {
		return children.size();
	}

	@Override
	public Object getItem(int position) {
		return children.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(res("child_item_layout", "layout"), parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(res("child_textView", "id"));
		textView.setText(String.valueOf(children.get(position)));
		return convertView;
	}

	private int res(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
