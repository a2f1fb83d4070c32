/*
 * Backs the category list in the game-switch dialog. It keeps the caller's list object itself
 * rather than a copy, so changes to that list show after the next redraw. setSelectedPosition
 * records the chosen row and calls notifyDataSetChanged, so getView repaints every row with either
 * the selected or the normal colour and state.
 */
package com.veltania.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 切换游戏弹窗的一级列表：游戏类型，选中的一项高亮。
 */
public class GroupAdapter extends BaseAdapter {

	private static final int COLOR_SELECTED = 0xFFFF7F00;
	private static final int COLOR_NORMAL = 0xFF333333;

	private Context context;
	private List<String> groups;
	/**
	 * -1 matches no row, so nothing is highlighted until a selection is made.
	 */
	private int selectedPosition = -1;

	public GroupAdapter(Context context, List<String> groups) {
		this.context = context;
		this.groups = groups;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list is treated as empty rather than throwing.
		return groups == null ? 0 : groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(res("group_item_layout", "layout"), parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(res("group_textView", "id"));
		textView.setText(groups.get(position));
		// Both the selected state and the colour are set on every bind, because a recycled row may
		// still carry the look of the row it last showed.
		boolean selected = position == selectedPosition;
		convertView.setSelected(selected);
		textView.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
		return convertView;
	}

	/**
	 * Resolves a resource by name in the app's package, giving 0 when it is missing.
	 */
	private int res(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
