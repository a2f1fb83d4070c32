/*
 * Shows the names for the chosen category in the game-switch dialog. It starts empty, and each new
 * list passes through setChildData into the base class, which replaces the contents and redraws.
 * Recycled rows keep their layout, and only their text is rebound.
 */
package com.veltania.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 切换游戏弹窗的二级列表：所选类型下的游戏名。
 */
public class ChildAdapter extends MyBaseAdapter<String> {

	public ChildAdapter(Context context) {
		super(context, null);
	}

	/** 换成另一类型的游戏 */
	public void setChildData(List<String> data) {
		updateData(data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a brand-new row is inflated; a recycled row already has the layout.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(res("child_item_layout", "layout"), parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(res("child_textView", "id"));
		// String.valueOf shows a null entry as "null" text.
		textView.setText(String.valueOf(list.get(position)));
		return convertView;
	}

	/**
	 * Resolves a resource by name at runtime, giving 0 when it is missing.
	 */
	private int res(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
